/*
 * A Controller that can also add its own entries to a Menu it is given.
 */
package com.dradelio.libdroid.controller;

import android.view.Menu;

public interface MenuOptionController extends Controller {
	
	void addMenuOptions(Menu menu);
}
