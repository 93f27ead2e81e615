/*
 * Runnable that reports read result 128, with no data, to the reader.
 */
package kaer.cardreader;

class ReadCancelRunnable implements Runnable {
	final KTCardReader reader;
	ReadCancelRunnable(KTCardReader r){
		reader = r;
	}
	@Override
	public void run() {
		reader.readResult(128, null);
	}
}
