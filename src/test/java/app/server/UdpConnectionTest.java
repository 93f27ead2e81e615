/*
 * Hands UdpConnection.receive three hand-built UdpPacket datagrams, last piece first, and checks
 * that it rebuilds the same Packet from them.
 */
package app.server;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import apdu.Packet;

public class UdpConnectionTest {

    /** Fragments are joined by the number they carry, not in the order they arrive. */
    @Test
    public void fragmentsArrivingOutOfOrderAreJoinedByNumber() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // At 1200 bytes the frame is longer than two 536-byte pieces, so it needs a third
            // fragment.
            byte[] payload = new byte[1200];
            for (int i = 0; i < payload.length; i++) {
                // Each byte holds its index modulo 256, so a fragment joined in arrival order
                // would shift bytes and fail the array comparison.
                payload[i] = (byte) i;
            }
            Packet reply = new Packet().setCommand((byte) 0x40).setPayload(payload);
            reply.prepare();
            byte[] frame = reply.toBytes();
            // three fragments of 536 bytes at most, last first, numbered as UdpConnection.send numbers them
            for (short i = 2; i >= 0; i--) {
                // The pieces at i = 0 and 1 take 536 bytes each; the piece at i = 2 takes what is
                // left, frame.length - 1072.
                int length = Math.min(536, frame.length - i * 536);
                byte[] bytes = new UdpPacket().setTotal((short) 3).setIndex(i).setPayload(frame, i * 536, length).toBytes();
                server.send(new DatagramPacket(bytes, bytes.length, client.getLocalSocketAddress()));
            }
            // All three datagrams are already queued on the client socket, so receive must collect
            // every fragment before it has enough to rebuild the frame.
            UdpConnection connection = new UdpConnection((InetSocketAddress) server.getLocalSocketAddress(), client, null, null);
            Packet received = connection.receive();
            assertEquals(0x40, received.getCommand());
            assertArrayEquals(payload, received.getPayload());
        }
    }
}
