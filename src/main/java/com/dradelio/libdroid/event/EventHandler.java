/*
 * Callback that EventBus invokes with each fired Event of its registered name.
 */
package com.dradelio.libdroid.event;

public interface EventHandler
{
	void handle(Event event);
}
