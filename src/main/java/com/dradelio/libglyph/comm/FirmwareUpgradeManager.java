package com.dradelio.libglyph.comm;

import android.util.Log;

import com.dradelio.libglyph.comm.model.UpgradeFirmwareSegmentRequest;
import com.dradelio.libglyph.comm.model.UpgradeFirmwareSegmentResponse;
import com.dradelio.libglyph.comm.packet.FirmwareUpgradeSegmentRequestPacket;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.notification.UpgradeFirmwareNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStartRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStopRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareFinalizeResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStartResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStopResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;
import com.dradelio.libglyph.model.type.UpgradeFirmwareStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Responsible for writing firmware images received from Glyph applications to
 * the Bluetooth packet driver, and passing on status to them.
 */
public class FirmwareUpgradeManager {
    private static final String TAG = "FirmwareUpgradeManager";


    public interface Callback {
        void onNewRequest(AbstractGlyphRequest request);
        void onNewResponse(AbstractGlyphResponse response);
        void onNewNotification(AbstractGlyphNotification notification);
    }


    private enum UpgradeState {
        IDLE,
        STARTING,
        ONGOING
    };

    private class FirmwareSegment {
        /**
         * Note: buffer size is the max length of a firmware segment, but the actual
         * segment written to Glyph will be the first |length| bytes of the buffer.
         */
        public final byte[] buffer;

        /** Offset of segment within the firmware image. */
        public long offset;

        /** Number of bytes in |buffer| that will actually be sent to Glyph. */
        public int length;

        public FirmwareSegment() {
            buffer = new byte[FirmwareUpgradeSegmentRequestPacket.SEGMENT_MAX_LENGTH];
        }
    }


    private final FirmwareSegment currentSegment;

    private final Callback callback;

    /** The current state of this firmware upgrade manager. */
    private UpgradeState state;

    /** A stream that contains the firmware image bytes to send to Glyph. */
    private InputStream firmwareImageStream;

    /** How many bytes of the firmware image were successfully written so far. */
    private int totalBytesWritten;

    /**
    * Packet ID of the current segment that has been written to Glyph. The ID
    * increases by 1 before each segment is loaded and rolls over after 0xffff
    * (this is why this is an int and not a short).
    */
    private int segmentPacketId;


    public FirmwareUpgradeManager(Callback callback) {
        this.callback = callback;
        this.currentSegment = new FirmwareSegment();
        this.state = UpgradeState.IDLE;
    }

    /**
     * Returns whether this manager will handle the request. If this request
     * was handled (this method returns true), a separate response will be sent
     * via the Callback once the request has returned.
     */
    public boolean handleRequest(AbstractGlyphRequest request) {
        boolean didHandleRequest = true;

        if (request instanceof UpgradeFirmwareStartRequest) {
            final UpgradeFirmwareStartRequest startRequest = (UpgradeFirmwareStartRequest)request;
            handleStartRequest(startRequest);
        } else if (request instanceof UpgradeFirmwareStopRequest){
            final UpgradeFirmwareStopRequest cancelRequest = (UpgradeFirmwareStopRequest)request;
            handleCancelRequest(cancelRequest);
        } else {
            didHandleRequest = false;
        }

        return didHandleRequest;
    }

    /**
     * Returns whether the given AbstractGlyphResponse was handled by the
     * FirmwareUpgradeManager, or if it should be forwarded to a Delegate.
     */
    public boolean handleResponse(AbstractGlyphResponse response) {
        boolean didHandleResponse = false;

        // Start and finalize responses are observed but not consumed (the flag stays false), so
        // the Delegate still receives them.
        if (response instanceof UpgradeFirmwareStartResponse) {
            final UpgradeFirmwareStartResponse startResponse = (UpgradeFirmwareStartResponse)response;
            handleStartResponse(startResponse);
        } else if (response instanceof UpgradeFirmwareSegmentResponse) {
            final UpgradeFirmwareSegmentResponse segmentResponse =
                (UpgradeFirmwareSegmentResponse)response;
            handleSegmentResponse(segmentResponse);
            didHandleResponse = true;
        } else if (response instanceof UpgradeFirmwareFinalizeResponse) {
            handleFinalizeResponse();
        } else if (response instanceof EmptyGlyphResponse) {
            // Only empty responses whose Act matches the current segment are consumed; others are
            // passed on to the Delegate.
            didHandleResponse = handleEmptyGlyphResponse(response);
        }

        return didHandleResponse;
    }

