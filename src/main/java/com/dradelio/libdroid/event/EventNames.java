/*
 * Name keys for EventBus registration and firing, matched exactly and case-sensitively.
 */
package com.dradelio.libdroid.event;

public class EventNames
{
	public static final String EVENT_LOW_MEMORY = "low_mem";
	public static final String EVENT_LOGGED_IN = "logged_in";
	public static final String EVENT_LOGGED_OUT = "logged_out";
}
