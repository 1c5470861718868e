/*
 * Sends a NetworkOperation and passes the outcome to a RequestCallback.
 */
package com.dradelio.libdroid.network;

public interface Request
{
	public void execute(NetworkOperation operation, RequestCallback callback);
}
