/*
 * Turns decoded response packets into the library's response model objects.
 * createResponseFromPacket switches on the packet's type number, casts the packet to the matching
 * subclass and calls a per-type builder. assignActAndStatus then copies the packet id into act
 * and, if the builder left the status null, derives one from the generic error code. Firmware
 * builders set a status for their own error codes first, so the generic mapping has to run after
 * them and must not overwrite them. A null packet or an unmatched type yields null.
 */
package com.dradelio.libglyph.comm.packet;

import com.dradelio.libglyph.comm.model.UpgradeFirmwareSegmentResponse;
import com.dradelio.libglyph.model.Version;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.ConnectionUpdateResponse;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.response.GetBuildInformationResponse;
import com.dradelio.libglyph.model.response.GetGlyphInfoResponse;
import com.dradelio.libglyph.model.response.GetProtocolVersionResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStartResponse;
import com.dradelio.libglyph.model.response.HeadTrackingStopResponse;
import com.dradelio.libglyph.model.response.SetGlyphNameResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareFinalizeResponse;
import com.dradelio.libglyph.model.response.UpgradeFirmwareStartResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

public class FrameServiceGlyphResponseFactory implements GlyphResponseFactory {

    @Override
    public AbstractGlyphResponse createResponseFromPacket(ResponsePacket responsePacket) {
        AbstractGlyphResponse response;

        if (responsePacket == null) {
            response = null;
        } else {
            // Each case uses a request class's TYPE constant, which matches its response class's
            // TYPE. The casts assume a packet reporting a type is an instance of that response
            // subclass; otherwise a ClassCastException is thrown.
            switch (responsePacket.getType()) {
                case ProtocolVersionRequestPacket.TYPE:
                    response = createProtocolVersionResponse((ProtocolVersionResponsePacket)responsePacket);
                    break;

                case SystemInformationRequestPacket.TYPE:
                    response = createGlyphInfoResponse((SystemInformationResponsePacket)responsePacket);
                    break;

                case ConnectionUpdateRequestPacket.TYPE:
                    response = createConnectionUpdateResponse();
                    break;

                case BuildInformationRequestPacket.TYPE:
                    response = createBuildInformationResponse((BuildInformationResponsePacket)responsePacket);
                    break;

                case SetNameRequestPacket.TYPE:
                    response = createSetNameResponse();
                    break;

                case BatteryLevelRequestPacket.TYPE:
                    response = createBatteryLevelResponse((BatteryLevelResponsePacket)responsePacket);
                    break;

                case FirmwareUpgradeFinalizeRequestPacket.TYPE:
                    response = createFinalizeResponse((FirmwareUpgradeFinalizeResponsePacket)responsePacket);
                    break;

                case FirmwareUpgradeSegmentRequestPacket.TYPE:
                    response = createSegmentResponse((FirmwareUpgradeSegmentResponsePacket)responsePacket);
                    break;

                case FirmwareUpgradeStartRequestPacket.TYPE:
                    response = createStartResponse((FirmwareUpgradeStartResponsePacket)responsePacket);
                    break;

                case HeadTrackingStartRequestPacket.TYPE:
                    response = createHeadTrackingStartResponse();
                    break;

                case HeadTrackingStopRequestPacket.TYPE:
                    response = createHeadTrackingStopResponse();
                    break;

                default:
                    response = null;
                    break;
            }

            // The default case yields null and skips status handling, so the caller gets null for
            // unsupported types.
            if (response != null) {
                assignActAndStatus(response, responsePacket);
            }
        }

        return response;
    }

    private void assignActAndStatus(AbstractGlyphResponse response, ResponsePacket responsePacket) {
        // act is set from the packet id for every non-null response, whatever its status.
        response.setAct(responsePacket.getId());

        if (response.getStatus() == null) {
            // Response status which is not explicitly set in the responsePacket creation function above is determined
            // by the responsePacket.error value
            switch (responsePacket.getError()) {
                case ResponsePacket.ERROR_NONE:
                    response.setStatus(GlyphResponseStatus.Success);
                    break;

                case ResponsePacket.ERROR_UNKNOWN_PACKET_TYPE:
                    response.setMessage("Unknown packet type");
                    response.setStatus(GlyphResponseStatus.NotImplemented);
                    break;

                case ResponsePacket.ERROR_INVALID_PACKET_LENGTH:
                    response.setMessage("Invalid request packet length");
                    response.setStatus(GlyphResponseStatus.Failure);
                    break;

                case ResponsePacket.ERROR_INVALID_FIELD_LENGTH:
                    response.setMessage("Invalid field length");
                    response.setStatus(GlyphResponseStatus.Failure);
                    break;

                // Any code not matched above becomes a generic Failure. For example, a segment
                // reply whose code matches none of that builder's cases gets GENERAL_ERROR there
                // and then Failure here, unless its code is one of the generic ones handled above.
                default:
                    response.setMessage("Unknown failure");
                    response.setStatus(GlyphResponseStatus.Failure);
                    break;
            }
        }
    }

    private AbstractGlyphResponse createProtocolVersionResponse(ProtocolVersionResponsePacket responsePacket) {
        GetProtocolVersionResponse response = new GetProtocolVersionResponse();
        response.setProtocolVersion(responsePacket.getVersion());
        return response;
    }

