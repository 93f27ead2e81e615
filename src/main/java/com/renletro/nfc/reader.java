/*
 * Declares native calls whose bodies come from the idReader library, which is loaded once when the
 * class initializes.
 */
package com.renletro.nfc;

import android.content.Context;
import android.nfc.tech.NfcB;

public class reader {

	static {
		System.loadLibrary("idReader");
	}

	public native byte[] nfcSend(Context c, NfcB b);

	public native void setServer(byte[] host, int port);

	public native int getRegisterNo(Context c);
}
