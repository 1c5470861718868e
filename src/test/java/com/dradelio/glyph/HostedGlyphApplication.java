package com.dradelio.glyph;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.dradelio.glyph.monitor.glyph.GlyphMonitor;
import com.dradelio.libdroid.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as Robolectric runs it (robolectric.properties names it). Robolectric creates no bound
 * service by itself, so before the app's own start binds GlyphMonitor, this does the system's
 * part: it builds the service and hands its binder to bindService.
 */
public class HostedGlyphApplication extends GlyphApplication {

    @Override
    public void onCreate() {
        // Cleared before super.onCreate, so only handlers that this app instance registers from
        // here on answer events.
        dropEventHandlersOfEarlierTests();

        ServiceController<GlyphMonitor> service = Robolectric.buildService(GlyphMonitor.class);
        Intent intent = new Intent(this, GlyphMonitor.class);
        // The service is created first, so bindService hands out the binder of a live
        // GlyphMonitor.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, GlyphMonitor.class), service.create().get().onBind(intent));

        // Last, because the app's own start binds GlyphMonitor and needs the binder registered
        // above.
        super.onCreate();
    }

    /**
     * A new process starts with no event handlers, but Robolectric keeps the app's own static
     * state from one test to the next: the screens of earlier tests would still answer events.
     */
    private static void dropEventHandlersOfEarlierTests() {
        try {
            Field handlers = EventBus.class.getDeclaredField("eventToHandlers");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(EventBus.INSTANCE)).clear();
        } catch (ReflectiveOperationException e) {
            // Without the clear, later tests would run against stale handlers, so setup fails
            // outright instead.
            throw new AssertionError(e);
        }
    }
}
