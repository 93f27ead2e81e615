/*
 * Drives ID-card checks through an OTG reader. authenticate starts a session and calls initialize,
 * which asks the reader for its card number, rebuilds the ReaderManager selector with it, and runs
 * a TransThread between the reader and a ServerConnection, waiting on readLock until the thread
 * ends. authenticateWithTimeout runs authenticate on an AuthThread and waits on a local lock.
 * authLock lets authenticate wait until a selector exists. Direct reader commands work only after
 * open() has set state 3.
 */
package app.env;

import android.content.Context;
import android.util.Log;

import apdu.Packet;

import java.io.IOException;

/**
 * 身份证读卡器
 */
public final class IdCardReader {

	IdCardListener listener;
	private RetryPolicy retryPolicy;
	StateListener stateListener;
	ReaderParams params;
	ReaderManager serverSelector;
	Object readLock = new Object();
	private OtgReader otg = null;

	private Object authLock = new Object();
	/**
	 * Latest delay from initialize: authDelay, or serverDelay + 150 when authDelay is -1 and
	 * serverDelay is not, else -1.
	 */
	long netDelay;

	/**
	 * Reports state 0 and then 4 on construction. The selector comes from the shared ReaderManager
	 * configured with params.
	 */
	public IdCardReader(Context context, IdCardListener listener, StateListener stateListener, RetryPolicy retryPolicy, ReaderParams params) {
		this.listener = listener;
		this.stateListener = stateListener;
		this.retryPolicy = retryPolicy;
		this.params = params;
		this.otg = new OtgReader(context);
		this.serverSelector = ReaderManager.getInstance().setConfig(this.params);
		if (this.stateListener != null) {
			this.stateListener.stateChanged(0);
			this.stateListener.stateChanged(4);
		}
	}

	/**
	 * Only state 3, which open() sets after a successful otg.open(), counts as connected.
	 */
	private void checkConnected() throws IOException {
		if (otg == null || otg.getState() != 3) {
			if (otg != null)
				AppLog.log("reader state: " + otg.getState());
			else
				AppLog.log("reader null");
			throw new IOException("阅读器未连接");
		}
	}

