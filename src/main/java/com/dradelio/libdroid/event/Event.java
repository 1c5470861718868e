package com.dradelio.libdroid.event;

/**
 * An event fired on the EventBus; its name selects the handlers that receive it.
 */
public class Event
{
	private final String name;

	public Event(final String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public boolean is(final String name)
	{
		// Exact, case-sensitive match; is(null) is false for an event that has a name.
		return this.name.equals(name);
	}
}
