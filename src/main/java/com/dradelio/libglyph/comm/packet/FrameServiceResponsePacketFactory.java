package com.dradelio.libglyph.comm.packet;

/**
 * Decodes raw bytes into a typed response; returns null for null input, non-response bytes or an
 * unlisted type.
 */
public class FrameServiceResponsePacketFactory implements ResponsePacketFactory {
	@Override
	public ResponsePacket createResponsePacket(byte[] packetBytes)
			throws PacketFormatException {
		ResponsePacket packet = null;

		if (packetBytes != null &&
				ResponsePacket.isResponsePacket(packetBytes)) {
			// Parsed once without an expected type only to read the type field, then parsed again
			// by the concrete class.
			ResponsePacket testPacket = new ResponsePacket(packetBytes);
			// The type here already has the response flag bit stripped, so the cases match the
			// request type numbers.
			switch (testPacket.getType()) {
			case ProtocolVersionResponsePacket.TYPE:
				packet = new ProtocolVersionResponsePacket(packetBytes);
				break;
			case 2:
				packet = new SystemInformationResponsePacket(packetBytes);
				break;
			case SetNameResponsePacket.TYPE:
				packet = new SetNameResponsePacket(packetBytes);
				break;
			case 4:
				packet = new BatteryLevelResponsePacket(packetBytes);
				break;
			case 5:
				packet = new FirmwareUpgradeStartResponsePacket(packetBytes);
				break;
			case 6:
				packet = new FirmwareUpgradeSegmentResponsePacket(packetBytes);
				break;
			case 7:
				packet = new FirmwareUpgradeFinalizeResponsePacket(packetBytes);
				break;
			case HeadTrackingStartResponsePacket.TYPE:
				packet = new HeadTrackingStartResponsePacket(packetBytes);
				break;
			case HeadTrackingStopResponsePacket.TYPE:
				packet = new HeadTrackingStopResponsePacket(packetBytes);
				break;
			case 11:
				packet = new BuildInformationResponsePacket(packetBytes);
				break;
			case 12:
				packet = new ConnectionUpdateResponsePacket(packetBytes);
				break;
			}
		}
		
		return packet;
	}
	
}
