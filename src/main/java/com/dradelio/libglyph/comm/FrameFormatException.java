/*
 * A checked exception that carries only a message, with no cause.
 */
package com.dradelio.libglyph.comm;

public class FrameFormatException extends Exception {
    public FrameFormatException(String message) {
        super(message);
    }
}
