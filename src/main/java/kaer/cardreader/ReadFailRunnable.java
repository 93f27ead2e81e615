/*
 * Runnable that logs a warning and then reports read result 2, with no data, to the reader.
 */
package kaer.cardreader;

import kaer.utils.LogUtils;

class ReadFailRunnable implements Runnable {
	final KTCardReader reader;
	ReadFailRunnable(KTCardReader r){
		reader = r;
	}
	@Override
	public void run() {
		LogUtils.w("runnable run", 0x64);
		reader.readResult(2, null);
	}
}
