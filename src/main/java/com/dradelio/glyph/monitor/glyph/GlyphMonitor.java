/*
 * A bound service that owns the connection to one glyph through a GlyphMediator and matches
 * replies to requests by token. Sending stamps each request with a fresh token, stores its
 * callback and schedules a timeout. Whichever of the reply or the timeout reaches onResponse first
 * removes the token and runs the callback; the later one is ignored. The mediator reports
 * connection results back through onConnectedGlyph and onDisconnectedGlyph. These run the one-shot
 * callback given to connect, show or dismiss an ongoing notification, and fire connection events
 * on the EventBus, which also carries the glyph's notifications.
 */
package com.dradelio.glyph.monitor.glyph;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.dradelio.glyph.R;
import com.dradelio.glyph.activity.ConnectionOverlayActivity;
import com.dradelio.glyph.device.GlyphResponseCallback;
import com.dradelio.glyph.event.GlyphEventNames;
import com.dradelio.glyph.event.GlyphNotificationEvent;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libdroid.event.EventBus;
import com.dradelio.libdroid.service.SimpleServiceBinder;
import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import java.util.TreeMap;
import java.util.TreeSet;

public class GlyphMonitor extends Service implements GlyphBridge.Delegate {
    private static final String TAG = "GlyphMonitor";

    /**
     * Shared by show and dismiss, so dismissing cancels the notification shown on connection.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Tokens of requests still waiting for a reply or a timeout; generateToken skips these.
     */
    private final TreeSet<Integer> tokens = new TreeSet<>();
    /**
     * Callbacks keyed by token, present only for requests sent with one and removed when that
     * token is answered.
     */
    private final TreeMap<Integer, GlyphResponseCallback> tokenCallback = new TreeMap<>();

    private Handler handler;

    private GlyphMediator mediator;
    private Glyph connectedGlyph;

    /**
     * Runs once on the first connected or disconnected report after connect, then is cleared.
     */
    private Runnable connectionCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return new SimpleServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Timeouts are scheduled on this handler; once onDestroy sets it to null, registerToken
        // schedules none.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Closes the mediator and dismisses the notification before the service goes away.
        disconnect();

