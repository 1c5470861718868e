/*
 * Decodes a system-information response from raw bytes, or builds one from given values, and
 * exposes a serial number plus firmware and hardware versions. After the superclass constructor
 * runs, the raw constructor reads the inherited error and payload fields. On success it reads the
 * payload in a fixed order: ten serial bytes, then six 2-byte fields through
 * getRevisionPortionOfVersion, each call advancing the shared buffer position. On error every
 * field falls back to an empty default.
 */
package com.dradelio.libglyph.comm.packet;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SystemInformationResponsePacket extends ResponsePacket {

    /**
     * Immutable version holder used only by this packet. The no-argument form gives 0.0.0 with an
     * empty description, a null description becomes an empty string, and the three-argument form
     * fixes patch at 0.
     */
    public static class Version {
        private final int major;
        private final int minor;
        private final int patch;
        private final String description;

        public Version() {
            this.major = 0;
            this.minor = 0;
            this.patch = 0;
            this.description = "";
        }

        public Version(final int major, final int minor, final String description) {
            this(major, minor, 0, description);
        }

        public Version(final int major, final int minor, final int patch, final String description) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
            this.description = (description != null) ? description : "";
        }

        /**
         * Gets a human-readable description of this version.
         *
         * @return The human-readable description of this version.
         */
        public String getDescription() {
            return this.description;
        }

        /**
         * Gets the major version number.
         *
         * @return The major version number.
         */
        public int getMajor() {
            return this.major;
        }

        /**
         * Gets the minor version number.
         *
         * @return The minor version number.
         */
        public int getMinor() {
            return this.minor;
        }

        /**
         * Gets the patch version number.
         *
         * @return The patch version number.
         */
        public int getPatch() {
            return this.patch;
        }
    }

	/**
	 * Passed to both superclass constructors, so parsed and built packets share the same type.
	 */
	public final static int TYPE = 2;
	
	private final static int SERIAL_NUMBER_LENGTH = 10;
	private final static int FW_VERSION_LENGTH = 8;
	private final static int HW_VERSION_LENGTH = 4;
	private final static int REVISION_PORTION_LENGTH = 2;
	/**
	 * 10 + 8 + 4 = 22 bytes. The 8 firmware bytes hold four 2-byte fields and the 4 hardware bytes
	 * hold two, matching the six reads below.
	 */
	private final static int PAYLOAD_LENGTH = SERIAL_NUMBER_LENGTH + FW_VERSION_LENGTH + HW_VERSION_LENGTH;

	private final String serialNumber;
	private final Version firmwareVersion;
	private final Version hardwareVersion;
	
	public SystemInformationResponsePacket(byte[] raw) throws PacketFormatException {
		super(raw, TYPE);
		
		// Only a response without an error carries a payload to decode; otherwise the else branch
		// fills in defaults.
		if (error == ERROR_NONE) {
			// Exact match on capacity, so a 21- or 23-byte payload throws and the message reports
			// that capacity.
			if (payload.capacity() != PAYLOAD_LENGTH) {
				throw new PacketFormatException(String.format("version length %d is invalid", payload.capacity()));
			}

			((Buffer) payload).position(0);

			// All ten bytes are decoded without trimming, so any padding bytes stay in the serial
			// string.
			byte[] serialNumberBuf = new byte[SERIAL_NUMBER_LENGTH];
			payload.get(serialNumberBuf, 0, serialNumberBuf.length);
			
			// Stays empty if the charset lookup throws.
			String tempSerialNumber = "";
			try {
				tempSerialNumber = new String(serialNumberBuf, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				// TODO: better handling of this?
			}
			
			serialNumber = tempSerialNumber;

            // firmware version: major, minor and patch as unsigned 16-bit values
            int major = getRevisionPortionOfVersion(payload);
            int minor = getRevisionPortionOfVersion(payload);
            int patch = getRevisionPortionOfVersion(payload);
			// Read order fixes meaning: major, minor and patch come from payload bytes 10–15, and
			// the firmware description stays empty.
			firmwareVersion = new Version(major, minor, patch, "");

            // the fourth firmware field is skipped
            getRevisionPortionOfVersion(payload);

            // The skipped read above moves the position to byte 18, so these two reads take
            // hardware major and minor from bytes 18–21. The three-argument constructor sets patch
            // to 0.
            major = getRevisionPortionOfVersion(payload);
            minor = getRevisionPortionOfVersion(payload);
			hardwareVersion = new Version(major, minor, "");
		} else {
			serialNumber = "";
			firmwareVersion = new Version();
			hardwareVersion = new Version();
		}
	}
	
	/**
	 * Builds a packet with an empty payload. Serial and firmware are stored as passed, while
	 * hardware is rebuilt from major and minor alone, dropping patch and description; a null
	 * hardwareVersion throws NullPointerException.
	 */
	public SystemInformationResponsePacket(
			int id, 
			int error, 
			String serialNumber, 
			Version firmwareVersion, 
			Version hardwareVersion) {
		// Explicit data constructor.
		super(TYPE, id, error, new byte[]{});
		
		this.serialNumber = serialNumber;
		this.firmwareVersion = firmwareVersion;
		this.hardwareVersion = new Version(hardwareVersion.getMajor(), hardwareVersion.getMinor(), "");
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}
	public Version getFirmwareVersion() {
		return firmwareVersion;
	}
	public Version getHardwareVersion() {
		return hardwareVersion;
	}
	
	@Override
	public String toString() {
		// Shows only the id, not the decoded serial or versions.
		return String.format("SystemInformationResponsePacket (id %d)", id);
	}

    /**
     * Reads a little-endian 16-bit field as unsigned, so 0xFFFF gives 65535, not -1. Returns 0 when
     * fewer than 2 bytes remain.
     */
    private static int getRevisionPortionOfVersion(final ByteBuffer buffer) {
        int portion;
        if (buffer.remaining() >= REVISION_PORTION_LENGTH) {
            final short portionAsShort = buffer.getShort();
            portion = portionAsShort & 0xffff;
        } else {
            portion = 0;
        }
        return portion;
    }

}
