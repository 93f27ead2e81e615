/*
 * Stand-in for the sunrise card reader device (over Bluetooth's serial port or USB) and for the ID
 * card itself when it is held to the phone (NFC); neither is part of this project. It answers the
 * frames of apdu.Packet (55 AA | length | command | status | payload | check): 0x28 the reader's
 * serial number; 0x90 opens the ID card lying on it (answer: the card's session id) and 0xA4/0xA5
 * carry the SAM server's messages to the card (challenge -> answer, read -> the card's 256 bytes
 * of text and its photo); 0x91 resets; 0x11/0x12/0x13 power on the SIM card in it, pass it an APDU,
 * power it off. The SIM has the GSM files the SIM routines use (MF 3F00 with the ICCID 2FE2, DF 7F10
 * with SMS parameters 6F42 and the MSISDN 6F40, DFs 7F20 and 7FF0 each with an IMSI 6F07) and
 * answers SELECT (9F + header length, the header, 90 00), GET RESPONSE, READ BINARY, READ RECORD,
 * UPDATE RECORD and the blank card's IMSI write A0F4, which a card whose IMSI is set refuses.
 */
package standin;

import apdu.Packet;
import app.comm.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ReaderDevice {
    private static final byte[] OK = { (byte) 0x90, 0x00 };
    private final String serial;
    private final byte[] card;
    private final Sim sim;
    private byte[] session;
    private boolean authenticated;
    private boolean simPowered;

    /**
     * @param card the ID card on the reader (see {@link #idCard}), null for none
     * @param sim the SIM card in it, null for none
     */
    public ReaderDevice(String serial, byte[] card, Sim sim) {
        this.serial = serial;
        this.card = card;
        this.sim = sim;
    }

    /**
     * The data an ID card holds: its text (name, gender code, nation code, birthday, address,
     * number, issuing office, valid from, valid to; UCS-2 little endian in fields of 15, 1, 2, 8, 35,
     * 18, 15, 8 and 8 characters, 256 bytes with blanks) followed by its photo.
     */
    public static byte[] idCard(String[] fields, byte[] photo) {
        int[] widths = { 15, 1, 2, 8, 35, 18, 15, 8, 8 };
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < widths.length; i++) {
            text.append(fields[i]);
            while (text.length() < sum(widths, i + 1)) {
                text.append(' ');
            }
        }
        while (text.length() < 128) {
            text.append(' ');
        }
        byte[] data = Arrays.copyOf(text.toString().getBytes(Charset.forName("UTF-16LE")), 256 + photo.length);
        System.arraycopy(photo, 0, data, 256, photo.length);
        return data;
    }

    private static int sum(int[] values, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += values[i];
        }
        return total;
    }

    /** Answers the frames read from in on out, on a daemon thread, until either stream fails. */
    public Thread serve(InputStream in, OutputStream out) {
        final Connection link = Connection.wrapStreams(new DataInputStream(in), new DataOutputStream(out));
        Thread thread = new Thread("READER-DEVICE") {
            public void run() {
                try {
                    while (true) {
                        link.send(answer(link.receive()));
                    }
                } catch (IOException e) {
                    link.close(false);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** @return the answer frame to a request frame */
    public byte[] answer(byte[] frame) throws IOException {
        Packet request = new Packet();
        request.parse(frame);
        Packet reply = answer(request);
        reply.prepare();
        return reply.toBytes();
    }

    public synchronized Packet answer(Packet request) {
        byte command = request.getCommand();
        byte[] data = request.getPayload();
        byte[] payload = null;
        switch (command & 0xFF) {
            case 0x28:
                payload = serial.getBytes(Charset.forName("US-ASCII"));
                break;
            case 0x90:
                if (card != null) {
                    session = new byte[8];
                    new SecureRandom().nextBytes(session);
                    authenticated = false;
                    payload = session.clone();
                }
                break;
            case 0xA4:
                if (session != null) {
                    payload = new byte[data.length];
                    for (int i = 0; i < data.length; i++) {
                        payload[i] = (byte) (data[i] ^ session[i % session.length]);
                    }
                    authenticated = true;
                }
                break;
            case 0xA5:
                payload = authenticated ? card : null;
                break;
            case 0x91:
                session = null;
                authenticated = false;
                payload = new byte[0];
                break;
            case 0x11:
                simPowered = sim != null;
                payload = simPowered ? new byte[] { 0x3B, 0x02, 0x14, 0x50 } : null;
                break;
            case 0x12:
                payload = simPowered ? sim.apdu(data) : null;
                break;
            case 0x13:
                simPowered = false;
                payload = new byte[0];
                break;
            default:
        }
        return new Packet().setCommand(command).setStatus((byte) (payload == null ? 1 : 0))
                .setPayload(payload == null ? new byte[0] : payload);
    }

    /** A SIM card with the files the SIM routines read and write. */
    public static final class Sim {
        private final Map<String, byte[]> files = new HashMap<String, byte[]>();
        private final Map<String, Integer> recordSizes = new HashMap<String, Integer>();
        private String df = "3F00";
        private String selected = "3F00";

        /**
         * @param iccid its 20-digit number
         * @param imsi its IMSI (15 digits), or null for a blank card
         */
        public Sim(String iccid, String imsi) {
            byte[] imsiFile = imsi == null ? filled(9) : swapped("809" + imsi);
            for (String dir : new String[] { "3F00", "3F00/7F10", "3F00/7F20", "3F00/7FF0" }) {
                files.put(dir, null);
            }
            files.put("3F00/2FE2", swapped(iccid));
            files.put("3F00/7F20/6F07", imsiFile);
            files.put("3F00/7FF0/6F07", imsiFile.clone());
            files.put("3F00/7F10/6F42", filled(80));
            recordSizes.put("3F00/7F10/6F42", 40);
            files.put("3F00/7F10/6F40", filled(28));
            recordSizes.put("3F00/7F10/6F40", 28);
        }

        private static byte[] filled(int size) {
            byte[] data = new byte[size];
            Arrays.fill(data, (byte) 0xFF);
            return data;
        }

        /** Digits as the card stores them: each pair swapped ("8094" -> 08 49). */
        private static byte[] swapped(String digits) {
            byte[] data = new byte[digits.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt("" + digits.charAt(2 * i + 1) + digits.charAt(2 * i), 16);
            }
            return data;
        }

        /** The IMSI written, or null while the card is blank. */
        public synchronized String imsi() {
            String digits = unswapped(files.get("3F00/7F20/6F07"));
            return digits.startsWith("FFF") ? null : digits.substring(3);
        }

        /** The SMS centre's number in the first SMS parameters record ("" when none is set). */
        public synchronized String smsc() {
            return unswapped(Arrays.copyOfRange(files.get("3F00/7F10/6F42"), 28, 34)).replace("F", "");
        }

        private static String unswapped(byte[] data) {
            StringBuilder digits = new StringBuilder();
            for (byte b : data) {
                digits.append(String.format("%X%X", b & 0x0F, (b >> 4) & 0x0F));
            }
            return digits.toString();
        }

        private byte[] header() {
            boolean dir = files.get(selected) == null;
            byte[] header = new byte[dir ? 22 : 14];
            int size = dir ? 0 : files.get(selected).length;
            int id = Integer.parseInt(selected.substring(selected.length() - 4), 16);
            header[2] = (byte) (size >> 8);
            header[3] = (byte) size;
            header[4] = (byte) (id >> 8);
            header[5] = (byte) id;
            header[6] = (byte) (dir ? ("3F00".equals(selected) ? 1 : 2) : 4);
            if (!dir) {
                header[13] = (byte) (recordSizes.containsKey(selected) ? 1 : 0);
            }
            return header;
        }

        synchronized byte[] apdu(byte[] apdu) {
            if (apdu.length < 5 || apdu[0] != (byte) 0xA0) {
                return new byte[] { 0x6E, 0x00 };
            }
            int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF, length = apdu[4] & 0xFF;
            byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
            byte[] content = files.get(selected);
            Integer recordSize = recordSizes.get(selected);
            boolean sending = ins == 0xA4 || ins == 0xDC || ins == 0xF4;
            if (sending && data.length != length) {
                return new byte[] { 0x67, 0x00 };
            }
            switch (ins) {
                case 0xA4: {
                    String id = String.format("%02X%02X", data[0], data[1]);
                    String path = "3F00".equals(id) ? id : df + "/" + id;
                    if (!files.containsKey(path)) {
                        return new byte[] { (byte) 0x94, 0x04 };
                    }
                    selected = path;
                    if (files.get(path) == null) {
                        df = path;
                    }
                    byte[] header = header();
                    return join(new byte[] { (byte) 0x9F, (byte) header.length }, header, OK);
                }
                case 0xC0:
                    return join(Arrays.copyOf(header(), length), OK);
                case 0xB0:
                    if (content == null || recordSize != null) {
                        return new byte[] { (byte) 0x94, 0x00 };
                    }
                    return join(Arrays.copyOfRange(content, (p1 << 8) + p2, (p1 << 8) + p2 + length), OK);
                case 0xB2:
                case 0xDC:
                    if (content == null || recordSize == null || p2 != 4) {
                        return new byte[] { (byte) 0x94, 0x00 };
                    }
                    if (length != recordSize || p1 < 1 || p1 * recordSize > content.length) {
                        return new byte[] { 0x67, 0x00 };
                    }
                    if (ins == 0xB2) {
                        return join(Arrays.copyOfRange(content, (p1 - 1) * recordSize, p1 * recordSize), OK);
                    }
                    System.arraycopy(data, 0, content, (p1 - 1) * recordSize, recordSize);
                    return OK;
                case 0xF4:
                    if (length != 18 || !Arrays.equals(files.get("3F00/7F20/6F07"), filled(9))) {
                        return new byte[] { 0x69, (byte) 0x85 };
                    }
                    files.put("3F00/7F20/6F07", Arrays.copyOf(data, 9));
                    files.put("3F00/7FF0/6F07", Arrays.copyOfRange(data, 9, 18));
                    return OK;
                default:
                    return new byte[] { 0x6D, 0x00 };
            }
        }

        private static byte[] join(byte[]... parts) {
            byte[] all = new byte[0];
            for (byte[] part : parts) {
                int at = all.length;
                all = Arrays.copyOf(all, at + part.length);
                System.arraycopy(part, 0, all, at, part.length);
            }
            return all;
        }
    }
}
