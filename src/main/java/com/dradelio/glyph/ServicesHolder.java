/*
 * Binds the glyph monitor service for the whole app and keeps the bound instance in a static
 * field, which callers read through getGlyphMonitor.
 */
package com.dradelio.glyph;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dradelio.glyph.monitor.glyph.GlyphMonitor;
import com.dradelio.libdroid.service.SimpleServiceBinder;

/**
 * Holds the app's bound services; getGlyphMonitor is null until the binding has completed.
 */
public final class ServicesHolder {

    private static GlyphMonitor glyphMonitor;

    private static final ServiceConnection glyphMonitorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Fails with a ClassCastException if the service's binder is not a
            // SimpleServiceBinder.
            glyphMonitor = (GlyphMonitor) ((SimpleServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            glyphMonitor = null;
        }
    };

    public static void bindGlyphMonitor(Context context) {
        // BIND_AUTO_CREATE creates the service if needed, but the connection callbacks arrive
        // later on the main thread, so getGlyphMonitor still returns null right after this call.
        context.bindService(new Intent(context, GlyphMonitor.class), glyphMonitorConnection,
                Context.BIND_AUTO_CREATE);
    }

    public static GlyphMonitor getGlyphMonitor() {
        return glyphMonitor;
    }
}
