/*
 * Connects an encrypting Connection to a plain one over a loopback socket and checks that the
 * payload is transformed on the wire in both directions.
 */
package app.comm;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import apdu.Packet;
import app.crypto.Encryptor;

public class ConnectionTest {

    /** XOR with 0x5A both ways. */
    static final Encryptor XOR = new Encryptor() {
        public byte[] decrypt(byte[] data) {
            return encrypt(data);
        }

        public byte[] encrypt(byte[] data) {
            byte[] out = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                out[i] = (byte) (data[i] ^ 0x5A);
            }
            return out;
        }
    };

    @Test
    public void anEncryptedConnectionEncryptsWhatItSendsAndDecryptsWhatItReceives() throws Exception {
        // Port 0 lets the system pick a free port. The client connects before accept is called,
        // which the listen backlog allows.
        try (ServerSocket server = new ServerSocket(0)) {
            Connection encrypted = Connection.fromSocketWithContext(new Socket("127.0.0.1", server.getLocalPort()), XOR, null);
            Connection plain = Connection.fromSocket(server.accept());
            try {
                encrypted.send(new Packet().setCommand((byte) 0x40).setPayload((byte) 1, (byte) 2));
                assertArrayEquals(new byte[] {0x5B, 0x58}, plain.receive().getPayload());
                plain.send(new Packet().setCommand((byte) 0x40).setPayload((byte) 0x5B, (byte) 0x58));
                assertArrayEquals(new byte[] {1, 2}, encrypted.receive().getPayload());
            } finally {
                encrypted.close(false);
                plain.close(false);
            }
        }
    }
}
