/*
 * Process-wide publish/subscribe by event name: handlers register for a name, and fire calls every
 * handler registered for the fired Event's name at that moment. Names map through a sorted map to
 * a weak-keyed set of handlers. The bus therefore does not keep a handler alive, and a handler no
 * longer referenced elsewhere can drop out of its set.
 */
package com.dradelio.libdroid.event;

import java.util.HashSet;
import java.util.TreeMap;
import java.util.WeakHashMap;

public enum EventBus
{
	INSTANCE;

	private final TreeMap<String, Handlers> eventToHandlers;

	private EventBus()
	{
		this.eventToHandlers = new TreeMap<String, EventBus.Handlers>();
	}

	public static void registerEventHandler(final String event, final EventHandler handler)
	{
		if (!INSTANCE.eventToHandlers.containsKey(event))
		{
			INSTANCE.eventToHandlers.put(event, new Handlers());
		}

		// The map is used as a set, so registering the same handler twice for a name keeps it only
		// once.
		INSTANCE.eventToHandlers.get(event).handlers.put(handler, null);
	}

	public static void unregisterEventHandler(final EventHandler handler, final String event)
	{
		if (!INSTANCE.eventToHandlers.containsKey(event))
		{
			INSTANCE.eventToHandlers.put(event, new Handlers());
		}

		INSTANCE.eventToHandlers.get(event).handlers.remove(handler);
	}

	public static void unregisterEventHandler(final EventHandler handler)
	{
		for (final Handlers handlers : INSTANCE.eventToHandlers.values())
		{
			handlers.handlers.remove(handler);
		}
	}

	public static void fire(final String event)
	{
		fire(new Event(event));
	}

	public static void fire(final Event event)
	{
		if (event != null)
		{
			// Handlers are copied out before dispatch, so one that registers or unregisters during
			// handle does not disturb this loop; call order is unspecified.
			final HashSet<EventHandler> eventHandlers = new HashSet<EventHandler>();

			final Handlers handlers = INSTANCE.eventToHandlers.get(event.getName());
			if (handlers != null)
			{
				eventHandlers.addAll(handlers.handlers.keySet());
			}

			for (final EventHandler eventHandler : eventHandlers)
			{
				eventHandler.handle(event);
			}
		}
	}

	private static class Handlers
	{
		public final WeakHashMap<EventHandler, Void> handlers = new WeakHashMap<EventHandler, Void>();
	}
}
