package kaer.standin;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import union.IdcardpackInterface.IdcardMsg;

/**
 * Stand-in for the native library libIdcardMsg behind union.IdcardpackInterface.IdcardMsg, which
 * is not to be had: a Robolectric shadow implementing its native methods in Java (registered in
 * src/test/resources/robolectric.properties, with the package instrumented so that its
 * System.loadLibrary is skipped). Frame: one byte (the stage), two bytes big-endian holding the
 * frame length minus 2, then the message. The terminal parameters are kept, not sent.
 */
@Implements(value = IdcardMsg.class, isInAndroidSdk = false)
public class ShadowIdcardMsg {
    static final byte[] params = new byte[5];
    static byte[] imei, deviceId, busiNo;

    @Implementation
    protected static void setParamCode_Mid(byte b) {
        params[0] = b;
    }

    @Implementation
    protected static void setParamProVersion_Mid(byte b) {
        params[1] = b;
    }

    @Implementation
    protected static void setParamTurnCode_Mid(byte b) {
        params[2] = b;
    }

    @Implementation
    protected static void setParamReadType_Mid(byte b) {
        params[3] = b;
    }

    @Implementation
    protected static void setParamSerType_Mid(byte b) {
        params[4] = b;
    }

    @Implementation
    protected static void setParamIMEI_Mid(byte[] b) {
        imei = b;
    }

    @Implementation
    protected static void setParamDeciceID_Mid(byte[] b) {
        deviceId = b;
    }

    @Implementation
    protected static void setParamBusiNo_Mid(byte[] b) {
        busiNo = b;
    }

    /** Returns 0, or -1 when outBuffer cannot hold the frame. */
    @Implementation
    protected static int packMsg_Mid(byte[] in, short len, byte[] out, short[] outLen, int stage) {
        if (len + 3 > out.length) {
            return -1;
        }
        byte[] f = pack(stage, Arrays.copyOf(in, len));
        System.arraycopy(f, 0, out, 0, f.length);
        outLen[0] = (short) f.length;
        return 0;
    }

    /** Returns 0, or -1 when the frame's length field does not match or outBuffer is too small. */
    @Implementation
    protected static int unpackMsg_Mid(byte[] in, short len, byte[] out, short[] outLen, int stage) {
        if (len < 3 || ((in[1] & 0xFF) << 8 | (in[2] & 0xFF)) + 2 != len || len - 3 > out.length) {
            return -1;
        }
        System.arraycopy(in, 3, out, 0, len - 3);
        outLen[0] = (short) (len - 3);
        return 0;
    }

    static byte[] pack(int stage, byte[] msg) {
        byte[] f = new byte[msg.length + 3];
        f[0] = (byte) stage;
        f[1] = (byte) ((msg.length + 1) >> 8);
        f[2] = (byte) (msg.length + 1);
        System.arraycopy(msg, 0, f, 3, msg.length);
        return f;
    }
}
