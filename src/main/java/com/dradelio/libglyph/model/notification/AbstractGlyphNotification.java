package com.dradelio.libglyph.model.notification;

/**
 * Base class for notifications received from glyph.
 */
public abstract class AbstractGlyphNotification {
}