	/**
	 * Starts a new session id and runs initialize once. It then retries while retryPolicy allows,
	 * pausing 50 ms each time. Results 0, -8, -10 and -11 return at once; otherwise the last
	 * result is returned. Interruption while waiting for a selector returns -10.
	 */
	final int authenticate() {
		SessionId.getInstance().newSessionId();
		int result = -10;
		try {
			// Waits only while no selector exists. initialize notifies authLock after setting one.
			synchronized (authLock) {
				if (serverSelector == null)
					authLock.wait();
			}
			// A selector still null after waking skips every initialize call, and -10 comes back.
			if (serverSelector != null) {
				result = initialize();
				// 这些错误不再重试
				if (result == -8 || result == -10 || result == -11)
					return result;
				if (result == 0)
					return result;
				int times = 0;
				while (true) {
					try {
						// 重试前休眠50ms
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					// times counts failed retries, so tryAgain gets 1, then 2, and so on; a null
					// retryPolicy means the first result is returned.
					boolean retry = this.retryPolicy != null && this.retryPolicy.tryAgain(times + 1);
					if (!retry)
						break;
					result = initialize();
					if (result == -8 || result == -10 || result == -11)
						return result;
					// 一旦成功,便返回成功结果
					if (result == 0)
						return result;
					times++;
				}
			}
		} catch (InterruptedException e) {
			Log.e("OTGReaderDrvier", "", e);
			AppLog.log(e.getMessage());
			return result;
		}
		return result;
	}

	/**
	 * Returns -1 when otg is null or the reader is not connected, otherwise the TransThread result.
	 * A failed card-number read is only logged, and the transfer still runs.
	 */
	private int initialize() {
		if (otg == null) {
			return -1;
		} else {
			ServerConnection connection = new ServerConnection(stateListener);
			TransThread thread = new TransThread(this, otg, connection);
			try {
				checkConnected();
				// 发送获取卡号命令
				Packet cardNoPak = new Packet().setCommand((byte) 0x28).setStatus((byte) 0x00).setChecksum((byte) 0x28);
				// A null reply leaves cardNo null, which falls back to the default below.
				Packet retPak = otg.transceive(cardNoPak);
				String cardNo = null;
				if (retPak != null) {
					byte[] payload = retPak.getPayload();
					cardNo = "";
					if (payload != null) {
						// Keeps only the low nibble of each byte, one hex digit per byte. Example:
						// 0x12, 0x3A gives "2A".
						for (byte b : payload)
							cardNo = cardNo + Integer.toHexString(b & 0xf).toUpperCase();
					}
				}
				// Both a missing reply and an empty payload end up as "FFFFFFFFFF".
				if (cardNo == null || cardNo.length() == 0)
					cardNo = "FFFFFFFFFF";
				if (params != null) {
					// The selector is rebuilt only when params exists.
					serverSelector = ReaderManager.getInstance().setConfig(params.setCardNo(cardNo));
					AppLog.setTag(this.params.getCardNo());
				}
				/* 唤醒等待服务器选择的线程 */
				synchronized (authLock) {
					authLock.notifyAll();
				}
			} catch (Exception e) {
				// Any failure here, including a reader that is not connected, returns -1 before
				// the TransThread starts.
				Log.e("OTGReaderDrvier", "", e);
				AppLog.log(e.getMessage());
				return -1;
			}

			// 启动透传线程并等待其结束
			try {
				// Holding readLock while starting the thread matters. The thread's final notifyAll
				// needs the same lock, so it cannot fire before this wait releases it.
				synchronized (readLock) {
					thread.start();
					readLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including interruption.
				otg.reset();
				connection.close();
			}
			// 设置网络延时
			if (thread.authDelay == -1) {
				if (thread.serverDelay == -1)
					thread.authDelay = -1;
				else
					thread.authDelay = thread.serverDelay + 150;
			}
			this.netDelay = thread.authDelay;
			return thread.result;
		}
	}

	/**
	 * 进行身份证鉴别，如果在超时时间内，没有结果返回，则返回-5
	 */
	public final int authenticateWithTimeout(long timeout) {
		// Two-slot array shared with AuthThread; only slot 0 is read here, and it starts at -5,
		// which is what comes back when nothing writes it before the wait ends.
		final int[] result = new int[] { -5, 0 };
		final Object lock = new Object();

		synchronized (lock) {
			// Cleared before the thread starts so an earlier run's delay is not reported.
			netDelay = -1;
			// lock is held from before the thread starts, so a notify on it from that thread
			// cannot arrive before the wait begins.
			new AuthThread(this,result, lock).start();

			try {
				// A timeout of 0 waits without limit, as Object.wait(0) does.
				lock.wait(timeout);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		return result[0];
	}

	public final void close() {
		this.otg.close();
	}
	/**
	 * 直接向读卡器透传SIM卡命令
	 */
	public final byte[] transmit(byte[] cmd) throws IOException {
		checkConnected();
		// A non-zero reply status, or no reply at all, throws IOException.
		Packet packet = new Packet().setCommand((byte) 0x12).setStatus((byte) 0x00).setPayload(cmd);
		Packet retPak = otg.transceive(packet);
		if (retPak == null || retPak.getStatus() != (byte) 0)
			throw new IOException("TransmitCard失败");
		return retPak.getPayload();
	}
	/**
	 * Returns 0 and sets state 3 when the device was found; otherwise returns -1 and sets state 0.
	 */
	public final int open() {
		int ret = 0;
		if (otg.open())
			otg.setState(3);
		else {
			otg.setState(0);
			ret = -1;
		}
		return ret;
	}

	public final byte[] powerOnSim() throws IOException {
		checkConnected();
		Packet packet = new Packet().setCommand((byte) 0x11).setStatus((byte) 0x00).setChecksum((byte) 0x11);
		Packet retPak = otg.transceive(packet);
		if (retPak == null || retPak.getStatus() != (byte) 0)
			throw new IOException("SIM卡上电失败");
		return retPak.getPayload();
	}

	/**
	 * The reader's reply is ignored.
	 */
	public final void releaseCard() throws IOException {
		checkConnected();
		Packet packet = new Packet().setCommand((byte) 0x13).setStatus((byte) 0x00).setChecksum((byte) 0x13);
		otg.transceive(packet);
	}
}
