/*
 * Static accessors over one private shared-preferences file, each reading or writing one key.
 * Reads fall back to a default when a key is absent. String writes go through putString, where
 * null removes the key, and every write uses apply. The preferences come from the context held by
 * AppContextHolder on each call, so every use must come after GlyphApplication.onCreate has set
 * it.
 */
package com.dradelio.glyph;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradelio.glyph.model.type.ApplicationMode;
import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libglyph.model.Version;

/**
 * The app's persistent settings, kept in shared preferences of the app context.
 */
public final class Settings {

    /**
     * Renaming this file or any key below leaves the values saved under the old name unread.
     */
    private static final String PREFERENCES = "settings";

    private static final String MOCKED_DEVICE_ENABLED = "mockedDeviceEnabled";
    private static final String DEVICE_FILTERING_ENABLED = "deviceFilteringEnabled";
    private static final String APPLICATION_MODE = "applicationMode";
    private static final String LAST_CONNECTED_DEVICE_MAC = "lastConnectedDeviceMAC";
    private static final String LAST_CONNECTED_DEVICE_NAME = "lastConnectedDeviceName";
    private static final String LAST_CONNECTED_DEVICE_SERIAL = "lastConnectedDeviceSerial";
    private static final String LAST_CONNECTED_DEVICE_VERSION = "lastConnectedDeviceVersion";
    private static final String USER_EMAIL = "userEmail";

    public static boolean isMockedDeviceEnabled() {
        return getPreferences().getBoolean(MOCKED_DEVICE_ENABLED, false);
    }

    public static void setMockedDeviceEnabled(boolean enabled) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getter sees the new value straight away.
        getPreferences().edit().putBoolean(MOCKED_DEVICE_ENABLED, enabled).apply();
    }

    /**
     * On by default: only adverts that carry the glyph service UUID are listed.
     */
    public static boolean isDeviceFilteringEnabled() {
        return getPreferences().getBoolean(DEVICE_FILTERING_ENABLED, true);
    }

    public static void setDeviceFilteringEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(DEVICE_FILTERING_ENABLED, enabled).apply();
    }

    public static ApplicationMode getApplicationMode() {
        // valueOf throws IllegalArgumentException when the stored text matches no constant, for
        // example after a constant is renamed.
        return ApplicationMode.valueOf(getPreferences().getString(APPLICATION_MODE,
                ApplicationMode.Consumer.name()));
    }

    public static void setApplicationMode(ApplicationMode mode) {
        // Stores the constant's name rather than its ordinal, so reordering ApplicationMode keeps
        // saved modes valid.
        getPreferences().edit().putString(APPLICATION_MODE, mode.name()).apply();
    }

    /**
     * Never null: "" when no device was saved, or the saved one was cleared with null.
     */
    public static String getLastConnectedDeviceMAC() {
        return getPreferences().getString(LAST_CONNECTED_DEVICE_MAC, "");
    }

    public static void setLastConnectedDeviceMAC(String mac) {
        putString(LAST_CONNECTED_DEVICE_MAC, mac);
    }

    public static void setLastConnectedDeviceName(String name) {
        putString(LAST_CONNECTED_DEVICE_NAME, name);
    }

    public static String getLastConnectedDeviceSerial() {
        // Unlike the MAC, an absent serial reads as null.
        return getPreferences().getString(LAST_CONNECTED_DEVICE_SERIAL, null);
    }

    public static void setLastConnectedDeviceSerial(String serial) {
        putString(LAST_CONNECTED_DEVICE_SERIAL, serial);
    }

    /**
     * Null until a connected device has reported its firmware version.
     */
    public static Version getLastConnectedDeviceVersion() {
        String version = getPreferences().getString(LAST_CONNECTED_DEVICE_VERSION, null);
        // The null check keeps Version.parse from being called when nothing was saved.
        return version == null ? null : Version.parse(version);
    }

    public static void setLastConnectedDeviceVersion(Version version) {
        // Passing null clears the saved version, so the getter returns null again.
        putString(LAST_CONNECTED_DEVICE_VERSION, version == null ? null : version.toString());
    }

    public static String getUserEmail() {
        return getPreferences().getString(USER_EMAIL, null);
    }

    public static void setUserEmail(String email) {
        putString(USER_EMAIL, email);
    }

    // A null value removes the key, so the getter's default applies again.
    private static void putString(String key, String value) {
        if (value == null) {
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        // The preferences are fetched on every call rather than held, so nothing here can outlive
        // or precede the app context.
        return AppContextHolder.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
