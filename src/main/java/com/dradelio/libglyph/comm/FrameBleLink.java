package com.dradelio.libglyph.comm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradelio.libglyph.comm.packet.FrameServiceGlyphResponseFactory;
import com.dradelio.libglyph.comm.packet.FrameServiceRequestPacketFactory;
import com.dradelio.libglyph.comm.packet.FrameServiceResponsePacketFactory;
import com.dradelio.libglyph.comm.packet.GlyphResponseFactory;
import com.dradelio.libglyph.comm.packet.PacketFormatException;
import com.dradelio.libglyph.comm.packet.RequestPacket;
import com.dradelio.libglyph.comm.packet.RequestPacketFactory;
import com.dradelio.libglyph.comm.packet.ResponsePacket;
import com.dradelio.libglyph.comm.packet.ResponsePacketFactory;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provides a convenient interface for upper layers to send Glyph Request objects,
 * and receive Glyph Responses and Notifications.
 */
public class FrameBleLink {
    private static final String TAG = "FrameBleLink";

    private class BleReaderCallback implements BleReader.Callback {
        @Override
        public void onBytesAvailable(byte[] bytes) {
            handleDataAvailable(bytes);
        }

        @Override
        public void onError(Exception ex) {
            Log.e(TAG, String.format("Exception while reading BLE: %s", ex.getMessage()));
        }
    }

    private class BleWriterCallback implements BleWriter.Callback {
        @Override
        public void onWriteCompleted(int tag, Exception ex) {
            AbstractGlyphRequest request = null;
            synchronized (requestQueue) {
                String requestPacketStr;
                // Write completions are matched by tag; a completion for a request that is no
                // longer outstanding cannot be tied to a request.
                if (outstandingRequest != null && outstandingRequest.tag == tag) {
                    request = outstandingRequest.request;
                    requestPacketStr = outstandingRequest.packet.toString();
                } else {
                    requestPacketStr = "[unknown request packet]";
                }

                if (ex == null) {
                    Log.d(TAG, String.format("Full write to BLE successfully completed for %s",
                        requestPacketStr));
                } else {
                    Log.e(TAG, String.format("Error writing RequestPacket (%s): %s",
                        requestPacketStr,
                        ex.getMessage()));
                    // A failed write drops its own outstanding request and timer so the queue can
                    // move on; a request it does not match is left waiting for its answer.
                    if (request != null) {
                        outstandingRequest.stopTimer();
                        outstandingRequest = null;
                    }
                    sendNextRequestIfReady();
                }
            }

            // The failure callback is fired after this block, though a write completion still holds
            // the requestQueue lock around it (see notifyCharacteristicWriteComplete).
            if (request != null && ex != null) {
                sendRequestFailureCallback(request.getAct(),
                    String.format("Error writing request packet: %s", ex.getMessage()),
                    GlyphResponseStatus.Failure);
            }
        }
    }

    private class FirmwareUpgradeCallback implements FirmwareUpgradeManager.Callback {
        @Override
        public void onNewResponse(AbstractGlyphResponse response) {
            if (delegate != null) {
                delegate.onResponseReceived(response);
            }
        }

        @Override
        public void onNewNotification(AbstractGlyphNotification notification) {
            if (delegate != null) {
                delegate.onNotificationReceived(notification);
            }
        }

        @Override
        public void onNewRequest(AbstractGlyphRequest request) {
            queueRequestForWrite(request);
        }
    }

    /**
     * Defines a callback for asynchronous automatic Glyph Responses and Notifications.
     */
    public interface Delegate {
        /**
         * Called when a Response is received. The response is a response to a request
         * made by the application, or the FirmwareUpgradeManager.
         */
        public void onResponseReceived(AbstractGlyphResponse response);

        /**
         * Called when a Notification is received. All notifications are sent only by the
         * link layer, and never by Glyph directly.
         */
        public void onNotificationReceived(AbstractGlyphNotification notification);
    }

    private class OutstandingRequest {
        public static final int MAX_RETRY_COUNT = 1;
        public static final int TIMEOUT_MS = 1000;

