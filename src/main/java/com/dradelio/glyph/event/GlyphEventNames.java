/*
 * Names of application events about glyph connection state, renaming and firmware updates, plus
 * the single name for device notifications, which GlyphNotificationEvent passes to its superclass.
 */
package com.dradelio.glyph.event;

public final class GlyphEventNames {

    // // GLYPH EVENTS // //

    public static final String GLYPH_CONNECTING = "glyph_connecting";
    public static final String GLYPH_CONNECTED = "glyph_connected";
    public static final String GLYPH_DISCONNECTED = "glyph_disconnected";
    public static final String GLYPH_NAME_UPDATED = "glyph_name_updated";
    public static final String GLYPH_FIRMWARE_UPDATED = "glyph_firmware_updated";
    public static final String GLYPH_FIRMWARE_RECONNECTION = "glyph_firmware_reconnection";

    // // NOTIFICATION EVENTS // //

    public static final String GLYPH_NOTIFICATION = "glyph_notification";
}