    /**
     * Returns true if the timed out request was a firmware segment request,
     * or false if the request should instead be marked as timed out to a
     * FrameBleLink callback.
     */
    public boolean handleRequestTimeout(AbstractGlyphRequest request) {
        boolean didHandleTimeout = false;

        // A timed-out start request only resets the state; returning false lets FrameBleLink
        // report the timeout to the Delegate.
        if (request instanceof UpgradeFirmwareStartRequest) {
            stopUpgrade();
        } else if (request instanceof UpgradeFirmwareSegmentRequest) {
            // The TimedOut notification fires only if an upgrade was actually running; the timeout
            // is consumed either way.
            if (stopUpgrade()) {
                fireCallbackForNotification(UpgradeFirmwareStatus.TimedOut);
            }
            didHandleTimeout = true;
        }

        return didHandleTimeout;
    }

    /**
     * Returns true only when the state actually changed, which callers use to avoid duplicate
     * notifications or responses.
     */
    public boolean stopUpgrade() {
        boolean diffState = false;

        if (state != UpgradeState.IDLE) {
            state = UpgradeState.IDLE;
            Log.i(TAG, "Upgrade stopped");
            diffState  = true;
        }

        return diffState;
    }

    private void handleStartRequest(UpgradeFirmwareStartRequest startRequest) {
        if (startRequest.getInputStream() == null) {
            fireCallbackForResponse(
                new UpgradeFirmwareStartResponse(),
                startRequest.getAct(),
                GlyphResponseStatus.Failure,
                "InputStream is null");
        } else {
            boolean didStart = startUpgrade(startRequest.getInputStream());
            if (didStart) {
                callback.onNewRequest(startRequest);
            } else {
                fireCallbackForResponse(
                    new UpgradeFirmwareStartResponse(),
                    startRequest.getAct(),
                    GlyphResponseStatus.Failure,
                    "Upgrade is already in progress");
            }
            // The FrameBleLink callback will be called in the next step (in
            // handleStartResponse() or handleRequestTimeout(), depending on what
            // happened to the request that was sent to Glyph.
        }
    }

    private void handleStartResponse(UpgradeFirmwareStartResponse startResponse) {
        // A start response only advances the upgrade when it arrives during STARTING with Success;
        // any other case leaves the state as it is.
        if (state == UpgradeState.STARTING &&
                startResponse.getStatus() == GlyphResponseStatus.Success) {
            state = UpgradeState.ONGOING;
            Log.i(TAG, "Start approved by Glyph, now sending firmware image");
            sendNextSegment();
        }
    }

    private void handleSegmentResponse(UpgradeFirmwareSegmentResponse response) {
        if (state == UpgradeState.ONGOING) {
            if (response.getStatus() == GlyphResponseStatus.Success) {
                // Bytes are counted only after Glyph acknowledges the segment, so notifications
                // report confirmed progress.
                totalBytesWritten += currentSegment.length;
                fireCallbackForNotification(UpgradeFirmwareStatus.Ongoing);
                sendNextSegment();
            } else {
                UpgradeFirmwareSegmentResponse.UpgradeStatus upgradeStatus =
                    response.getUpgradeStatus();

                // On BUSY the same segment is resent with the same packet ID, without loading new
                // data.
                if (upgradeStatus == UpgradeFirmwareSegmentResponse.UpgradeStatus.BUSY) {
                    // TODO: Add delay here? Perhaps we should wait a few ticks
                    //       before we resend the packet.
                    sendCurrentSegment();
                } else {
                    String upgradeStatusStr =
                        (upgradeStatus == null) ? "?" : upgradeStatus.toString();

                    // The state is reset before the Failed notification is sent, so a listener
                    // sees the upgrade as stopped.
                    stopUpgrade();
                    Log.e(TAG, String.format(
                        "Upgrade aborted because of UpgradeStatus %s, GlyphStatus %s",
                        upgradeStatusStr,
                        (response.getStatus() == null ? "?" : response.getStatus().toString())));
                    fireCallbackForNotification(UpgradeFirmwareStatus.Failed);
                }
            }
        }
    }

    private void handleFinalizeResponse() {
        if (state == UpgradeState.ONGOING) {
            stopUpgrade();
        }
    }

    private boolean handleEmptyGlyphResponse(AbstractGlyphResponse response) {
        // If the Empty Response has an Act that we recognize, it is either a Timeout
        // or an Error response that has been forwarded by the FrameBleLink. This is
        // a fatal error on the upgrade process.
        boolean ourResponse = false;
        // Failure responses built by FrameBleLink carry the request's Act, so a match against the
        // current segment ID marks a failed segment write.
        if (response.getAct() == segmentPacketId) {
            if (stopUpgrade()) {
                Log.e(TAG, String.format(
                    "Failed to send segment request due to error: (%s)",
                    response.getMessage()));

                fireCallbackForNotification(UpgradeFirmwareStatus.Failed);
            }
            // Consumed whenever the Act matches, even when no upgrade was running, so it never
            // reaches the Delegate.
            ourResponse = true;  // returns true whenever the Act matches the current segment
        }

        return ourResponse;
    }

