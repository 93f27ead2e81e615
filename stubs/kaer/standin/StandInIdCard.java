package kaer.standin;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for a resident ID card (ISO 14443-B), the card that the reader device stand-in holds
 * or that is laid on the phone's NFC antenna. It answers the APDUs the kaer readers and the SAMV
 * server stand-in send: find card (0x1D), SELECT, INTERNAL / EXTERNAL AUTHENTICATE with the key
 * both stand-ins share, READ BINARY (only after authentication), and an empty APDU that fetches
 * the answer the card holds back (its serial after SELECT 6002, its challenge after INTERNAL
 * AUTHENTICATE). Every answer ends with the status 90 00 00, or 6A 82 00 / 69 82 00 on failure.
 * Files: 6011 (three lengths), 6012 (text, UCS-2LE in the card's field layout), 6013 (photo in
 * WLT form: here plain filler bytes), 6021 (fingerprint).
 */
public class StandInIdCard {
    static final byte[] OK = {(byte) 0x90, 0, 0};
    static final byte[] NOT_FOUND = {0x6A, (byte) 0x82, 0};
    static final byte[] DENIED = {0x69, (byte) 0x82, 0};
    /** The authentication key the card shares with the SAMV server stand-in. */
    static final byte[] KEY = {0x1F, 0x2E, 0x3D, 0x4C, 0x5B, 0x6A, 0x79, (byte) 0x88};
    static final int[] FILES = {0x6011, 0x6012, 0x6013, 0x6021};
    private static final Map<String, StandInIdCard> onAntenna = new LinkedHashMap<>();

    final Map<Integer, byte[]> files = new LinkedHashMap<>();
    final byte[] serial = new byte[8];
    private final Random random = new Random();
    private byte[] held;
    private byte[] challenge;
    private boolean authenticated;
    private int selected;
    volatile boolean present = true;

    /** Fields as printed on the card: sex code 1 male / 2 female, nation code 01..56, dates yyyyMMdd. */
    public StandInIdCard(String name, String sex, String nation, String birth, String address, String number,
                         String authority, String validFrom, String validTo) {
        random.nextBytes(serial);
        String text = pad(name, 15) + sex + nation + birth + pad(address, 35) + number + pad(authority, 15)
                + validFrom + validTo;
        byte[] photo = new byte[1024];
        byte[] finger = new byte[1024];
        random.nextBytes(photo);
        random.nextBytes(finger);
        finger[0] = 0x43;
        try {
            files.put(0x6011, Arrays.copyOf(new byte[]{1, 0, 4, 0, 4, 0}, 214));
            files.put(0x6012, pad(text, 128).getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        files.put(0x6013, photo);
        files.put(0x6021, finger);
    }

    private static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** Lays the card on the phone's antenna: the tag a TECH_DISCOVERED intent carries. */
    public Tag tag() {
        Bundle extras = new Bundle();
        extras.putByteArray("appdata", new byte[4]);
        extras.putByteArray("protinfo", new byte[3]);
        Tag tag = Tag.createMockTag(serial, new int[]{TagTechnology.NFC_B}, new Bundle[]{extras}, 0L);
        synchronized (onAntenna) {
            onAntenna.put(Arrays.toString(serial), this);
        }
        return tag;
    }

    static StandInIdCard onAntenna(byte[] id) {
        synchronized (onAntenna) {
            return onAntenna.get(Arrays.toString(id));
        }
    }

    /** Takes the card away: it answers nothing more. */
    public void remove() {
        present = false;
    }

    synchronized boolean holding() {
        return held != null;
    }

    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu.length == 0) {
            byte[] r = held == null ? NOT_FOUND : held;
            held = null;
            return r;
        }
        if (apdu[0] == 0x1D) {
            authenticated = false;
            selected = 0;
            return OK;
        }
        int ins = apdu.length > 1 ? apdu[1] & 0xFF : -1;
        if (ins == 0xA4 && apdu.length >= 7) {
            selected = (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF);
            if (selected == 0x6002) {
                held = concat(serial, OK);
                return OK;
            }
            return files.containsKey(selected) ? OK : NOT_FOUND;
        }
        if (ins == 0x88 && apdu.length >= 13) {
            challenge = new byte[8];
            random.nextBytes(challenge);
            held = concat(challenge, OK);
            return concat(xor(Arrays.copyOfRange(apdu, 5, 13)), OK);
        }
        if (ins == 0x82 && apdu.length >= 13) {
            authenticated = challenge != null && Arrays.equals(xor(challenge), Arrays.copyOfRange(apdu, 5, 13));
            return authenticated ? OK : DENIED;
        }
        if (ins == 0xB0 && apdu.length >= 5) {
            byte[] file = files.get(selected);
            if (!authenticated || file == null) {
                return DENIED;
            }
            int off = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            int end = Math.min(file.length, off + (apdu[4] & 0xFF));
            return concat(Arrays.copyOfRange(file, Math.min(off, end), end), OK);
        }
        return NOT_FOUND;
    }

    static byte[] xor(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) (b[i] ^ KEY[i % KEY.length]);
        }
        return r;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
