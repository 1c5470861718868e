/*
 * Checks the Glyph frame link end to end under Robolectric. BleFrameWriter frames each request,
 * BleChunkedWriter splits it into characteristic writes, and BleFrameReader rebuilds packets from
 * notifications. The tests also cover FrameBleLink's request timeouts and firmware upload. A
 * Characteristic output stream collects one chunk per flush, and each test acknowledges writes
 * itself by calling the write-complete methods. Readers, writers and the link report into the
 * shared packets, errors and completions lists, which start empty in each test because JUnit makes
 * a new instance for each test method.
 */
package com.dradelio.libglyph.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Looper;

import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.notification.UpgradeFirmwareNotification;
import com.dradelio.libglyph.model.request.GetBatteryRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStartRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;
import com.dradelio.libglyph.model.type.UpgradeFirmwareStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The frame link as GlyphBridgeFactory joins it: BleFrameWriter over BleChunkedWriter towards the
 * device, BleFrameReader from it.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    /**
     * TO_DEVICE is the characteristic written towards the device and FROM_DEVICE the one whose
     * notifications are read; a reader ignores values tagged with the other.
     */
    private static final UUID TO_DEVICE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    private static final UUID FROM_DEVICE = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    /**
     * END closes a frame and ESC opens an escape pair, so either byte inside a packet must be
     * escaped.
     */
    private static final byte END = (byte) 0xC0;
    private static final byte ESC = (byte) 0xDB;

    /**
     * These are filled by the reader and writer callbacks built in the helpers below.
     */
    private final List<byte[]> packets = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private final List<String> completions = new ArrayList<>();

    @Test
    public void batteryRequestAndResponseCrossTheFramedLink() throws Exception {
        Characteristic characteristic = new Characteristic();
        // The link is built as the factory joins it.
        FrameBleLink link = new FrameBleLink(new BleFrameReader(FROM_DEVICE),
                new BleFrameWriter(new BleChunkedWriter(characteristic, TO_DEVICE)));
        List<AbstractGlyphResponse> responses = new ArrayList<>();
        link.setDelegate(delegate(responses, new ArrayList<AbstractGlyphNotification>()));

        GetBatteryRequest request = new GetBatteryRequest();
        // The act id is written low byte first, so 0xDBC0 puts 0xC0 (END) and then 0xDB (ESC) in
        // the packet.
        request.setAct(0xDBC0); // both id bytes are frame markers and must be escaped
        link.sendRequest(request);
        // One success acknowledgement lets the link finish its write; every chunk flushed so far
        // is then read on the device side.
        link.notifyCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_SUCCESS);

        // What the device reads is the battery request with its id.
        BleFrameReader device = reader(TO_DEVICE);
        // Here the reader is keyed to TO_DEVICE, the characteristic the link writes.
        for (byte[] chunk : characteristic.chunks) {
            device.handleNewCharacteristicValue(TO_DEVICE, chunk);
        }
        assertEquals(1, packets.size());
        // The expected packet is type 4, a zero byte, then the act id low byte first, with both
        // markers unescaped again.
        assertArrayEquals(new byte[] {4, 0, END, ESC}, packets.get(0));

        // The device answers 57 %, its frame split over two notifications.
        byte[] answer = new FrameProcessor().encode(new byte[] {4, (byte) 0x80, END, ESC, 0, 0, 57});
        // The answer has type 4, 0x80 in the second byte, the same act id and, last, 57, which the
        // response reports as its percentage. Its two markers add escape bytes, so the first 5
        // encoded bytes cannot hold the frame and no response comes out yet.
        link.notifyCharacteristicChanged(FROM_DEVICE, Arrays.copyOfRange(answer, 0, 5));
        assertTrue(responses.isEmpty());
        // The rest completes the frame, and exactly one response comes out.
        link.notifyCharacteristicChanged(FROM_DEVICE, Arrays.copyOfRange(answer, 5, answer.length));

        assertEquals(1, responses.size());
        GetBatteryResponse response = (GetBatteryResponse) responses.get(0);
        assertEquals(0xDBC0, response.getAct());
        assertEquals(GlyphResponseStatus.Success, response.getStatus());
        assertEquals(57, response.getPercentage());
    }

    @Test
    public void aWriteStalledPastItsTimeoutFailsWithoutLosingTheNextRequest() throws Exception {
        Characteristic characteristic = new Characteristic();
        FrameBleLink link = new FrameBleLink(new BleFrameReader(FROM_DEVICE),
                new BleFrameWriter(new BleChunkedWriter(characteristic, TO_DEVICE)));
        List<AbstractGlyphResponse> responses = new ArrayList<>();
        link.setDelegate(delegate(responses, new ArrayList<AbstractGlyphNotification>()));
        GetBatteryRequest first = new GetBatteryRequest();
        // Distinct act ids let each response be matched to its request.
        first.setAct(1);
        GetBatteryRequest second = new GetBatteryRequest();
        second.setAct(2);
        link.sendRequest(first);
        link.sendRequest(second);

        // The first request's write is never acknowledged: it is written again, then times out,
        // and the second request is written behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Over 2000 ms of main-looper time no write is acknowledged; the first request is written
        // again and then answered with a Timeout response carrying act id 1.
        assertEquals(1, responses.size());
        assertEquals(1, responses.get(0).getAct());
        assertEquals(GlyphResponseStatus.Timeout, responses.get(0).getStatus());

        // The stalled chunk fails, then the first request's second copy fails; the second request
        // is still written and its answer delivered.
        link.notifyCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_FAILURE);
        // Acknowledgements come in write order: failure for the stalled chunk, failure for the
        // copy written again, then success for the second request's write.
        link.notifyCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_FAILURE);
        link.notifyCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_SUCCESS);
        // An answer with act id 2 (bytes 2, 0) and 80 as its last byte reaches the delegate as the
        // second response.
        link.notifyCharacteristicChanged(FROM_DEVICE,
                new FrameProcessor().encode(new byte[] {4, (byte) 0x80, 2, 0, 0, 0, 80}));
        assertEquals(2, responses.size());
        assertEquals(2, responses.get(1).getAct());
        assertEquals(80, ((GetBatteryResponse) responses.get(1)).getPercentage());
    }

    @Test
    public void aFirmwareImageIsSentWholeToTheEndOfItsStream() throws Exception {
        final List<byte[]> written = new ArrayList<>();
        // This writer neither frames nor chunks: each queued array is recorded whole and
        // acknowledgements are ignored, so the link's own order of writes can be seen.
        FrameBleLink link = new FrameBleLink(new BleFrameReader(FROM_DEVICE), new BleWriter() {
            @Override
            public void setCallback(BleWriter.Callback callback) {
            }

            @Override
            public void queueBytesForWrite(byte[] bytes, int tag) {
                written.add(bytes);
            }

            @Override
            public void discardCurrentBytes() {
            }

            @Override
            public void handleCharacteristicWriteComplete(UUID uuid, int status) {
            }
        });
        List<AbstractGlyphNotification> notifications = new ArrayList<>();
        link.setDelegate(delegate(new ArrayList<AbstractGlyphResponse>(), notifications));

        // A 16 MiB image read in two parts: a stream that says nothing is available at the end of
        // the first part, and more segments than packet ids.
        UpgradeFirmwareStartRequest start = new UpgradeFirmwareStartRequest();
        start.setAct(1);
        // The image is 256 + 0xFFFF × 256 = 0x10000 × 256 = 16,777,216 bytes; where the two parts
        // meet, the stream reports nothing available, yet the upload must go on.
        start.setInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[256]),
                new ByteArrayInputStream(new byte[0xFFFF * 256])));
        // The start request is the first entry in written.
        link.sendRequest(start);
        // A type 5 answer with 0x80 and act id 1 acknowledges the start, which lets the first
        // segment be written.
        link.handleDataAvailable(new byte[] {5, (byte) 0x80, 1, 0, 0, 0});

        // Each segment is acknowledged by its id until no further one is written.
        int segments = 0;
        // segments counts the acknowledged segments and written holds the start request plus each
        // segment, so the loop goes on only while exactly one new segment follows them, and it
        // ends when an acknowledgement brings none.
        while (written.size() == segments + 2) {
            byte[] segment = written.get(segments + 1);
            // The id sits in bytes 2 and 3, low byte first, and runs from 1 to 0xFFFF before
            // wrapping: the segment at index 0xFFFF gets 0xFFFF % 0xFFFF + 1 = 1.
            assertEquals(segments % 0xFFFF + 1, (segment[2] & 0xFF) | (segment[3] & 0xFF) << 8);
            segments++;
            // The acknowledgement is type 6 with 0x80 and echoes the segment's id bytes.
            link.handleDataAvailable(new byte[] {6, (byte) 0x80, segment[2], segment[3], 0, 0});
        }
        // 0x10000 segments for 0x10000 × 256 bytes means 256 bytes per segment on average.
        assertEquals(0x10000, segments);
        UpgradeFirmwareNotification last =
                (UpgradeFirmwareNotification) notifications.get(notifications.size() - 1);
        // The last notification reports completion and the full byte count.
        assertEquals(UpgradeFirmwareStatus.Completed, last.getStatus());
        assertEquals(0x10000 * 256, last.getBytes());
    }

    @Test
    public void aFailedCharacteristicWriteIsNotSentWithTheNextItem() throws Exception {
        // A shadow GATT on a remote device gives a BluetoothGatt whose writes reach the callback
        // set below.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(TO_DEVICE,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The characteristic is placed in a primary service before it is written.
        new BluetoothGattService(FROM_DEVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                .addCharacteristic(characteristic);
        final List<byte[]> sent = new ArrayList<>();
        // Each write the shadow carries out records the characteristic's value at that moment.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                    BluetoothGattCharacteristic written, int status) {
                sent.add(written.getValue());
            }
        });
        // This writer goes through a characteristic output stream on the shadow GATT, not through
        // the test's Characteristic.
        BleChunkedWriter writer = new BleChunkedWriter(
                new BleCharacteristicOutputStream(gatt, characteristic), TO_DEVICE);
        writer.setCallback(recordCompletions());

        // The first item's write cannot start; the next item goes out alone, within 20 bytes.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        // The shadow refuses to start the write of this item, so tag 1 completes with an
        // IOException.
        writer.queueBytesForWrite(new byte[] {1, 2, 3, 4}, 1);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        byte[] next = new byte[20];
        Arrays.fill(next, (byte) 9);
        // Twenty bytes fill exactly one chunk.
        writer.queueBytesForWrite(next, 2);
        // One acknowledgement completes the 20-byte item with tag 2.
        writer.handleCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_SUCCESS);

        // Only the 20 bytes of 9 went out; none of the failed item's 4 bytes were sent with them.
        assertEquals(1, sent.size());
        assertArrayEquals(next, sent.get(0));
        assertEquals(Arrays.asList("1 IOException", "2"), completions);
    }

    @Test
    public void framesComeOutWholeWhenChunkedSplitOrShared() throws Exception {
        byte[] packet = new byte[45];
        for (int i = 0; i < packet.length; i++) {
            // i = 2 gives 0xC0 and i = 29 gives 0xDB, so the packet holds one END and one ESC to
            // escape.
            packet[i] = (byte) (0xBE + i); // runs through END (0xC0) and ESC (0xDB)
        }

        // Written in characteristic-sized chunks, completed once with its tag.
        List<byte[]> chunks = writeFramed(packet, 7);
        // 45 bytes plus two escape bytes plus frame markers exceed 40 bytes, so 20-byte chunks
        // give 3.
        assertEquals(3, chunks.size());
        for (byte[] chunk : chunks) {
            assertTrue(chunk.length <= 20);
        }
        // Tag 7 comes back once for the whole packet, not once per chunk.
        assertEquals(Arrays.asList("7"), completions);

        // Each chunk is one notification; the packet comes out once, whole.
        BleFrameReader reader = reader(FROM_DEVICE);
        // The same chunks arrive as notifications on FROM_DEVICE.
        for (byte[] chunk : chunks) {
            reader.handleNewCharacteristicValue(FROM_DEVICE, chunk);
        }
        // A frame spread over notifications comes out as one packet.
        assertEquals(1, packets.size());
        assertArrayEquals(packet, packets.get(0));

        // Two frames in one notification give two packets in order; other characteristics are
        // not read.
        byte[] first = new FrameProcessor().encode(new byte[] {1, 2});
        // The second frame carries END as data, escaped on encoding and restored on decoding.
        byte[] second = new FrameProcessor().encode(new byte[] {3, END});
        // Tagged with TO_DEVICE, this value is ignored by a reader keyed to FROM_DEVICE.
        reader.handleNewCharacteristicValue(TO_DEVICE, first);
        reader.handleNewCharacteristicValue(FROM_DEVICE, concat(first, second));
        // Both frames in the one notification decode, in order.
        assertEquals(3, packets.size());
        assertArrayEquals(new byte[] {1, 2}, packets.get(1));
        assertArrayEquals(new byte[] {3, END}, packets.get(2));
        // None of this raised a reader error.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badFramesAreReportedAndTheNextFrameStillDecodes() throws Exception {
        BleFrameReader reader = reader(FROM_DEVICE);
        // Decoding resumes after bad frames: ESC then 5 is no valid escape, so that frame is
        // reported and dropped up to its END, and good still gives {9, 8}; ESC then END is also
        // reported, yet the END closes the frame, so {6, 7} decodes.
        byte[] good = new FrameProcessor().encode(new byte[] {9, 8});

        // A bad escape drops its frame up to the next END.
        reader.handleNewCharacteristicValue(FROM_DEVICE,
                concat(new byte[] {END, 1, ESC, 5, 2, END}, good));
        // ESC then END: the END still closes the frame, so the bytes after it are the next frame.
        reader.handleNewCharacteristicValue(FROM_DEVICE, new byte[] {END, 1, ESC, END, 6, 7, END});
        // A frame over 1024 bytes is dropped; one of exactly 1024 bytes passes.
        byte[] overLong = new byte[1025];
        // 1025 raw bytes between markers exceed the 1024-byte limit and are reported; the
        // 1024-byte copy, encoded properly, passes.
        Arrays.fill(overLong, (byte) 0x11);
        byte[] full = Arrays.copyOf(overLong, 1024);
        reader.handleNewCharacteristicValue(FROM_DEVICE,
                concat(concat(new byte[] {END}, overLong), new byte[] {END}));
        reader.handleNewCharacteristicValue(FROM_DEVICE, new FrameProcessor().encode(full));

        // Three errors, one per bad frame, all of them FrameFormatException.
        assertEquals(3, errors.size());
        for (Exception error : errors) {
            assertTrue(error instanceof FrameFormatException);
        }
        // The good packets come out in order despite the errors between them.
        assertEquals(3, packets.size());
        assertArrayEquals(new byte[] {9, 8}, packets.get(0));
        assertArrayEquals(new byte[] {6, 7}, packets.get(1));
        assertArrayEquals(full, packets.get(2));

        // The writer reports a packet too long for a frame with its tag and writes nothing.
        assertTrue(writeFramed(overLong, 9).isEmpty());
        // The writer refuses the 1025-byte packet before writing anything: no chunks, and a
        // FrameFormatException completion with tag 9.
        assertEquals(Arrays.asList("9 FrameFormatException"), completions);
    }

    /** Writes a packet as the link does, acknowledging each chunk, and returns the chunks. */
    private List<byte[]> writeFramed(byte[] packet, int tag) {
        // A new Characteristic on each call means the returned chunks belong to this packet only.
        Characteristic characteristic = new Characteristic();
        BleWriter writer = new BleFrameWriter(new BleChunkedWriter(characteristic, TO_DEVICE));
        writer.setCallback(recordCompletions());
        writer.queueBytesForWrite(packet, tag);
        // The bound is read again on each pass: an acknowledgement may flush another chunk and
        // extend the loop, which ends once an acknowledgement brings no new chunk.
        for (int acked = 0; acked < characteristic.chunks.size(); acked++) {
            writer.handleCharacteristicWriteComplete(TO_DEVICE, BluetoothGatt.GATT_SUCCESS);
        }
        return characteristic.chunks;
    }

    private BleWriter.Callback recordCompletions() {
        return new BleWriter.Callback() {
            @Override
            public void onWriteCompleted(int tag, Exception error) {
                // A success records the bare tag, a failure the tag and the exception's simple
                // class name, as in "9 FrameFormatException".
                completions.add(error == null ? "" + tag : tag + " " + error.getClass().getSimpleName());
            }
        };
    }

    private static FrameBleLink.Delegate delegate(final List<AbstractGlyphResponse> responses,
            final List<AbstractGlyphNotification> notifications) {
        // Responses and notifications are kept in arrival order.
        return new FrameBleLink.Delegate() {
            @Override
            public void onResponseReceived(AbstractGlyphResponse response) {
                responses.add(response);
            }

            @Override
            public void onNotificationReceived(AbstractGlyphNotification notification) {
                notifications.add(notification);
            }
        };
    }

    private BleFrameReader reader(UUID uuid) {
        BleFrameReader reader = new BleFrameReader(uuid);
        // Readers made in the same test share packets and errors, so counts add up across them.
        reader.setCallback(new BleReader.Callback() {
            @Override
            public void onBytesAvailable(byte[] bytes) {
                packets.add(bytes);
            }

            @Override
            public void onError(Exception exception) {
                errors.add(exception);
            }
        });
        return reader;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros to the combined length, then b fills the tail.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** The device's write characteristic: each flush is one characteristic write. */
    private static class Characteristic extends OutputStream {
        final List<byte[]> chunks = new ArrayList<>();
        /**
         * Written bytes collect here until the next flush.
         */
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        @Override
        public void write(int value) {
            pending.write(value);
        }

        @Override
        public void flush() {
            // Each flush turns the bytes written since the last flush into one chunk; a flush with
            // nothing pending adds an empty chunk.
            chunks.add(pending.toByteArray());
            pending.reset();
        }
    }
}
