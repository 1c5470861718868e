package com.dradelio.libglyph.comm;

import java.io.ByteArrayOutputStream;

/**
 * Wraps packets into frames and unwraps them again, using SLIP (RFC 1055) byte stuffing.
 *
 * A frame is the packet between two END bytes. Inside it, an END byte is sent as ESC ESC_END and
 * an ESC byte as ESC ESC_ESC, so END only ever marks a frame boundary. The leading END closes any
 * partial frame the receiver may still hold (for example after a write was discarded half way),
 * and empty frames are ignored.
 *
 * One processor keeps the decoding state of one stream, so each direction needs its own.
 */
public class FrameProcessor {

    /// The most packet bytes one frame can hold.
    public static final int MAX_FRAME_SIZE = 1024;

    /// Marks the start and the end of a frame.
    private static final byte END = (byte) 0xC0;
    /// Starts an escape sequence.
    private static final byte ESC = (byte) 0xDB;
    /// Follows ESC to stand for an END byte of the packet.
    private static final byte ESC_END = (byte) 0xDC;
    /// Follows ESC to stand for an ESC byte of the packet.
    private static final byte ESC_ESC = (byte) 0xDD;

    private enum DecodeState {
        /// Adding bytes to the current frame.
        COLLECTING,
        /// The previous byte was ESC.
        ESCAPING,
        /// After an error, dropping bytes until the next END.
        DISCARDING
    }

    /// The packet bytes of the frame being decoded.
    private final byte[] buffer;
    /// How many bytes of the buffer are used.
    private int length;
    /// Where the decoder stands in the current frame.
    private DecodeState state;

    /**
     * The processor keeps mutable state without locking, so one thread at a time should feed
     * decode.
     */
    public FrameProcessor() {
        super();

        // This is the same limit encode checks, so any packet that encode accepts fits here after
        // decoding.
        this.buffer = new byte[MAX_FRAME_SIZE];
        this.length = 0;
        this.state = DecodeState.COLLECTING;
    }

    /**
     * Wraps one packet into a frame.
     *
     * @param packet  The packet bytes, at most {@link #MAX_FRAME_SIZE}.
     * @return  The frame, ready to be written.
     * @throws FrameFormatException  If the packet does not fit in a frame.
     */
    public byte[] encode(byte[] packet) throws FrameFormatException {
        // The limit counts packet bytes, not frame bytes: a 1024-byte packet of END bytes becomes
        // a 2 * 1024 + 2 = 2050 byte frame.
        if (packet.length > MAX_FRAME_SIZE) {
            throw new FrameFormatException(String.format(
                    "packet length of %d is over the %d byte frame limit",
                    packet.length, MAX_FRAME_SIZE));
        }

        // At worst every byte is escaped, plus the two END bytes.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(2 * packet.length + 2);
        // The leading END makes the receiver drop any partial frame it still holds.
        frame.write(END);
        for (byte value : packet) {
            if (value == END) {
                frame.write(ESC);
                frame.write(ESC_END);
            } else if (value == ESC) {
                frame.write(ESC);
                frame.write(ESC_ESC);
            } else {
                frame.write(value);
            }
        }
        frame.write(END);

        return frame.toByteArray();
    }

    /**
     * Takes the next byte of the stream.
     *
     * @param value  The byte received.
     * @return  The packet when this byte completes a frame, else null.
     * @throws FrameFormatException  On a bad escape sequence or a frame over
     *                               {@link #MAX_FRAME_SIZE}; the bytes up to the next END are
     *                               then dropped and decoding starts over with the frame after.
     */
    public byte[] decode(byte value) throws FrameFormatException {
        byte[] packet = null;

        switch (this.state) {
            case DISCARDING:
                if (value == END) {
                    // The END that ends the discard also opens the next frame.
                    this.reset();
                }
                break;

            case ESCAPING:
                if (value == ESC_END) {
                    this.state = DecodeState.COLLECTING;
                    // append can still throw when the frame is full; it then switches to
                    // DISCARDING itself.
                    this.append(END);
                } else if (value == ESC_ESC) {
                    this.state = DecodeState.COLLECTING;
                    this.append(ESC);
                } else {
                    // An END here still closes the frame, so the next one starts right away.
                    if (value == END) {
                        this.reset();
                    } else {
                        this.discard();
                    }
                    // The state is set before the throw, so the caller can catch the exception and
                    // keep feeding bytes.
                    throw new FrameFormatException(String.format(
                            "invalid escape sequence 0x%02X 0x%02X", ESC & 0xFF, value & 0xFF));
                }
                break;

            case COLLECTING:
            default:
                if (value == END) {
                    // Back to back END bytes make an empty frame, which is skipped.
                    if (this.length > 0) {
                        // The packet is copied out because buffer is reused for the next frame.
                        packet = new byte[this.length];
                        System.arraycopy(this.buffer, 0, packet, 0, this.length);
                    }
                    this.reset();
                } else if (value == ESC) {
                    this.state = DecodeState.ESCAPING;
                } else {
                    this.append(value);
                }
                break;
        }

        return packet;
    }

    /**
     * Adds one packet byte to the current frame.
     */
    private void append(byte value) throws FrameFormatException {
        // The check comes before the write: with length 1023 the byte is stored and length becomes
        // 1024; the next byte throws.
        if (this.length >= MAX_FRAME_SIZE) {
            this.discard();
            throw new FrameFormatException(String.format(
                    "frame is over the %d byte limit", MAX_FRAME_SIZE));
        }

        this.buffer[this.length++] = value;
    }

    /**
     * Starts a new, empty frame.
     */
    private void reset() {
        this.length = 0;
        this.state = DecodeState.COLLECTING;
    }

    /**
     * Drops the current frame and the bytes up to the next END.
     */
    private void discard() {
        this.length = 0;
        this.state = DecodeState.DISCARDING;
    }
}