    private AbstractGlyphResponse createGlyphInfoResponse(SystemInformationResponsePacket responsePacket) {
        GetGlyphInfoResponse response = new GetGlyphInfoResponse();

        // Both versions come from the packet's nested Version type and are copied into the model
        // Version. The firmware copy includes a patch number; the hardware copy does not.
        SystemInformationResponsePacket.Version firmwareVersion = responsePacket.getFirmwareVersion();
        SystemInformationResponsePacket.Version hardwareVersion = responsePacket.getHardwareVersion();

        response.setSerialNumber(responsePacket.getSerialNumber());

        response.setFirmwareVersion(
                new Version(
                firmwareVersion.getMajor(),
                firmwareVersion.getMinor(),
                        firmwareVersion.getPatch(),
                        firmwareVersion.getDescription()));

        response.setHardwareVersion(
                new Version(
                        hardwareVersion.getMajor(),
                        hardwareVersion.getMinor(),
                        hardwareVersion.getDescription()));
        return response;
    }

    /**
     * Connection update and set-name replies carry nothing beyond act, message and status, all of
     * which are filled in later by assignActAndStatus.
     */
    private AbstractGlyphResponse createConnectionUpdateResponse() {
        return new ConnectionUpdateResponse();
    }

    private AbstractGlyphResponse createBuildInformationResponse(BuildInformationResponsePacket responsePacket) {
        GetBuildInformationResponse response = new GetBuildInformationResponse();
        response.setBuildInfo(responsePacket.getBuildInfo());
        return response;
    }

    private AbstractGlyphResponse createSetNameResponse() {
        return new SetGlyphNameResponse();
    }

    private AbstractGlyphResponse createBatteryLevelResponse(BatteryLevelResponsePacket responsePacket) {
        GetBatteryResponse response = new GetBatteryResponse();
        // The packet clamps the level to 0..100 in both of its constructors, so the percentage
        // stays in that range.
        response.setPercentage(responsePacket.getBatteryLevel());
        return response;
    }

    private AbstractGlyphResponse createFinalizeResponse(FirmwareUpgradeFinalizeResponsePacket responsePacket) {
        UpgradeFirmwareFinalizeResponse response = new UpgradeFirmwareFinalizeResponse();

        // Only the three finalize-specific codes set a status here. Success and generic codes fall
        // through with a null status, which assignActAndStatus then fills in.
        switch (responsePacket.getError()) {
            case FirmwareUpgradeFinalizeResponsePacket.ERROR_NO_UPGRADE_IN_PROGRESS:
                response.setMessage("Glyph reports no upgrade in progress");
                response.setStatus(GlyphResponseStatus.Failure);
                break;

            case FirmwareUpgradeFinalizeResponsePacket.ERROR_IMAGE_INVALID:
                response.setMessage("Glyph reports image invalid");
                response.setStatus(GlyphResponseStatus.Failure);
                break;

            case FirmwareUpgradeFinalizeResponsePacket.ERROR_UNSPECIFIED_FAILURE:
                response.setMessage("Glyph reports an unspecified failure to finalize upgrade");
                response.setStatus(GlyphResponseStatus.Failure);
                break;
        }

        return response;
    }

    private AbstractGlyphResponse createSegmentResponse(FirmwareUpgradeSegmentResponsePacket responsePacket) {
        UpgradeFirmwareSegmentResponse response = new UpgradeFirmwareSegmentResponse();

        switch (responsePacket.getError()) {
            // Success sets only the upgrade state; the status stays null so that
            // assignActAndStatus marks it Success.
            case ResponsePacket.ERROR_NONE:
                response.setUpgradeStatus(UpgradeFirmwareSegmentResponse.UpgradeStatus.NORMAL);
                break;

            case FirmwareUpgradeSegmentResponsePacket.ERROR_BUSY:
                response.setStatus(GlyphResponseStatus.Failure);
                response.setUpgradeStatus(UpgradeFirmwareSegmentResponse.UpgradeStatus.BUSY);
                break;

            case FirmwareUpgradeSegmentResponsePacket.ERROR_FIRMWARE_UPGRADE_NOT_STARTED:
                response.setStatus(GlyphResponseStatus.Failure);
                response.setUpgradeStatus(UpgradeFirmwareSegmentResponse.UpgradeStatus.UPGRADE_NOT_STARTED);
                break;

            // Any other code leaves the status null, so assignActAndStatus supplies the message
            // and status from the generic mapping.
            default:
                response.setUpgradeStatus(UpgradeFirmwareSegmentResponse.UpgradeStatus.GENERAL_ERROR);
                break;
        }

        return response;
    }

    private AbstractGlyphResponse createStartResponse(FirmwareUpgradeStartResponsePacket responsePacket) {
        UpgradeFirmwareStartResponse response = new UpgradeFirmwareStartResponse();

        // Battery too low gets the distinct LowBattery status rather than Failure. With no
        // matching code the status stays null and goes through the generic mapping.
        switch (responsePacket.getError()) {
            case FirmwareUpgradeStartResponsePacket.ERROR_BATTERY_TOO_LOW:
                response.setMessage("Glyph reports battery level too low");
                response.setStatus(GlyphResponseStatus.LowBattery);
                break;

            case FirmwareUpgradeStartResponsePacket.ERROR_FLASH_ERASE_FAILED:
                response.setMessage("Glyph reports Flash erase failed");
                response.setStatus(GlyphResponseStatus.Failure);
                break;
        }

        return response;
    }

    /**
     * Head tracking start and stop replies carry no data; their status comes only from the generic
     * error mapping.
     */
    private AbstractGlyphResponse createHeadTrackingStartResponse() {
        return new HeadTrackingStartResponse();
    }

    private AbstractGlyphResponse createHeadTrackingStopResponse() {
        return new HeadTrackingStopResponse();
    }
}
