/*
 * Turns a high-level request object into the wire-level request packet that matches its concrete
 * class. createFromRequest tests the request against each known request class in turn and hands it
 * to a private builder. Each builder copies the request's act value, used as the packet ID, and
 * any extra fields into a packet constructor. The packet constructors reject bad arguments with
 * IllegalArgumentException, and createFromRequest turns that into the checked
 * PacketFormatException that callers of the factory interface expect.
 */
package com.dradelio.libglyph.comm.packet;

import com.dradelio.libglyph.comm.model.UpgradeFirmwareSegmentRequest;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.request.ConnectionUpdateRequest;
import com.dradelio.libglyph.model.request.GetBatteryRequest;
import com.dradelio.libglyph.model.request.GetBuildInformationRequest;
import com.dradelio.libglyph.model.request.GetGlyphInfoRequest;
import com.dradelio.libglyph.model.request.GetProtocolVersionRequest;
import com.dradelio.libglyph.model.request.HeadTrackingStartRequest;
import com.dradelio.libglyph.model.request.HeadTrackingStopRequest;
import com.dradelio.libglyph.model.request.SetGlyphNameRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareFinalizeRequest;
import com.dradelio.libglyph.model.request.UpgradeFirmwareStartRequest;

/**
 * Holds no state, so a single instance can serve any number of requests.
 */
public class FrameServiceRequestPacketFactory implements RequestPacketFactory {
	@Override
	public RequestPacket createFromRequest(AbstractGlyphRequest req)
			throws PacketFormatException {
		// Stays null when the request matches none of the branches below, so an unsupported
		// request type yields a null packet rather than an exception.
		RequestPacket packet = null;
		try {
			// Each branch that needs request-specific fields casts to the matched class, and the
			// cast cannot fail because the instanceof test has just passed.
			if (req instanceof GetProtocolVersionRequest) {
				packet = getProtocolVersionRequest(req);
			} else if (req instanceof GetGlyphInfoRequest) {
				packet = getSystemInformationRequest(req);
			} else if (req instanceof SetGlyphNameRequest) {
				packet = getSetNameRequest((SetGlyphNameRequest)req);
			} else if (req instanceof GetBatteryRequest) {
				packet = getBatteryLevelRequest(req);
			} else if (req instanceof UpgradeFirmwareFinalizeRequest) {
				packet = getUpgradeFinalizeRequest(req);
			} else if (req instanceof UpgradeFirmwareSegmentRequest) {
				packet = getUpgradeSegmentRequest((UpgradeFirmwareSegmentRequest)req);
			} else if (req instanceof UpgradeFirmwareStartRequest) {
				packet = getUpgradeStartRequest(req);
			} else if (req instanceof HeadTrackingStartRequest) {
				packet = getHeadTrackingStartRequest((HeadTrackingStartRequest)req);
			} else if (req instanceof HeadTrackingStopRequest) {
				packet = getHeadTrackingStopRequest(req);
			} else if (req instanceof GetBuildInformationRequest) {
				packet = getBuildInformationRequest(req);
			} else if (req instanceof ConnectionUpdateRequest) {
				packet = getConnectionUpdateRequest((ConnectionUpdateRequest)req);
			} 
		} catch (IllegalArgumentException ex) {
			// Packet constructors signal invalid input, such as an ID outside 1 to 65535 in
			// RequestPacket, with IllegalArgumentException; only its message is carried over into
			// the checked exception.
			throw new PacketFormatException(ex.getMessage());
		}
		return packet;
	}
	
	private RequestPacket getProtocolVersionRequest(AbstractGlyphRequest req) {
		return new ProtocolVersionRequestPacket(req.getAct());
	}
	
	private RequestPacket getSystemInformationRequest(AbstractGlyphRequest req) {
		return new SystemInformationRequestPacket(req.getAct());
	}
	
	private RequestPacket getSetNameRequest(SetGlyphNameRequest req) {
		// SetNameRequestPacket throws on a null name, so null is replaced by an empty string here;
		// the request then encodes as all zero bytes instead of failing.
		String name = req.getName();
		if (name == null) {
			name = "";
		}
		return new SetNameRequestPacket(req.getAct(), name);
	}
	
	private RequestPacket getBatteryLevelRequest(AbstractGlyphRequest req) {
		return new BatteryLevelRequestPacket(req.getAct());
	}
	
	private RequestPacket getUpgradeFinalizeRequest(AbstractGlyphRequest req) {
		return new FirmwareUpgradeFinalizeRequestPacket(req.getAct());
	}
	
	private RequestPacket getUpgradeSegmentRequest(UpgradeFirmwareSegmentRequest req) {
		// Passes the offset and buffer straight through; this factory does no range or size checks
		// on them.
		return new FirmwareUpgradeSegmentRequestPacket(
				req.getAct(), req.getOffset(), req.getBuffer());
	}
	
	private RequestPacket getUpgradeStartRequest(AbstractGlyphRequest req) {
		return new FirmwareUpgradeStartRequestPacket(req.getAct());
	}
	
	private RequestPacket getHeadTrackingStartRequest(HeadTrackingStartRequest req) {
		// The requested frequency is passed unchecked; HeadTrackingStartRequestPacket clamps it to
		// 1 to 255.
		return new HeadTrackingStartRequestPacket(req.getAct(), req.getNotificationFrequency());
	}
	
	private RequestPacket getHeadTrackingStopRequest(AbstractGlyphRequest req) {
		return new HeadTrackingStopRequestPacket(req.getAct());
	}
	
	private RequestPacket getBuildInformationRequest(AbstractGlyphRequest req) {
		return new BuildInformationRequestPacket(req.getAct());
	}
	
	private RequestPacket getConnectionUpdateRequest(ConnectionUpdateRequest req) {
		// Passes the four connection parameters in this fixed order, which must match the
		// ConnectionUpdateRequestPacket constructor's parameter order.
		return new ConnectionUpdateRequestPacket(
				req.getAct(), req.getIntervalMin(), req.getIntervalMax(), req.getSlaveLatency(), req.getSupervisionTimeout());
	}
}
