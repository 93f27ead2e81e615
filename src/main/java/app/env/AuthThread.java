/*
 * Runs reader authentication on its own thread and stores the code in result[0]. It then reports
 * the reader's network delay to its listener and notifies one waiter on lock.
 */
package app.env;

/**
 * 在后台执行身份证鉴别，并唤醒等待结果的线程
 */
final class AuthThread extends Thread {
	private IdCardReader reader;
	private final int[] result;
	private final Object lock;

	AuthThread(IdCardReader idCardReader, int[] result, Object lock) {
		this.reader = idCardReader;
		this.result = result;
		this.lock = lock;
	}

	@Override
	public final void run() {
		result[0] = this.reader.authenticate();
		this.reader.listener.onNetDelayChange(this.reader.netDelay);
		try {
			synchronized (this.lock) {
				this.lock.notify();
			}
		} catch (Exception excep) {
		}
	}
}
