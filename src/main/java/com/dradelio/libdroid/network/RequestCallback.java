/*
 * Abstract callback; execute hands the response string straight to onCompletion.
 */
package com.dradelio.libdroid.network;

public abstract class RequestCallback {

	public final void execute(final String response) {
		onCompletion(response);
	}

	protected abstract void onCompletion(final String response);

}
