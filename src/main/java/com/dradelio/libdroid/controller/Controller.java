/*
 * Lifecycle hooks a controller exposes: start, stop, resume, pause and destroy.
 */
package com.dradelio.libdroid.controller;

public interface Controller {
	
	void onStart();
	
	void onStop();
	
	void onResume();
	
	void onPause();
	
	void onDestroy();	
}
