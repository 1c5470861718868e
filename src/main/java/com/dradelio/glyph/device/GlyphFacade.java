/*
 * Static entry point that forwards connection control and device requests to the GlyphMonitor
 * fetched from ServicesHolder on every call. Each request method builds a request object, fills in
 * its fields, and hands it to the private send helper with a fixed timeout of 1000. When
 * ServicesHolder returns no monitor, void calls do nothing and queries return false or null, so
 * callbacks are then never invoked. setGlyphName wraps the caller's callback so that a successful
 * reply also renames the locally held connected Glyph before the caller hears about it.
 */
package com.dradelio.glyph.device;

import com.dradelio.glyph.ServicesHolder;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.glyph.monitor.glyph.GlyphMonitor;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.request.ConnectionUpdateRequest;
import com.dradelio.libglyph.model.request.GetBatteryRequest;
import com.dradelio.libglyph.model.request.GetBuildInformationRequest;
import com.dradelio.libglyph.model.request.GetGlyphInfoRequest;
import com.dradelio.libglyph.model.request.GetGlyphStatusRequest;
import com.dradelio.libglyph.model.request.GetProtocolVersionRequest;
import com.dradelio.libglyph.model.request.HeadTrackingStartRequest;
import com.dradelio.libglyph.model.request.HeadTrackingStopRequest;
import com.dradelio.libglyph.model.request.SetGlyphNameRequest;
import com.dradelio.libglyph.model.request.SetIpdRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareFinalizeRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStartRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStopRequest;
import com.dradelio.libglyph.model.response.ConnectionUpdateResponse;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.response.GetBuildInformationResponse;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.response.GetGlyphStatusResponse;
import com.dradelio.libglyph.model.response.GetProtocolVersionResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStartResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStopResponse;
import com.dradelio.libglyph.model.response.SetGlyphNameResponse;
import com.dradelio.libglyph.model.response.SetIpdResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareFinalizeResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStartResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStopResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import java.io.InputStream;

/**
 * Final with a private constructor, so it is used only through its static methods; it keeps no
 * state of its own, so every call looks the monitor up afresh.
 */
public final class GlyphFacade {

    // // CONSTANT VALUES // //

    private static final int DEFAULT_TIMEOUT = 1000;

    // // PUBLIC STATIC METHODS // //

