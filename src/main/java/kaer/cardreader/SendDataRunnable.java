/*
 * Writes one byte array to the reader's socket while holding reader.lock, creating the buffered
 * stream on first use and flushing so the bytes leave at once. An unconnected socket throws
 * IllegalStateException, which this class does not catch.
 */
package kaer.cardreader;

import java.io.BufferedOutputStream;
import java.io.IOException;

class SendDataRunnable implements Runnable {
	final KTCardReader reader;
	final byte[] data;
	SendDataRunnable(KTCardReader r, byte[] d){
		reader = r;
		data = d;
	}
	@Override
	public void run() {		
		try {
			synchronized (reader.lock) {

				if (reader.socket == null) {
					throw new IllegalStateException("Socket not connected");
				}
				
				if (reader.socketOutput == null) {
					reader.socketOutput = new BufferedOutputStream(	reader.socket.getOutputStream());
				}

				reader.socketOutput.write(data);
				reader.socketOutput.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