        public final AbstractGlyphRequest request;
        public final RequestPacket packet;
        public final int tag;
        public int retryCount;
        public boolean isTimerRunning;
        public final Runnable timerExpireRunnable;

        public OutstandingRequest(AbstractGlyphRequest request, RequestPacket packet, int tag) {
            this.request = request;
            this.packet = packet;
            this.tag = tag;
            this.timerExpireRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag guards against a run that was already posted before stopTimer() was
                    // called; after close() a timer neither retries nor sends the next request.
                    if (isTimerRunning && isOpen) {
                        boolean isTimedOut = false;
                        synchronized (requestQueue) {
                            // A run that waited for the lock while a response cleared this request
                            // leaves the next request alone.
                            if (outstandingRequest == OutstandingRequest.this) {
                                // With MAX_RETRY_COUNT 1, a request is written at most twice, so
                                // failure is reported after about 2 x 1000 ms.
                                if (retryCount >= MAX_RETRY_COUNT) {
                                    Log.e(TAG, String.format(
                                        "RequestPacket %s timed out permanently",
                                        outstandingRequest.packet.toString()));
                                    isTimedOut = true;
                                    outstandingRequest = null;
                                    sendNextRequestIfReady();
                                } else {
                                    Log.w(TAG, String.format(
                                        "RequestPacket %s timed out; retrying %d more times",
                                        outstandingRequest.packet.toString(),
                                        (MAX_RETRY_COUNT - retryCount)));
                                    ++retryCount;
                                    // A retry rewrites the same packet and tag, which also
                                    // restarts the timer.
                                    writeOutstandingRequest(outstandingRequest);
                                }
                            }
                        }
                        // The timeout is handled outside the requestQueue lock, since the upgrade
                        // manager's lock is taken before that one elsewhere.
                        if (isTimedOut) {
                            handleRequestTimeout(request);
                        }
                    }
                }
            };
        }

        public void startTimer() {
            isTimerRunning = true;
            handler.postDelayed(timerExpireRunnable, TIMEOUT_MS);
        }

        public void stopTimer() {
            isTimerRunning = false;
            handler.removeCallbacks(timerExpireRunnable);
        }
    }


    protected final GlyphResponseFactory glyphResponseFactory;

    protected final RequestPacketFactory requestPacketFactory;

    protected final ResponsePacketFactory responsePacketFactory;

    protected final BleWriter bleWriter;

    protected final BleReader bleReader;

    private final FirmwareUpgradeManager firmwareUpgradeManager;

    /**
     * Defines the way the FrameBleLink will interface with the
     * upper layer.
     */
    protected Delegate delegate;

    /** The queue of outgoing request packets. */
    private final Queue<OutstandingRequest> requestQueue;

    /** The request packet that is currently on-going over BLE and is waiting for a response. */
    private OutstandingRequest outstandingRequest;

    /**
     * The Tag of the last outstanding request packet. The tag increases
     * by 1 for each request.
     */
    private int lastTag;

    /**
     * Handler associated with the main thread, used for the response timers.
     */
    protected final Handler handler;

    /**
     * Set to true when the connection is open, and false otherwise. When connections
     * close, the FrameBleLink is rendered useless.
     */
    protected boolean isOpen;


    public FrameBleLink(BleReader bleReader,
            BleWriter bleWriter) {
        this(
            bleReader,
            bleWriter,
            new FrameServiceGlyphResponseFactory(),
            new FrameServiceResponsePacketFactory(),
            new FrameServiceRequestPacketFactory());
    }

    public FrameBleLink(BleReader  bleReader,
                        BleWriter  bleWriter,
                        GlyphResponseFactory  glyphResponseFactory,
                        ResponsePacketFactory responsePacketFactory,
                        RequestPacketFactory  requestPacketFactory) {
        if (bleReader == null ||
                bleWriter == null ||
                glyphResponseFactory == null ||
                responsePacketFactory == null ||
                requestPacketFactory == null) {
            throw new IllegalArgumentException();
        }

        this.glyphResponseFactory = glyphResponseFactory;
        this.requestPacketFactory = requestPacketFactory;
        this.responsePacketFactory = responsePacketFactory;
        this.bleWriter = bleWriter;
        this.bleReader = bleReader;
        this.isOpen = true;
        this.handler = new Handler(Looper.getMainLooper());
        this.requestQueue = new ConcurrentLinkedQueue<OutstandingRequest>();
        // The manager's callback sends segment requests back through queueRequestForWrite, so
        // upgrade traffic shares the single request queue.
        this.firmwareUpgradeManager = new FirmwareUpgradeManager(new FirmwareUpgradeCallback());

        bleReader.setCallback(new BleReaderCallback());
        bleWriter.setCallback(new BleWriterCallback());
    }

    /**
     * Sets the Delegate to receive Responses and Notifications. This should
     * be set before sending Requests.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Sends a Glyph request. When the response is received the Delegate
     * is called. The request must be an immutable object.
     */
    public void sendRequest(AbstractGlyphRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }

        if (isOpen) {
            /**
             * The FirmwareUpgradeManager is locked while it examines the request.
             */
            boolean isHandled = false;
            // The manager is locked because timer expiry on the main thread and BLE callbacks can
            // also reach it.
            synchronized (firmwareUpgradeManager) {
                isHandled = firmwareUpgradeManager.handleRequest(request);
            }
            if (!isHandled) {
                queueRequestForWrite(request);
            }
        }
    }

    /**
     * Closes this FrameBleLink. Any request issued after this point is
     * ignored and an ongoing firmware upgrade is stopped.
     */
    public void close() {
        if (isOpen) {
            this.isOpen = false;
            synchronized (firmwareUpgradeManager) {
                firmwareUpgradeManager.stopUpgrade();
            }
        }
    }

    protected void queueRequestForWrite(AbstractGlyphRequest request) {
        RequestPacket requestPacket;
        try {
            requestPacket = requestPacketFactory.createFromRequest(request);
        } catch (PacketFormatException ex) {
            sendRequestFailureCallback(request.getAct(),
                String.format("Error creating request packet: %s", ex.getMessage()),
                GlyphResponseStatus.Failure);
            return;
        }

        // A null packet means the factory has no encoding for this request type, reported as
        // NotImplemented.
        if (requestPacket == null) {
            sendRequestFailureCallback(
                request.getAct(),
                "Request not implemented",
                GlyphResponseStatus.NotImplemented);
            return;
        }

        synchronized (requestQueue) {
            // Tags grow by one per queued request and match write completions to requests.
            int tag = ++this.lastTag;
            this.requestQueue.add(new OutstandingRequest(request, requestPacket, tag));
            sendNextRequestIfReady();
        }
    }

    private void sendNextRequestIfReady() {
        synchronized (requestQueue) {
            // Only one request is in flight at a time; the next one is written only after a
            // response, timeout or write error clears the slot, and never after close().
            if (isOpen && this.outstandingRequest == null) {
                this.outstandingRequest = this.requestQueue.poll();
                if (this.outstandingRequest != null) {
                    writeOutstandingRequest(this.outstandingRequest);
                }
            }
        }
    }

    protected void writeOutstandingRequest(OutstandingRequest outstandingRequest) {
        byte[] packetBytes = outstandingRequest.packet.getAsByteBuffer().array();
        if (packetBytes.length > 0) {
            /**
             * The BleWriter is locked while the timer is restarted and the bytes are queued.
             */
            synchronized (bleWriter) {
                // Stopping first keeps one pending timer runnable per request, even on a retry.
                outstandingRequest.stopTimer();
                outstandingRequest.startTimer();
                // Any bytes left from a previous write are discarded before this packet is queued.
                bleWriter.discardCurrentBytes();
                Log.d(TAG, String.format("Started response timer for %s",
                    outstandingRequest.packet.toString()));
                bleWriter.queueBytesForWrite(packetBytes, outstandingRequest.tag);
            }
        } else {
            Log.w(TAG, String.format(
                "Packet %s byte buffer was empty",
                outstandingRequest.packet.toString()));
        }
    }

    protected void handleDataAvailable(byte[] data) {
        ResponsePacket responsePacket;
        try {
            responsePacket = responsePacketFactory.createResponsePacket(data);
        } catch (PacketFormatException ex) {
            Log.e(TAG, String.format("Error creating response packet: %s", ex.getMessage()));
            return;
        }

        if (responsePacket != null) {
            handleNewResponsePacketReceived(responsePacket);
        } else {
            Log.w(TAG, "Received bytes did not match any known response packet");
        }
    }

    protected void handleNewResponsePacketReceived(ResponsePacket responsePacket) {
        Log.d(TAG, String.format(
            "Received new ResponsePacket %s", responsePacket.toString()));

        boolean isExpectedResponse = false;
        synchronized (requestQueue) {
            // A response is accepted only if both its ID and type match the in-flight packet;
            // anything else is logged and dropped.
            if (outstandingRequest != null &&
                    (outstandingRequest.packet.getId() == responsePacket.getId()) &&
                    (outstandingRequest.packet.getType() == responsePacket.getType())) {
                Log.d(TAG, String.format("Received ResponsePacket for %s",
                    outstandingRequest.packet.toString()));
                outstandingRequest.stopTimer();
                outstandingRequest = null;
                isExpectedResponse = true;
            }
        }

        if (isExpectedResponse) {
            AbstractGlyphResponse response =
                glyphResponseFactory.createResponseFromPacket(responsePacket);
            if (response != null) {
                handleNewResponseReceived(response);
            } else {
                Log.w(TAG, String.format(
                    "Unable to create AbstractGlyphResponse from received %s",
                    responsePacket.toString()));
            }
            // The next request is sent after the response is delivered, so the upgrade manager's
            // new segment joins the queue first.
            sendNextRequestIfReady();
        } else {
            Log.w(TAG, String.format("Received unexpected ResponsePacket %s",
                responsePacket.toString()));
        }
    }

    protected void handleNewResponseReceived(AbstractGlyphResponse response) {
        boolean isHandled = false;
        synchronized (firmwareUpgradeManager) {
            isHandled = firmwareUpgradeManager.handleResponse(response);
        }

        // Responses the upgrade manager consumes never reach the Delegate.
        if (!isHandled && delegate != null) {
            delegate.onResponseReceived(response);
        }
    }

    public void notifyCharacteristicWriteComplete(UUID uuid, int status) {
        if (isOpen) {
            // requestQueue is locked before bleWriter, in the order the timer's retry takes them.
            synchronized (requestQueue) {
                synchronized (bleWriter) {
                    bleWriter.handleCharacteristicWriteComplete(uuid, status);
                }
            }
        }
    }

    public void notifyCharacteristicChanged(UUID uuid, byte[] value) {
        if (isOpen) {
            bleReader.handleNewCharacteristicValue(uuid, value);
        }
    }

    /**
     * Runs without the requestQueue lock, since the timer calls it after leaving that block.
     */
    protected void handleRequestTimeout(AbstractGlyphRequest request) {
        boolean isHandledByUpgrader = false;
        synchronized (firmwareUpgradeManager) {
            isHandledByUpgrader = firmwareUpgradeManager.handleRequestTimeout(request);
        }
        if (!isHandledByUpgrader) {
            sendRequestFailureCallback(
                request.getAct(),
                "No response received",
                GlyphResponseStatus.Timeout);
        }
    }

    private void sendRequestFailureCallback(int act, String message, GlyphResponseStatus status) {
        EmptyGlyphResponse emptyResponse = new EmptyGlyphResponse();
        emptyResponse.setAct(act);
        emptyResponse.setStatus(status);
        emptyResponse.setMessage(message);
        // Without a Delegate, failure responses are dropped.
        if (this.delegate != null) {
            this.delegate.onResponseReceived(emptyResponse);
        }
    }
}
