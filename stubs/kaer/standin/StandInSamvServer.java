package kaer.standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the remote SAMV decoding server of the kaer readers, which is not to be had: a
 * loopback TCP server. Frames as ShadowIdcardMsg packs them, JSON inside; messages to the reader
 * go in {"cmd":"SEND_MESSAGE","msg":{...}}.
 * SEND_GETSAMVSERVER: RESP_GETSAMVSERVER with a deviceToken. BINDSAMV: BINDSAMV with a samvID.
 * KDIRDP carrying the reader's SAM select (A frame, 30 10): INTERNAL AUTHENTICATE with a fresh
 * challenge, as a B frame for the card; the card's answer is checked with the key the card shares,
 * and the card's own challenge is answered with EXTERNAL AUTHENTICATE. PREREAD batches are kept by
 * index; once index 44 is in, the answers 8..44 are split into files at each bare-status answer
 * (SELECT), and files 2..4 (text, photo, fingerprint) go back as the card data, an A frame
 * 00 00 90, the three lengths, the three files. A failed check answers status 0x32 instead.
 * UNBINDSAMV: UNBINDSAMV. setDecoderAnswers(false) silences KDIRDP and PREREAD handling only.
 */
public class StandInSamvServer implements Closeable {
    private final ServerSocket server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private volatile boolean decoderAnswers = true;
    private int sessions;

    public StandInSamvServer() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "samv-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The command or message type of every frame received so far, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void setDecoderAnswers(boolean answers) {
        decoderAnswers = answers;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "samv-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        int session;
        synchronized (this) {
            session = ++sessions;
        }
        byte[] challenge = null;
        int step = 0;
        TreeMap<Integer, byte[]> reads = new TreeMap<>();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] h = new byte[3];
                in.readFully(h);
                byte[] body = new byte[((h[1] & 0xFF) << 8 | (h[2] & 0xFF)) - 1];
                in.readFully(body);
                JSONObject json = new JSONObject(new String(body, "UTF-8"));
                String cmd = json.optString("cmd");
                JSONObject msg = json.optJSONObject("msg");
                String type = msg == null ? cmd : msg.optString("type");
                received.add(type);
                if ("SEND_GETSAMVSERVER".equals(cmd)) {
                    send(out, new JSONObject().put("cmd", "RESP_GETSAMVSERVER").put("deviceToken", "T" + session)
                            .put("deviceMac", s.getRemoteSocketAddress().toString()));
                } else if ("BINDSAMV".equals(type)) {
                    send(out, message(new JSONObject().put("type", "BINDSAMV").put("samvID", 1000 + session)));
                } else if ("UNBINDSAMV".equals(type)) {
                    send(out, message(new JSONObject().put("type", "UNBINDSAMV")));
                } else if (decoderAnswers && "KDIRDP".equals(type)) {
                    byte[] f = Base64.getMimeDecoder().decode(msg.getString("data"));
                    if (f.length > 8 && f[3] == StandInKtReader.A[3] && f[7] == 0x30 && f[8] == 0x10) {
                        challenge = new byte[8];
                        random.nextBytes(challenge);
                        step = 1;
                        toCard(out, 0x88, challenge);
                    } else if (step == 1) {
                        byte[] expected = StandInIdCard.concat(StandInIdCard.xor(challenge), StandInIdCard.OK);
                        step = Arrays.equals(answer(f), expected) ? 2 : 0;
                        if (step == 0) {
                            result(out, new byte[]{0, 0, 0x32});
                        }
                    } else if (step == 2) {
                        step = 3;
                        toCard(out, 0x82, StandInIdCard.xor(Arrays.copyOf(answer(f), 8)));
                    }
                } else if (decoderAnswers && "PREREAD".equals(type)) {
                    for (Iterator<String> it = msg.keys(); it.hasNext(); ) {
                        String k = it.next();
                        if (k.matches("\\d+")) {
                            reads.put(Integer.valueOf(k), answer(Base64.getMimeDecoder().decode(msg.getString(k))));
                        }
                    }
                    if (reads.containsKey(44)) {
                        result(out, cardData(reads));
                        reads.clear();
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // session ended
        }
    }

    /** The device's answer inside a B frame: the body without the check byte. */
    private static byte[] answer(byte[] frame) {
        return frame.length < 8 ? new byte[0] : Arrays.copyOfRange(frame, 7, frame.length - 1);
    }

    private static byte[] cardData(TreeMap<Integer, byte[]> reads) {
        List<byte[]> files = new ArrayList<>();
        for (int i = 8; i <= 44; i++) {
            byte[] a = reads.get(i);
            if (a == null || a.length < 3) {
                return new byte[]{0, 0, 0x32};
            }
            if (a.length == 3) {
                files.add(new byte[0]);
            } else if (!files.isEmpty()) {
                byte[] last = files.remove(files.size() - 1);
                files.add(StandInIdCard.concat(last, Arrays.copyOf(a, a.length - 3)));
            }
        }
        if (files.size() < 4) {
            return new byte[]{0, 0, 0x32};
        }
        byte[] d = {0, 0, (byte) 0x90, 0, 0, 0, 0, 0, 0};
        for (int i = 1; i < 4; i++) {
            d[1 + 2 * i] = (byte) (files.get(i).length >> 8);
            d[2 + 2 * i] = (byte) files.get(i).length;
            d = StandInIdCard.concat(d, files.get(i));
        }
        return d;
    }

    private static JSONObject message(JSONObject msg) throws JSONException {
        return new JSONObject().put("cmd", "SEND_MESSAGE").put("msg", msg);
    }

    private static void toCard(OutputStream out, int ins, byte[] data) throws IOException, JSONException {
        byte[] apdu = StandInIdCard.concat(new byte[]{0, (byte) ins, 0, 0, 8}, data);
        kdirdp(out, StandInKtReader.frame(StandInKtReader.B, apdu));
    }

    private static void result(OutputStream out, byte[] payload) throws IOException, JSONException {
        kdirdp(out, StandInKtReader.frame(StandInKtReader.A, payload));
    }

    private static void kdirdp(OutputStream out, byte[] frame) throws IOException, JSONException {
        send(out, message(new JSONObject().put("type", "KDIRDP").put("data", Base64.getEncoder().encodeToString(frame))));
    }

    private static void send(OutputStream out, JSONObject json) throws IOException {
        out.write(ShadowIdcardMsg.pack(0, json.toString().getBytes("UTF-8")));
        out.flush();
    }
}