    private void handleCancelRequest(UpgradeFirmwareStopRequest cancelRequest) {
        if (stopUpgrade()) {
            fireCallbackForResponse(
                new UpgradeFirmwareStopResponse(),
                cancelRequest.getAct(),
                GlyphResponseStatus.Success,
                "");

            fireCallbackForNotification(UpgradeFirmwareStatus.Canceled);
        } else {
            fireCallbackForResponse(
                new UpgradeFirmwareStopResponse(),
                cancelRequest.getAct(),
                GlyphResponseStatus.Failure,
                "No firmware upgrade was in progress");
        }
    }

    private boolean startUpgrade(InputStream stream) {
        boolean didStart = false;

        // Only one upgrade at a time: a start while STARTING or ONGOING returns false and the
        // caller reports a failure.
        if (state == UpgradeState.IDLE) {
            state = UpgradeState.STARTING;
            firmwareImageStream = stream;
            totalBytesWritten = 0;
            currentSegment.offset = 0;
            currentSegment.length = 0;
            // Clearing the segment makes the first loadNextSegment() start at offset 0 with no
            // carried-over length.
            Arrays.fill(currentSegment.buffer, (byte)0);
            Log.i(TAG, "Upgrade started");
            didStart = true;
        }

        return didStart;
    }

    private void sendNextSegment() {
        try {
            loadNextSegment();
        } catch (IOException ex) {
            /**
             * Reading the firmware image failed, so stop the upgrade.
             */
            stopUpgrade();
            // The notification goes out after stopUpgrade(), so it reports the bytes confirmed
            // before the read failed.
            fireCallbackForNotification(UpgradeFirmwareStatus.Failed);
            Log.e(TAG, String.format("Failed loading next segment due to: %s", ex.getMessage()));
            return;
        }

        // loadNextSegment() may have finished the image and set IDLE; only send when still
        // ONGOING.
        if (state == UpgradeState.ONGOING) {
            sendCurrentSegment();
        }
    }

    private void sendCurrentSegment() {
        // Only the first length bytes are sent; the rest of the 256-byte buffer is zero padding.
        byte[] outBuffer = new byte[currentSegment.length];
        System.arraycopy(currentSegment.buffer, 0, outBuffer, 0, outBuffer.length);

        UpgradeFirmwareSegmentRequest segmentRequest = new UpgradeFirmwareSegmentRequest();
        segmentRequest.setBuffer(outBuffer);
        // Offset is narrowed to int for the request; images beyond the int range would wrap.
        segmentRequest.setOffset((int)currentSegment.offset);
        segmentRequest.setAct(segmentPacketId);
        callback.onNewRequest(segmentRequest);
    }

    private void loadNextSegment() throws IOException {
        // Packet IDs wrap to 16 bits: after 0xFFFF the next ID is 1, so a segment's Act always
        // fits in 1..65535 (ID 0 is kept for notifications).
        segmentPacketId = segmentPacketId % 0xFFFF + 1;
        // Offset moves past the segment just acknowledged, e.g. offset 512 plus length 256 gives
        // 768 for the next segment.
        currentSegment.offset += currentSegment.length;
        Arrays.fill(currentSegment.buffer, (byte)0);

        // read() may fill fewer than 256 bytes; length records how many, and offset advances
        // by that amount on the next load.
        currentSegment.length = firmwareImageStream.read(currentSegment.buffer);
        // The image counts as complete only when read() reports its end (-1); the state drops to
        // IDLE here, so sendNextSegment() sends nothing further.
        if (currentSegment.length == -1) {
            state = UpgradeState.IDLE;
            fireCallbackForNotification(UpgradeFirmwareStatus.Completed);
        }
    }

    private void fireCallbackForResponse(
            AbstractGlyphResponse response,
            int act,
            GlyphResponseStatus status,
            String msg) {
        response.setAct(act);
        response.setStatus(status);
        response.setMessage(msg);
        callback.onNewResponse(response);
    }

    private void fireCallbackForNotification(UpgradeFirmwareStatus status) {
        UpgradeFirmwareNotification notification = new UpgradeFirmwareNotification();
        notification.setStatus(status);
        // Every notification carries the running confirmed byte count, including Failed and
        // Canceled.
        notification.setBytes(totalBytesWritten);
        callback.onNewNotification(notification);
    }
}
