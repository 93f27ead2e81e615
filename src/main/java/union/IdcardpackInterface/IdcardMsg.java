/*
 * Binds to the native IdcardMsg library and exposes its routines as static methods: single-byte
 * and byte-array setters for message parameters, plus packMsg and unpackMsg, which turn one buffer
 * into another. Each public method forwards its arguments unchanged to the matching native method
 * with the _Mid suffix and returns that method's result as is.
 */
package union.IdcardpackInterface;

import android.util.Log;

public class IdcardMsg{


    static {
        // Runs once at class initialization, so the library is loaded before any native method
        // here is first called.
        try {
            System.loadLibrary("IdcardMsg");
        } catch (Exception e) {
            Log.e("JNI",e.toString());
        }
    }
    

    public static native void setParamCode_Mid(byte inbyte);
    public static native void setParamProVersion_Mid(byte inbyte);
    public static native void setParamTurnCode_Mid(byte inbyte);
    public static native void setParamReadType_Mid(byte inbyte);
    public static native void setParamSerType_Mid(byte inbyte);
    public static native void setParamIMEI_Mid(byte[] inbyte);
    public static native void setParamDeciceID_Mid(byte[] inbyte);
    public static native void setParamBusiNo_Mid(byte[] inbyte);
    /**
     * Lengths are Java shorts, so at most 32767; outDataLen is an array so native code can write a
     * length back alongside the int result.
     */
    public static native int packMsg_Mid(byte[] inBuffer,short dataLen, byte[] outBuffer, short[] outDataLen, int outBufferSize);
    public static native int unpackMsg_Mid(byte[] inBuffer,short inDataLen, byte[] outBuffer, short[] outDataLen, int outBufferSize);


    public static void setParamCode(byte inbyte)
    {
         setParamCode_Mid(inbyte);
    }
    public static void setParamProVersion(byte inbyte)
    {
        setParamProVersion_Mid(inbyte);
    }
    public static void setParamTurnCode(byte inbyte)
    {
        setParamTurnCode_Mid(inbyte);
    }
    public static void setParamReadType(byte inbyte)
    {
        setParamReadType_Mid(inbyte);
    }
    public static void setParamSerType(byte inbyte)
    {
        setParamSerType_Mid(inbyte);
    }
    public static void setIMEI(byte[] inbyte)
    {
        setParamIMEI_Mid(inbyte);
    }
    public static void setDeciceID(byte[] inbyte)
    {
        setParamDeciceID_Mid(inbyte);
    }
    public static void setBusiNo(byte[] inbyte)
    {
        setParamBusiNo_Mid(inbyte);
    }
    /**
     * The caller allocates outBuffer and outDataLen, and nothing here checks sizes, so dataLen and
     * outBufferSize must match the arrays passed.
     */
    public static int packMsg( byte[] inBuffer,short dataLen, byte[] outBuffer, short[] outDataLen, int outBufferSize)
    {
        return packMsg_Mid(inBuffer,dataLen,outBuffer,outDataLen,outBufferSize);
    }
    public static int unpackMsg( byte[] inBuffer,short inDataLen,  byte[] outBuffer, short[] outDataLen, int outBufferSize)
    {
        return unpackMsg_Mid(inBuffer,inDataLen,outBuffer,outDataLen,outBufferSize);
    }
}
