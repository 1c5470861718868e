/*
 * Receives the events a Channel decodes from its page: open, close, error text and message data.
 */
package com.dradelio.libdroid.channel;

public interface SocketHandler {
	void onOpen();

	void onError(String description);

	void onClose();

	void onMessage(String data);
}
