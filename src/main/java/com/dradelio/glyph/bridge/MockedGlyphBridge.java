/*
 * Answers glyph requests without any device: send picks a canned response by request type, stamps
 * it with the request's act and posts it to the delegate on the handler after a random 10 to 50
 * ms. Two simulators produce notifications; the upgrade one starts after a successful start
 * response is delivered and reports its status back through onUpgradeStatusChanged, and that
 * stored status decides whether stop and finalize requests succeed. The tracking simulator starts
 * the same way and stops on a head-tracking stop request. close marks the bridge disconnected,
 * after which every request fails and no simulator is started.
 */
package com.dradelio.glyph.bridge;

import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;

import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.model.Version;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.request.GetBatteryRequest;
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
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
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
import com.dradelio.libglyph.model.type.UpgradeFirmwareStatus;

/**
 * An implementation of {@link GlyphBridge} that answers requests with mocked responses.
 */
public class MockedGlyphBridge implements GlyphBridge, MockedUpgradeSimulator.Callback {

    /**
     * Fixed versions returned in every GetGlyphInfoResponse.
     */
    private static final Version VERSION_HARDWARE = new Version(2, 0, "");
    private static final Version VERSION_FIRMWARE = new Version(1, 0, "FW1");

    /**
     * The state of a {@link GlyphBridge}.
     */
    public enum State {
        /** GlyphBridge is Connected. */
        Connected,
        /** GlyphBridge has been Disconnected. */
        Disconnected };

    private final GlyphBridge.Delegate delegate;
    private final Handler handler;
    private final MockedUpgradeSimulator mockedUpgradeSimulator;
    private final MockedTrackingSimulator mockedTrackingSimulator;
    /**
     * Last status reported by the upgrade simulator; null until it reports and again after a
     * finalize request.
     */
    private UpgradeFirmwareStatus lastUpgradeFirmwareStatus = null;
    /**
     * Starts Connected; only close assigns it, to Disconnected, and nothing here sets it back.
     */
    private MockedGlyphBridge.State state = MockedGlyphBridge.State.Connected;

    /**
     * Create an instance that sends responses and notifications through a {@link Delegate}
     *
     * @param handler  The handler
     * @param delegate The delegate
     */
    public MockedGlyphBridge(Handler handler, GlyphBridge.Delegate delegate) {
        this.delegate = delegate;
        this.handler = handler;
        // Both simulators post on the same handler and notify the same delegate; the upgrade
        // simulator gets this bridge as its status callback.
        this.mockedUpgradeSimulator = new MockedUpgradeSimulator(handler, delegate, this);
        this.mockedTrackingSimulator = new MockedTrackingSimulator(handler, delegate);
    }

    @Override
    public BluetoothGattCallback getCallback() {
        // No Bluetooth GATT connection is involved, so there is no callback to hand out.
        return null;
    }

