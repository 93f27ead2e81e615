package standin.reader;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mellemex readers' decoder server and its device-login lookup (not to be had),
 * both on loopback and free ports.
 * Lookup (HTTP): POST /app/device_login/ with form fields device_id, device_version, app_version
 * answers {"status":0,"servers":[{"ip":"127.0.0.1","port":DECODER}]}, or {"status":1} without a
 * device_id.
 * Decoder (TCP): takes the reader's FF 02 07 card frame as the phone relays it (body XOR 0xFE, and
 * then rotated left by 5 when the app's encoder is set), checks the body's XOR and answers one
 * FF 09 02 frame whose body is the 1295-byte SAM block (AA AA AA 96 69 | 05 08 | 00 00 90 | 01 00 |
 * 04 00 | text(256) | photo(1024) | XOR), XOR 0xFE as the phone takes it. A card frame it cannot
 * read gets the short FF 09 02 frame that has the reader read the card again.
 */
public class DecoderServer implements Closeable {
    static final byte[] READ_AGAIN = {(byte) 0xff, 0x09, 0x02, 0x01, 0x00, 0x0b, (byte) 0xaa, (byte) 0xaa,
            (byte) 0xaa, (byte) 0x96, 0x69, 0x00, 0x04, 0x00, 0x00, 0x41, 0x45, (byte) 0x9d, (byte) 0xaa};
    private final ServerSocket decoder;
    private final HttpServer login;

    public DecoderServer() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        decoder = new ServerSocket(0, 50, lo);
        Thread t = new Thread(() -> {
            while (!decoder.isClosed()) {
                try {
                    Socket s = decoder.accept();
                    Thread session = new Thread(() -> serve(s), "decoder-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "decoder-stand-in");
        t.setDaemon(true);
        t.start();
        login = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        login.createContext("/app/device_login/", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] p = kv.split("=", 2);
                form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
            String id = form.get("device_id");
            byte[] body = (id == null || id.isEmpty() ? "{\"status\":1}"
                    : "{\"status\":0,\"servers\":[{\"ip\":\"127.0.0.1\",\"port\":" + getPort() + "}]}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        login.start();
    }

    public int getPort() {
        return decoder.getLocalPort();
    }

    public int getLoginPort() {
        return login.getAddress().getPort();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                if (in.readUnsignedByte() != 0xFF) {
                    continue;
                }
                byte[] head = new byte[5];
                in.readFully(head);
                byte[] body = new byte[(head[3] & 0xFF) << 8 | (head[4] & 0xFF)];
                in.readFully(body);
                in.readFully(new byte[2]);
                if (head[0] == 0x02 && head[1] == 0x07) {
                    byte[] block = decode(body);
                    out.write(block == null ? READ_AGAIN : reply(block));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the phone closed the link
        }
    }

    /** The SAM block for a relayed card frame body, or null when it does not read as one. */
    static byte[] decode(byte[] relayed) {
        for (int rotated = 0; rotated < 2; rotated++) {
            byte[] b = relayed.clone();
            if (rotated == 1) {
                int n = b.length;
                for (int i = 0; i < n; i++) {
                    b[(i + 5) % n] = relayed[i];
                }
            }
            for (int i = 0; i < b.length; i++) {
                b[i] ^= (byte) 0xFE;
            }
            byte x = 0;
            for (int i = 0; i < b.length - 1; i++) {
                x ^= b[i];
            }
            if (b.length == 1293 && b[0] == 1 && x == b[b.length - 1]) {
                byte[] block = new byte[1295];
                System.arraycopy(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x05, 0x08, 0,
                        0, (byte) 0x90, 0x01, 0x00, 0x04, 0x00}, 0, block, 0, 14);
                System.arraycopy(b, 12, block, 14, 1280);
                for (int i = 5; i < 1294; i++) {
                    block[1294] ^= block[i];
                }
                return block;
            }
        }
        return null;
    }

    private static byte[] reply(byte[] block) {
        byte[] body = block.clone();
        for (int i = 0; i < body.length; i++) {
            body[i] ^= (byte) 0xFE;
        }
        return StandInReader.idFrame(0x09, 0x02, body);
    }

    @Override
    public void close() throws IOException {
        login.stop(0);
        decoder.close();
    }
}
