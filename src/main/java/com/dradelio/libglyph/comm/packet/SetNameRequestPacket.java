/*
 * Request that sets the device name. The name is encoded as UTF-8, cut to at most 24 bytes, and
 * written as a fixed 25-byte payload padded with zero bytes. getName returns the stored bytes
 * decoded as US-ASCII, so it reflects what is actually sent.
 */
package com.dradelio.libglyph.comm.packet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SetNameRequestPacket extends RequestPacket {
	public static final int TYPE = 0x03;
	public static final int NAME_MAX_LENGTH = 24;
	
	private final byte[] nameBuf;
	private final String name;
	
	public SetNameRequestPacket(int id, String name) {
		super(TYPE, id);
		
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null");
		}
		
		byte[] tempNameBuf;
		try {
			// UTF-8 is a charset every Java runtime must support, so the empty-array fallback is
			// not expected to run.
			tempNameBuf = name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			tempNameBuf = new byte[0];
		}
		
		// The cut counts bytes, not characters; for example, a 30-byte UTF-8 name keeps only its
		// first 24 bytes.
		nameBuf = new byte[Math.min(tempNameBuf.length, NAME_MAX_LENGTH)];
		System.arraycopy(tempNameBuf, 0, nameBuf, 0, nameBuf.length);
		
		String str;
		try {
			// Decodes the truncated bytes rather than returning the input string, so a
			// 30-character ASCII name reads back as its first 24 characters.
			str = new String(nameBuf, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			str = name;
		}
		
		this.name = str;
	}

	@Override
	protected int getPayloadSize() {
		//size of name, NULL-padded to 24 characters, plus 1 for NULL
		return NAME_MAX_LENGTH + 1;
	}

	@Override
	protected void putPayloadIntoBuffer(ByteBuffer buffer) {
		buffer.put(nameBuf);
		// The payload is 25 bytes and nameBuf holds at most 24, so at least one zero byte always
		// follows the name; for example, "Glyph" is 5 bytes followed by 20 zeros.
		int remainingSize = getPayloadSize() - nameBuf.length;
		for (int i = 0; i < remainingSize; i++) {
			buffer.put((byte)0);
		}
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return String.format("SetNameRequestPacket (id %d)", id);
	}
}
