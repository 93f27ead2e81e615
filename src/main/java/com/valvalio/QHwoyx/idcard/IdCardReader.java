/*
 * Common contract for the card readers the factory returns. init takes parameters, connect opens
 * the device, and the read and SIM-write calls each return a ReadResult. A data listener can be
 * stored in mListener for subclasses.
 */
package com.valvalio.QHwoyx.idcard;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class IdCardReader {
    protected IdentityInfo.OnDataReadListener mListener;

    public void setDataReadListener(IdentityInfo.OnDataReadListener listener) {
        mListener = listener;
    }

    public abstract void init(Map<String, Object> params);

    public abstract boolean connect();

    public abstract boolean isConnected();

    public abstract void disconnect();

	public abstract ReadResult readIccid() ;

    public abstract ReadResult readIdCard() throws UnsupportedEncodingException;

	public abstract ReadResult writeImsi(String[] imsi);

	public abstract ReadResult writSmsc(String msgNumber, byte index) ;

}
