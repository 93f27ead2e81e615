package com.lzw.qlhsshare;

/**
 * Stand-in for the reader vendor's native photo decoder (libwlt2bmp / libiskaershare), which is
 * not to be had. It does not decode the card's WLT photo: for any non-empty WLT it writes a plain
 * placeholder photo, 102 x 126 pixels of one colour in the three-bytes-a-pixel layout that
 * kaer.tools.Tool reads, and returns 1 (decoded); otherwise it returns 0.
 */
public class Wlt2bmpShare {

    public static int picUnpack(byte[] wlt, byte[] bmp) {
        int size = 102 * 126 * 3;
        if (wlt == null || wlt.length == 0 || bmp == null || bmp.length < size) {
            return 0;
        }
        for (int i = 0; i < size; i += 3) {
            bmp[i] = (byte) 0x5B;
            bmp[i + 1] = (byte) 0x8D;
            bmp[i + 2] = (byte) 0xC8;
        }
        return 1;
    }
}
