package com.dradelio.libglyph.comm.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dradelio.libglyph.model.request.GetGlyphStatusRequest;
import com.dradelio.libglyph.model.request.SetGlyphNameRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.GetBatteryResponse;
import com.dradelio.libglyph.model.type.GlyphResponseStatus;

import org.junit.Test;

import java.util.Arrays;

/** Requests as FrameServiceRequestPacketFactory puts them on the wire, responses as read back. */
public class PacketFactoryTest {

    @Test
    public void requestKeepsItsTypeIdAndValues() throws Exception {
        FrameServiceRequestPacketFactory factory = new FrameServiceRequestPacketFactory();
        SetGlyphNameRequest request = new SetGlyphNameRequest();
        request.setAct(0x0102);
        request.setName("Lab");

        // Four header bytes come first, then a 25-byte name field: up to 24 characters and a
        // closing zero, with any unused bytes left zero.
        byte[] expected = new byte[4 + 25];
        // The bytes are type 3, flag byte 0, then id 0x0102 with its low byte first (2, 1), then
        // the name.
        System.arraycopy(new byte[] {3, 0, 2, 1, 'L', 'a', 'b'}, 0, expected, 0, 7);
        assertArrayEquals(expected, factory.createFromRequest(request).getAsByteBuffer().array());

        // A long name is cut to 24 bytes and still ends in a zero.
        request.setName("abcdefghijklmnopqrstuvwxyz");
        byte[] bytes = factory.createFromRequest(request).getAsByteBuffer().array();
        assertEquals("abcdefghijklmnopqrstuvwx", new String(bytes, 4, 24, "US-ASCII"));
        // Byte 28 is the last byte of the name field (4 + 24), so it keeps the zero even when the
        // name is too long.
        assertEquals(0, bytes[28]);

        // A request type without a packet gives none; an id out of range is a format error.
        assertNull(factory.createFromRequest(new GetGlyphStatusRequest()));
        request.setAct(0);
        try {
            factory.createFromRequest(request);
            fail("id 0 is kept for notifications");
        } catch (PacketFormatException expectedError) {
        }
    }

    @Test
    public void responseKeepsItsTypeIdAndValues() throws Exception {
        FrameServiceResponsePacketFactory packets = new FrameServiceResponsePacketFactory();
        FrameServiceGlyphResponseFactory responses = new FrameServiceGlyphResponseFactory();

        // The bytes are type 4, response flag 0x80, id bytes 0x2A and 0x01 giving 0x012A, status
        // bytes 0 and 0, then one payload byte, 57.
        ResponsePacket packet = packets.createResponsePacket(new byte[] {4, (byte) 0x80, 0x2A, 1, 0, 0, 57});
        assertEquals(BatteryLevelResponsePacket.TYPE, packet.getType());
        assertEquals(0x012A, packet.getId());
        GetBatteryResponse battery = (GetBatteryResponse) responses.createResponseFromPacket(packet);
        assertEquals(0x012A, battery.getAct());
        assertEquals(GlyphResponseStatus.Success, battery.getStatus());
        assertEquals(57, battery.getPercentage());

        // A device error code becomes the status, with its message.
        AbstractGlyphResponse refused = responses.createResponseFromPacket(
                packets.createResponsePacket(new byte[] {4, (byte) 0x80, 0x2A, 1, 1, 0}));
        // Status bytes 1, 0 map to NotImplemented; no battery byte follows, and that raises no
        // error here.
        assertEquals(GlyphResponseStatus.NotImplemented, refused.getStatus());
        assertEquals("Unknown packet type", refused.getMessage());

        // Bytes without the response flag are not a response; a wrong payload length is an error.
        assertNull(packets.createResponsePacket(new byte[] {4, 0, 0x2A, 1, 0, 0, 57}));
        try {
            // Seven bytes parse; this eighth byte makes the payload two bytes long.
            packets.createResponsePacket(new byte[] {4, (byte) 0x80, 0x2A, 1, 0, 0, 57, 0});
            fail("a battery level is one byte");
        } catch (PacketFormatException expected) {
        }
    }
}
