/*
 * Wraps a device notification in an Event that always carries the GLYPH_NOTIFICATION name, so
 * listeners for that name can read it back through getNotification.
 */
package com.dradelio.glyph.event;

import com.dradelio.libdroid.event.Event;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;

public class GlyphNotificationEvent extends Event {

    private final AbstractGlyphNotification notification;

    public GlyphNotificationEvent(final AbstractGlyphNotification notification) {
        super(GlyphEventNames.GLYPH_NOTIFICATION);
        this.notification = notification;
    }

    public AbstractGlyphNotification getNotification() {
        return notification;
    }

}
