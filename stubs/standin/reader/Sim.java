package standin.reader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a SIM card in a reader device stand-in. It keeps what is written to it. Files:
 * ICCID 2FE2 (10 bytes), IMSI 6F07 (18 bytes; "809" + IMSI, nibbles swapped, in the first 9; all
 * FF when blank), SMS centre 6F42 (one 40-byte record, number at 28..33) and phone number 6F40
 * (one 28-byte record, number at 17..22), numbers nibble-swapped and padded with F. It answers
 * SELECT (A4: 9F xx, or 94 04 for an unknown file), READ BINARY / RECORD (B0 / B2), UPDATE BINARY /
 * RECORD (D6 / DC) and the readers' IMSI write (F4) on the selected file.
 */
public class Sim {
    private final Map<Integer, byte[]> files = new HashMap<>();
    private int selected;

    /** A blank SIM: ICCID only. */
    public Sim(String iccid) {
        files.put(0x2FE2, hex(swap(iccid)));
        files.put(0x6F07, ff(18));
        files.put(0x6F42, ff(40));
        files.put(0x6F40, ff(28));
    }

    /** An APDU: answers the status word followed by the data read. */
    synchronized byte[] apdu(int ins, int p1, int p2, int p3, byte[] data) {
        byte[] file = files.get(selected);
        int off = p1 << 8 | p2;
        switch (ins) {
            case 0xA4:
                int fid = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
                boolean df = fid == 0x3F00 || fid == 0x7F10 || fid == 0x7F20;
                if (!df && !files.containsKey(fid)) {
                    return new byte[]{(byte) 0x94, 0x04};
                }
                selected = df ? 0 : fid;
                return new byte[]{(byte) 0x9F, (byte) (df ? 0x16 : 0x0F)};
            case 0xB0:
            case 0xB2:
                if (file == null) {
                    return new byte[]{(byte) 0x94, 0x00};
                }
                if (ins == 0xB2) {
                    // READ RECORD here ignores the record number in P1 and the mode in P2 and
                    // always reads from offset 0, whereas a GSM SIM reads the record that P1
                    // names. UPDATE RECORD below likewise always writes at offset 0.
                    off = 0;
                }
                return concat(new byte[]{(byte) 0x90, 0}, Arrays.copyOfRange(file, off, off + p3));
            case 0xD6:
            case 0xDC:
            case 0xF4:
                if (file == null) {
                    return new byte[]{(byte) 0x94, 0x00};
                }
                System.arraycopy(data, 0, file, ins == 0xD6 ? off : 0, Math.min(data.length, file.length));
                return new byte[]{(byte) 0x90, 0};
            default:
                return new byte[]{0x6D, 0};
        }
    }

    public synchronized String iccid() {
        return swap(hex(files.get(0x2FE2)));
    }

    /** The IMSI, or null when blank. */
    public synchronized String imsi() {
        String h = hex(Arrays.copyOf(files.get(0x6F07), 9));
        return h.equals("FFFFFFFFFFFFFFFFFF") ? null : swap(h).substring(3);
    }

    public synchronized void setImsi(String imsi) {
        System.arraycopy(hex(swap("809" + imsi)), 0, files.get(0x6F07), 0, 9);
    }

    public synchronized String smsc() {
        return number(files.get(0x6F42), 28);
    }

    public synchronized void setSmsc(String number) {
        setNumber(files.get(0x6F42), 25, number);
    }

    public synchronized String phone() {
        return number(files.get(0x6F40), 17);
    }

    private static String number(byte[] record, int at) {
        return swap(hex(Arrays.copyOfRange(record, at, at + 6))).replace("F", "");
    }

    private static void setNumber(byte[] record, int at, String number) {
        System.arraycopy(hex("089168" + swap(number + "F")), 0, record, at, 9);
    }

    private static byte[] ff(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 0xFF);
        return b;
    }

    static String swap(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i += 2) {
            sb.append(s.charAt(i + 1)).append(s.charAt(i));
        }
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