    @Override
    public void send(AbstractGlyphRequest request) {
        // A null request or delegate is dropped silently and nothing is posted.
        if (request == null || delegate == null)
            return;

        AbstractGlyphResponse response;

        // After close every request fails here.
        if (this.state != MockedGlyphBridge.State.Connected) {
            // Requests after close still get a response, posted with the usual delay, but always
            // as a failure.
            response = new EmptyGlyphResponse();
            response.setStatus(GlyphResponseStatus.Failure);
            response.setMessage("GlyphBridge is not connected anymore");
        } else if (request instanceof GetBatteryRequest) {
            response = new GetBatteryResponse();
            ((GetBatteryResponse)response).setPercentage(getRandomNumberInRange(1, 100));
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof GetGlyphInfoRequest) {
            response = new GetGlyphInfoResponse();
            ((GetGlyphInfoResponse)response).setFirmwareVersion(VERSION_FIRMWARE);
            ((GetGlyphInfoResponse)response).setHardwareVersion(VERSION_HARDWARE);
            ((GetGlyphInfoResponse)response).setSerialNumber("000000ffffff");
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof GetGlyphStatusRequest) {
            response = new GetGlyphStatusResponse();
            ((GetGlyphStatusResponse)response).setBatteryPercentage(getRandomNumberInRange(1, 100));
            ((GetGlyphStatusResponse)response).setHdmiConnected(true);
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof GetProtocolVersionRequest) {
            response = new GetProtocolVersionResponse();
            ((GetProtocolVersionResponse)response).setProtocolVersion(1);
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof SetGlyphNameRequest) {
            response = new SetGlyphNameResponse();
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof SetIpdRequest) {
            response = new SetIpdResponse();
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof UpgradeFirmwareStopRequest) {
            response = new UpgradeFirmwareStopResponse();
            // Stop succeeds only while the upgrade is Ongoing or Completed; cancel then moves the
            // simulator to Canceled, which reaches lastUpgradeFirmwareStatus through the callback,
            // so a second stop fails.
            if (lastUpgradeFirmwareStatus == UpgradeFirmwareStatus.Ongoing || lastUpgradeFirmwareStatus == UpgradeFirmwareStatus.Completed) {
                mockedUpgradeSimulator.cancel();
                response.setStatus(GlyphResponseStatus.Success);
            } else {
                response.setStatus(GlyphResponseStatus.Failure);
            }
        } else if (request instanceof UpgradeFirmwareFinalizeRequest) {
            // create response and set status
            response = new UpgradeFirmwareFinalizeResponse();
            // Finalize succeeds only after the simulator reported Completed, and either way clears
            // the status, so a repeated finalize fails.
            if (lastUpgradeFirmwareStatus == UpgradeFirmwareStatus.Completed) {
                // completed, request is a success
                response.setStatus(GlyphResponseStatus.Success);
            } else {
                // not completed, request is a failure
                response.setStatus(GlyphResponseStatus.Failure);
            }

            // reset the upgrade status once finalized
            lastUpgradeFirmwareStatus = null;
        } else if (request instanceof UpgradeFirmwareStartRequest) {
            response = new UpgradeFirmwareStartResponse();
            // Start always succeeds here; the simulator itself is started only after this response
            // is delivered.
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof HeadTrackingStartRequest) {
            response = new HeadTrackingStartResponse();
            response.setStatus(GlyphResponseStatus.Success);
        } else if (request instanceof HeadTrackingStopRequest) {
            response = new HeadTrackingStopResponse();
            // The tracking simulator is cancelled immediately, before the stop response is posted.
            this.mockedTrackingSimulator.cancel();
            response.setStatus(GlyphResponseStatus.Success);
        } else {
            response = new EmptyGlyphResponse();
            // Any request type not matched above gets NotImplemented instead of being dropped.
            response.setStatus(GlyphResponseStatus.NotImplemented);
            response.setMessage("Request not implemented on MockedGlyphBridge");
        }

        // Every response, including failures, carries the act of the request it answers.
        response.setAct(request.getAct());

        // Post response
        final AbstractGlyphResponse sentResponse = response;
        // Each response gets its own random delay, so two requests sent close together can be
        // answered in the opposite order.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The response is delivered even after close; only the simulator start below is
                // skipped.
                MockedGlyphBridge.this.delegate.onResponse(sentResponse);
                // A bridge closed while the start response was on its way starts no simulator.
                if (state != MockedGlyphBridge.State.Connected)
                    return;
                if (sentResponse instanceof UpgradeFirmwareStartResponse && sentResponse.getStatus() == GlyphResponseStatus.Success) {
                    // The cast holds because an UpgradeFirmwareStartResponse is only built for an
                    // UpgradeFirmwareStartRequest; the request's size sets the byte total of the
                    // progress notifications.
                    mockedUpgradeSimulator.start(((UpgradeFirmwareStartRequest) request).getSize());
                } else if (sentResponse instanceof HeadTrackingStartResponse && sentResponse.getStatus() == GlyphResponseStatus.Success) {
                    // Likewise the cast holds, and the request's notification frequency sets the
                    // tracking interval.
                    mockedTrackingSimulator.start(((HeadTrackingStartRequest) request).getNotificationFrequency());
                }
            }
        }, getRandomNumberInRange(10, 50));
    }

    @Override
    public void close() {
        // Stops the simulators; requests already posted on the handler are still delivered.
        this.state = MockedGlyphBridge.State.Disconnected;
        // Cancelling both simulators stops further notifications.
        mockedUpgradeSimulator.cancel();
        mockedTrackingSimulator.cancel();
    }

    @Override
    public void onUpgradeStatusChanged(UpgradeFirmwareStatus status) {
        // Called by the upgrade simulator on each status change, including Canceled after a stop
        // request.
        lastUpgradeFirmwareStatus = status;
    }

    private int getRandomNumberInRange(int min, int max) {
        // Inclusive range: Math.random() is in [0, 1), so for (10, 50) the product is below 41,
        // truncates to 0..40, and adding 10 gives 10..50.
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }

}
