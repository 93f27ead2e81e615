/*
 * Stand-in for the native library behind com.renletro.nfc.reader (libidReader.so), which is not part
 * of this project; a Robolectric shadow of that class hands its native methods to this one. nfcSend
 * opens the ID card held to the phone (NfcB, in the frames of apdu.Packet), then passes messages
 * between the card and the SAM server given by setServer until the server returns the card's data
 * (0xF2). Its answer is that result with F0 in front (F0 | 00 90 | 256 bytes of text | 00 | photo
 * length, low byte first | photo), at least 1024 bytes long; null when the card or the server fails.
 */
package standin;

import android.content.Context;
import android.nfc.tech.NfcB;

import apdu.Packet;
import app.comm.Connection;
import com.renletro.idcardreader.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public final class NfcReaderLibrary {
    private String host;
    private int port;

    public void setServer(byte[] host, int port) {
        this.host = new String(host);
        this.port = port;
    }

    public byte[] nfcSend(Context context, NfcB tag) {
        Connection server = null;
        try {
            Packet message = exchange(tag, new Packet().setCommand((byte) 0x90).setStatus((byte) 0));
            if (message.getStatus() != 0 || message.getPayload().length == 0) {
                return null;
            }
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(10000);
            server = Connection.fromSocket(socket);
            for (int round = 0; round < 21; round++) {
                server.send(message);
                Packet reply = server.receiveMessage(new Packet());
                if (reply.getStatus() != 0) {
                    return null;
                }
                if (reply.getCommand() == (byte) 0xF2) {
                    byte[] result = Arrays.copyOf(reply.getPayload(), Math.max(1024, reply.getPayload().length));
                    result[0] = (byte) 0xF0;
                    return result;
                }
                message = exchange(tag, reply);
                if (message.getStatus() != 0) {
                    return null;
                }
            }
        } catch (IOException e) {
            Logger.error("NFC 读卡失败", e);
        } finally {
            if (server != null) {
                server.close(true);
            }
        }
        return null;
    }

    private static Packet exchange(NfcB tag, Packet request) throws IOException {
        request.prepare();
        Packet answer = new Packet();
        answer.parse(tag.transceive(request.toBytes()));
        return answer;
    }
}
