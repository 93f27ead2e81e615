/*
 * Stand-in for the SAM server (the remote security module that reads a second-generation ID card
 * through the card reader), which is not part of this project. On loopback TCP, one read per
 * connection, in the frames of app.comm.Connection: the reader's answer to "open card" (0x90, the
 * card's session id) gets a challenge (0xA4); the card's answer to it, when right, the read request
 * (0xA5); the card's data (256 bytes of text, then the photo) the result 0xF2, whose payload is
 * 00 00 90 | text | 00 | photo length (2 bytes, low first) | photo. A wrong or unexpected message
 * gets status 1. It also answers the latency probe 0x06 with 0x07, as the management server does.
 */
package standin;

import apdu.JsonPacket;
import apdu.Packet;
import app.comm.Connection;
import com.renletro.idcardreader.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;

public final class SamServer {
    private final ServerSocket serverSocket;

    /** Starts listening on this loopback port (0: any free one). */
    public SamServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread("SAM-SERVER") {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread session = new Thread("SAM-SESSION") {
                            public void run() {
                                serve(Connection.fromSocket(socket));
                            }
                        };
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        if (!serverSocket.isClosed()) {
                            Logger.error("SAM 服务接受连接失败", e);
                        }
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Connection connection) {
        byte[] session = null;
        byte[] challenge = null;
        boolean authenticated = false;
        try {
            while (true) {
                Packet request = connection.receive();
                byte[] data = request.getPayload();
                Packet reply = new Packet().setStatus((byte) 1).setCommand(request.getCommand());
                switch (request.getCommand() & 0xFF) {
                    case 0xFF:
                        return;
                    case 0x06:
                        reply = new JsonPacket().setCode(0).putValue("RECEIVE_TIME", System.currentTimeMillis())
                                .setCommand((byte) 0x07);
                        break;
                    case 0x90:
                        if (request.getStatus() == 0 && data.length > 0) {
                            session = data;
                            challenge = new byte[8];
                            new SecureRandom().nextBytes(challenge);
                            reply = new Packet().setCommand((byte) 0xA4).setStatus((byte) 0).setPayload(challenge);
                        }
                        break;
                    case 0xA4:
                        authenticated = challenge != null && Arrays.equals(expected(challenge, session), data);
                        if (authenticated) {
                            reply = new Packet().setCommand((byte) 0xA5).setStatus((byte) 0);
                        }
                        break;
                    case 0xA5:
                        if (authenticated && data.length >= 256) {
                            byte[] result = new byte[262 + data.length - 256];
                            result[2] = (byte) 0x90;
                            System.arraycopy(data, 0, result, 3, 256);
                            result[260] = (byte) (data.length - 256);
                            result[261] = (byte) ((data.length - 256) >> 8);
                            System.arraycopy(data, 256, result, 262, data.length - 256);
                            reply = new Packet().setCommand((byte) 0xF2).setStatus((byte) 0).setPayload(result);
                        }
                        break;
                    default:
                }
                connection.send(reply);
            }
        } catch (IOException e) {
            Logger.debug("SAM 会话结束: " + e.getMessage());
        } finally {
            connection.close(false);
        }
    }

    /** The card's right answer: the challenge combined with its session id. */
    private static byte[] expected(byte[] challenge, byte[] session) {
        byte[] answer = new byte[challenge.length];
        for (int i = 0; i < challenge.length; i++) {
            answer[i] = (byte) (challenge[i] ^ session[i % session.length]);
        }
        return answer;
    }
}
