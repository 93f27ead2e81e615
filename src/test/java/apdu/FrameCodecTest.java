/*
 * Checks the frame codec through Connection over in-memory streams. sent writes one packet and
 * returns its bytes, and received parses a frame back. The tests compare exact bytes and JSON
 * content, and they check the failures for frames that are short or cut.
 */
package apdu;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import app.comm.Connection;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class FrameCodecTest {

    private static byte[] sent(Packet packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sending needs only the output side, so the input stream is null here; received does the
        // reverse.
        Connection.wrapStreams(null, new DataOutputStream(out)).send(packet);
        return out.toByteArray();
    }

    private static Packet received(byte[] frame) throws IOException {
        return Connection.wrapStreams(new DataInputStream(new ByteArrayInputStream(frame)), null).receive();
    }

    @Test
    public void sentFrameHasLittleEndianLengthAndXorChecksum() throws IOException {
        // the reader's own reset frame
        assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 2, 0, (byte) 0x91, 0, (byte) 0x91},
                sent(new Packet().setCommand((byte) 0x91)));

        byte[] payload = new byte[300];
        payload[0] = 0x0F;
        payload[299] = (byte) 0xF0;
        byte[] frame = sent(new Packet().setCommand((byte) 0x12).setStatus((byte) 3).setPayload(payload));
        // 2 marker bytes + 2 length bytes + a 302-byte body (command, status and 300 payload
        // bytes) + 1 checksum byte = 307. 302 is 0x012E, so the length bytes are 0x2E and then
        // 0x01.
        assertEquals(307, frame.length);
        assertEquals(302 & 0xFF, frame[2] & 0xFF);
        assertEquals(302 >> 8, frame[3]);
        // The zero payload bytes drop out of the XOR, which leaves the command, the status and the
        // two set bytes.
        assertEquals((byte) (0x12 ^ 3 ^ 0x0F ^ 0xF0), frame[306]);

        Packet back = received(frame);
        assertTrue(back.isBinary());
        assertEquals(0x12, back.getCommand());
        assertEquals(3, back.getStatus());
        assertArrayEquals(payload, back.getPayload());
        // Encoding the parsed packet again must give the identical frame.
        assertArrayEquals(frame, back.toBytes());
    }

    @Test
    public void jsonCommandArrivesAsJsonPacket() throws IOException {
        JSONArray services = new JSONArray();
        services.add(new JSONObject().fluentPut("IP", "127.0.0.1").fluentPut("PORT", 6000).fluentPut("MANAGE_PORT", 6001));
        JsonPacket reply = new JsonPacket().setCode(0).putValue("SERVICES", services).putValue("NOTE", "中文 \"q\"")
                .putValue("BUSINESS_DATA", Collections.singletonMap("K", 1));

        // A frame with command 0x02 must come back as a JsonPacket or the cast fails. The NOTE
        // value checks that non-ASCII text and quotes survive the trip.
        Packet back = received(sent(reply.setCommand((byte) 0x02)));
        JsonPacket json = (JsonPacket) back;
        assertEquals(Integer.valueOf(0), json.getCode());
        assertEquals("中文 \"q\"", json.getValue("NOTE"));
        assertEquals(Integer.valueOf(1), ((JSONObject) json.getValue("BUSINESS_DATA")).getInteger("K"));
        // ReaderManager reads the list this way
        JSONArray list = (JSONArray) json.getValue("SERVICES");
        assertEquals(1, list.size());
        assertEquals("127.0.0.1", list.getJSONObject(0).getString("IP"));
        assertEquals(Integer.valueOf(6001), list.getJSONObject(0).getInteger("MANAGE_PORT"));
        assertEquals(6000, list.getJSONObject(0).getIntValue("PORT"));
    }

    @Test
    public void badSizesAreRefused() throws IOException {
        // The frame is 10 bytes: 4 bytes of marker and length, then the command, the status, 3
        // payload bytes and the checksum.
        byte[] frame = sent(new Packet().setCommand((byte) 0x11).setPayload(new byte[] {1, 2, 3}));
        try {
            new Packet().parse(Arrays.copyOf(frame, 6));
            fail("short frame parsed");
        } catch (IOException expected) {
        }
        try {
            new Packet().parse(Arrays.copyOf(frame, frame.length - 1));
            fail("length beyond the data parsed");
        } catch (IOException expected) {
        }
        try {
            // Through receive, a stream that ends early must surface as EOFException, not only as
            // the general IOException that parse throws.
            received(Arrays.copyOf(frame, frame.length - 2));
            fail("cut frame received");
        } catch (EOFException expected) {
        }
    }
}