        if (handler != null) {
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task also drops the connection.
        disconnect();

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onResponse(AbstractGlyphResponse response) {
        GlyphResponseStatus status;

        // A null response is ignored, and a missing status is treated as Failure.
        if (response != null) {
            if (null != response.getStatus()) {
                status = response.getStatus();
            } else {
                status = GlyphResponseStatus.Failure;
            }

            int token = response.getAct();

            // This is false for an unknown or already answered token, such as a reply arriving
            // after its timeout or a timeout firing after the reply, so each callback runs at most
            // once.
            if (unregisterToken(token)) {
                GlyphResponseCallback callback = tokenCallback.remove(token);
                switch(status) {
                    case Success:
                        break;
                    case Timeout:
                        Log.d(TAG, String.format("Request with ACT: %d has timed out", token));
                        break;
                    case NotImplemented:
                        Log.d(TAG, String.format("Request with ACT: %d is not implemented", token));
                        break;
                    default:
                        Log.d(TAG, String.format("Request with ACT: %d has failed", token));
                        break;
                }

                // The callback receives the response whatever its status, including a Timeout
                // built by onRequestTimeout.
                if (callback != null) {
                    callback.onDeviceResponse(response);
                }
            }
        }
    }

    @Override
    public void onNotification(AbstractGlyphNotification notification) {
        EventBus.fire(new GlyphNotificationEvent(notification));
    }

    public Glyph getConnectedGlyph() {
        return connectedGlyph;
    }

    public void onConnectedGlyph(Glyph glyph) {
        connectedGlyph = glyph;

        // The connect callback runs before the notification is shown and GLYPH_CONNECTED is fired.
        if (connectionCallback != null) {
            connectionCallback.run();
            connectionCallback = null;
        }

        onConnectionEstablished();
    }

    public void onDisconnectedGlyph() {
        // A failed attempt tears down the mediator here, firing GLYPH_DISCONNECTED, and only then
        // runs the connect callback.
        disconnect();

        if (connectionCallback != null) {
            connectionCallback.run();
            connectionCallback = null;
        }
    }

    public void connect(Glyph glyph, Runnable callback) {
        // Drops any current connection first, which fires GLYPH_DISCONNECTED if a mediator
        // existed.
        disconnect();

        mediator = new GlyphMediator(this, glyph);
        mediator.connect();

        // Setting this after mediator.connect works because the mediator posts its results through
        // its handler, so they run after this method returns.
        connectionCallback = callback;

        EventBus.fire(GlyphEventNames.GLYPH_CONNECTING);
    }

    public void disconnect() {
        connectedGlyph = null;

        // onConnectionLost runs only when a mediator existed, so repeated calls fire
        // GLYPH_DISCONNECTED once.
        if (mediator != null) {
            mediator.disconnect();
            mediator = null;

            onConnectionLost();
        }
    }

    /**
     * Keeps the same mediator and glyph, and does nothing if no connection was started.
     */
    public void reconnect() {
        if (mediator != null) {
            mediator.disconnect();
            mediator.connect();
        }
    }

    public boolean isConnected() {
        return mediator != null && mediator.isConnected();
    }

    public boolean isConnectedOrConnecting() {
        return mediator != null && mediator.isConnectedOrConnecting();
    }

    public boolean isConnecting() {
        return mediator != null && mediator.isConnecting();
    }

    /**
     * The timeout is in milliseconds, as passed to postDelayed. The token and timeout are set even
     * with no mediator, so the callback still gets a Timeout reply; with a timeout of 5000 it
     * arrives 5000 ms later.
     */
    public void send(AbstractGlyphRequest request, GlyphResponseCallback callback, int timeout) {
        int act = generateToken();

        request.setAct(act);
        registerToken(act, timeout);

        if (callback != null) {
            tokenCallback.put(act, callback);
        }

        if (mediator != null) {
            mediator.send(request);
        }
    }

    private void registerToken(final int token, long timeout) {
        // A token already pending gets no second timeout.
        if (handler != null && tokens.add(token)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRequestTimeout(token);
                }
            }, timeout);
        }
    }

    private boolean unregisterToken(int token) {
        return tokens.remove(token);
    }

    private void onConnectionEstablished() {
        showConnectionNotification();
        EventBus.fire(GlyphEventNames.GLYPH_CONNECTED);
    }

    private void onConnectionLost() {
        dismissConnectionNotification();
        EventBus.fire(GlyphEventNames.GLYPH_DISCONNECTED);
    }

    /**
     * Builds a Timeout reply carrying the request's token and feeds it through onResponse, which
     * ignores it if the real reply already came.
     */
    private void onRequestTimeout(int token) {
        AbstractGlyphResponse response = new EmptyGlyphResponse();
        response.setAct(token);
        response.setStatus(GlyphResponseStatus.Timeout);

        onResponse(response);
    }

    private void showConnectionNotification() {
        NotificationManager notificationMgr = getNotificationManager();
        if (notificationMgr != null) {
            // The notification is ongoing and not auto-cancelled, so it stays until
            // dismissConnectionNotification. Tapping it opens ConnectionOverlayActivity, and
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent.
            Notification.Builder builder = new Notification.Builder(this);

            Intent overlayIntent = new Intent(this, ConnectionOverlayActivity.class);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, overlayIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT));

            builder.setAutoCancel(false);
            builder.setOngoing(true);

            builder.setContentTitle(getString(R.string.notification_title));
            builder.setContentText(getString(R.string.notification_text));
            builder.setTicker(getString(R.string.notification_ticker));

            builder.setSmallIcon(R.drawable.ic_glyph_small);

            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setWhen(0);

            notificationMgr.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void dismissConnectionNotification() {
        NotificationManager notificationMgr = getNotificationManager();
        if (notificationMgr != null) {
            notificationMgr.cancel(NOTIFICATION_ID);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Non-zero 15-bit token taken from the current clock
    private int generateToken() {
        int token = 0;
        long time  = System.currentTimeMillis();

        // Steps on from the clock past 0, which is never handed out, and past tokens still
        // pending, so two requests within one millisecond get different tokens.
        while (token == 0 || tokens.contains(token))
        {
            // The mask keeps the low 15 bits, which fit in a short without changing sign; for
            // example 1700000000123 & 32767 = 26747.
            token = (short) (time++ & 32767);
        }

        return token;
    }

}
