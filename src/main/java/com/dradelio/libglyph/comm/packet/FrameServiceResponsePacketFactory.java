/*
 * Builds a typed response packet from raw received bytes. It first checks that the bytes look like
 * a response, meaning they are 6 to 1024 bytes long with the response flag set. It then parses the
 * bytes once as a generic ResponsePacket just to read the type, and parses them again with the
 * subclass whose TYPE matches.
 */
package com.dradelio.libglyph.comm.packet;

public class FrameServiceResponsePacketFactory implements ResponsePacketFactory {
	@Override
	public ResponsePacket createResponsePacket(byte[] packetBytes)
			throws PacketFormatException {
		ResponsePacket packet = null;

		// The null check must come first because isResponsePacket throws IllegalArgumentException
		// on null; with it, null input simply returns null.
		if (packetBytes != null &&
				ResponsePacket.isResponsePacket(packetBytes)) {
			// Used only to read the type with the response flag already stripped; this parse
			// cannot fail on length because isResponsePacket has already checked the bounds.
			ResponsePacket testPacket = new ResponsePacket(packetBytes);
			// An unknown type falls through every case and leaves the packet null. Subclass
			// constructors may still throw PacketFormatException, for example on a bad payload
			// length.
			switch (testPacket.getType()) {
			case ProtocolVersionResponsePacket.TYPE:
				packet = new ProtocolVersionResponsePacket(packetBytes);
				break;
			case SystemInformationResponsePacket.TYPE:
				packet = new SystemInformationResponsePacket(packetBytes);
				break;
			case SetNameResponsePacket.TYPE:
				packet = new SetNameResponsePacket(packetBytes);
				break;
			case BatteryLevelResponsePacket.TYPE:
				packet = new BatteryLevelResponsePacket(packetBytes);
				break;
			case FirmwareUpgradeStartResponsePacket.TYPE:
				packet = new FirmwareUpgradeStartResponsePacket(packetBytes);
				break;
			case FirmwareUpgradeSegmentResponsePacket.TYPE:
				packet = new FirmwareUpgradeSegmentResponsePacket(packetBytes);
				break;
			case FirmwareUpgradeFinalizeResponsePacket.TYPE:
				packet = new FirmwareUpgradeFinalizeResponsePacket(packetBytes);
				break;
			case HeadTrackingStartResponsePacket.TYPE:
				packet = new HeadTrackingStartResponsePacket(packetBytes);
				break;
			case HeadTrackingStopResponsePacket.TYPE:
				packet = new HeadTrackingStopResponsePacket(packetBytes);
				break;
			case BuildInformationResponsePacket.TYPE:
				packet = new BuildInformationResponsePacket(packetBytes);
				break;
			case ConnectionUpdateResponsePacket.TYPE:
				packet = new ConnectionUpdateResponsePacket(packetBytes);
				break;
			}
		}
		
		return packet;
	}
	
}