    public static void connect(final Glyph glyph, final Runnable callback) {
        // Looked up on each call rather than cached; if the holder returns null, the connect is
        // silently skipped and callback is never passed on.
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            glyphService.connect(glyph, callback);
        }
    }

    /**
     * Does nothing when no monitor is registered.
     */
    public static void disconnect() {
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            glyphService.disconnect();
        }
    }

    /**
     * Like disconnect, a missing monitor makes this a no-op.
     */
    public static void reconnect() {
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            glyphService.reconnect();
        }
    }

    /**
     * Reports false when no monitor exists, so callers cannot tell a missing service apart from a
     * glyph that is simply not connected.
     */
    public static boolean isConnected() {
        boolean connected = false;
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            connected = glyphService.isConnected();
        }
        return connected;
    }

    /**
     * Same pattern: false without a monitor, otherwise whatever the monitor reports for a link
     * that is up or being set up.
     */
    public static boolean isConnectedOrConnecting() {
        boolean connected = false;
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            connected = glyphService.isConnectedOrConnecting();
        }
        return connected;
    }

    public static boolean isConnecting() {
        boolean connecting = false;
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            connecting = glyphService.isConnecting();
        }
        return connecting;
    }

    /**
     * Returns null both when no monitor exists and when the monitor has no connected glyph;
     * setGlyphName's reply handler depends on that null check.
     */
    public static Glyph getConnectedGlyph() {
        Glyph result = null;
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            result = glyphService.getConnectedGlyph();
        }
        return result;
    }

    // // GLYPH // //

    public static void getBattery(final GlyphResponseCallback<GetBatteryResponse> callback) {
        // Parameterless requests like this one go straight to send with the default timeout, and
        // callback is handed to the monitor unchanged.
        final GetBatteryRequest request = new GetBatteryRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void getGlyphInfo(final GlyphResponseCallback<GetGlyphInfoResponse> callback) {
        final GetGlyphInfoRequest request = new GetGlyphInfoRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void getGlyphStatus(final GlyphResponseCallback<GetGlyphStatusResponse> callback) {
        final GetGlyphStatusRequest request = new GetGlyphStatusRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void getProtocolVersion(final GlyphResponseCallback<GetProtocolVersionResponse> callback) {
        final GetProtocolVersionRequest request = new GetProtocolVersionRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void getBuildInformation(final GlyphResponseCallback<GetBuildInformationResponse> callback) {
        final GetBuildInformationRequest request = new GetBuildInformationRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    // // GLYPH // //

    public static void setGlyphName(final String name, final GlyphResponseCallback<SetGlyphNameResponse> callback) {
        // The request carries the new name, but the local Glyph object is only updated after the
        // device answers with Success.
        final SetGlyphNameRequest request = new SetGlyphNameRequest();
        request.setName(name);

        // Wrapper that runs before the caller's callback: on a reply with Success status it copies
        // name onto the Glyph currently reported as connected, while null or failed replies leave
        // local state untouched.
        final GlyphResponseCallback<SetGlyphNameResponse> safeCallback = new GlyphResponseCallback<SetGlyphNameResponse>() {
            @Override
            protected void onResponse(final SetGlyphNameResponse response) {
                if (response != null) {
                    if (response.getStatus() == GlyphResponseStatus.Success) {
                        // Looked up when the reply arrives, not when the request is sent, so the
                        // name goes to whichever glyph is connected at that moment.
                        final Glyph glyph = GlyphFacade.getConnectedGlyph();
                        if (glyph != null) {
                            glyph.setName(name);
                        }
                    }
                }
            }
        };
        // A caller that ignores the result passes no callback, and none is added to the set.
        if (callback != null) {
            // Registered in the wrapper's set, so onDeviceResponse passes it the same response
            // right after the rename step.
            safeCallback.add(callback);
        }

        // The wrapper, not callback, is what the monitor receives.
        send(request, safeCallback, DEFAULT_TIMEOUT);
    }

    public static void setIpd(final GlyphResponseCallback<SetIpdResponse> callback) {
        final SetIpdRequest request = new SetIpdRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    // // CONNECTION // //

    public static void connectionUpdate(final short intervalMin, final short intervalMax, final short slaveLatency, final short supervisionTimeout, final GlyphResponseCallback<ConnectionUpdateResponse> callback) {
        // All four connection parameters are copied into the request as given, with no range
        // checks here.
        final ConnectionUpdateRequest request = new ConnectionUpdateRequest();
        request.setIntervalMin(intervalMin);
        request.setIntervalMax(intervalMax);
        request.setSlaveLatency(slaveLatency);
        request.setSupervisionTimeout(supervisionTimeout);
        send(request, callback, DEFAULT_TIMEOUT);
    }

    // // Head Tracking // //

    public static void headTrackingStartTask(final int frequency, final GlyphResponseCallback<HeadTrackingStartResponse> callback) {
        final HeadTrackingStartRequest request = new HeadTrackingStartRequest();
        // frequency is stored as the notification frequency without validation.
        request.setNotificationFrequency(frequency);
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void headTrackingStopTask(final GlyphResponseCallback<HeadTrackingStopResponse> callback) {
        final HeadTrackingStopRequest request = new HeadTrackingStopRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    // // Firmware // //

    public static void upgradeFirmwareStartTask(final InputStream is, final int size, final GlyphResponseCallback<UpgradeFirmwareStartResponse> callback) {
        // The stream and its declared size are passed to the request as given; this method neither
        // reads nor closes is.
        final UpgradeFirmwareStartRequest request = new UpgradeFirmwareStartRequest();
        request.setInputStream(is);
        request.setSize(size);
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void upgradeFirmwareStopTask(final GlyphResponseCallback<UpgradeFirmwareStopResponse> callback) {
        // Sent with the same default timeout as every other request.
        final UpgradeFirmwareStopRequest request = new UpgradeFirmwareStopRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

    public static void upgradeFirmwareFinalizeTask(final GlyphResponseCallback<UpgradeFirmwareFinalizeResponse> callback) {
        final UpgradeFirmwareFinalizeRequest request = new UpgradeFirmwareFinalizeRequest();
        send(request, callback, DEFAULT_TIMEOUT);
    }

     // // PRIVATE METHODS // //

    private GlyphFacade() {

    }

    /**
     * Common sink for every request method; all callers pass DEFAULT_TIMEOUT, and with no monitor
     * the request is dropped and callback never fires.
     */
    private static void send(final AbstractGlyphRequest request, final GlyphResponseCallback callback, int timeout) {
        final GlyphMonitor glyphService = ServicesHolder.getGlyphMonitor();
        if (glyphService != null) {
            glyphService.send(request, callback, timeout);
        }
    }

}
