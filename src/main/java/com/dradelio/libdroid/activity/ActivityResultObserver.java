/*
 * Lets a controller attached to an activity receive that activity's onActivityResult calls.
 */
package com.dradelio.libdroid.activity;

import android.content.Intent;

public interface ActivityResultObserver
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
