/*
 * Keeps one Bluetooth serial link to the reader and turns it into a blocking request and reply
 * call. connect starts a ConnectThread and waits on this object's monitor until the state leaves 2
 * or the connect timeout passes. connected wraps the socket in a Channel and starts both proxy
 * threads. transceive holds responseLock for the whole exchange, so callers take turns: it clears
 * response, queues the packet under queueLock and waits for readResponse to fill response.
 * stopThreads, run by connect and close, interrupts the proxies, closes the channel and empties
 * the queue.
 */
package app.env;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import apdu.Packet;
import app.comm.Connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serial-port (SPP) link to the Bluetooth reader. States: 0 none, 1 listening, 2 connecting, 3
 * connected; each change goes to the listener. A packet handed to transceive is queued for the
 * WriteProxyThread, which writes it; the ReadProxyThread, woken by the first write, reads the
 * reader's reply frames and hands each to the waiting transceive.
 */
public final class Transport {
	String tag = "BTReaderTransport";
	BluetoothAdapter adapter;
	Object readLock = new Object();
	Object queueLock = new Object();
	/**
	 * Packets waiting for the write thread; stopThreads clears it.
	 */
	List queue = new ArrayList();
	Channel channel;

	private int state = 0;
	private StateListener listener;
	private ConnectThread connectThread;
	private ReadProxyThread readThread;
	private WriteProxyThread writeThread;
	private final Object responseLock = new Object();
	private Packet response;
	/**
	 * Both timeouts are in milliseconds: 15000 bounds connect's wait, and 5000 bounds each
	 * transceive.
	 */
	private long connectTimeout = 15000;
	private long replyTimeout = 5000;

	public Transport(StateListener listener) {
		this.listener = listener;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public final synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		Log.d(tag, "setState() " + this.state + " -> " + state);
		this.state = state;
		// notifyAll wakes connect's wait loop so it can re-check the state.
		notifyAll();
		if (listener != null) {
			listener.stateChanged(state);
		}
	}

	/**
	 * Connects to the first paired device. Returns 0 once connected, -1 otherwise.
	 */
	public final int open() {
		Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
		if (bonded == null || bonded.isEmpty()) {
			AppLog.log("没有已配对的阅读器");
			return -1;
		}
		// Which paired device counts as first follows the set's iteration order.
		return connect(bonded.iterator().next().getAddress());
	}

	/**
	 * Connects to the reader with this Bluetooth address and waits for the outcome. Returns 0 once
	 * connected, -1 otherwise.
	 */
	public final synchronized int connect(String address) {
		Log.d(tag, "connect to: " + address);
		AppLog.log("connect to: " + address);
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return -1;
		}
		// Any earlier link, its threads and its queued packets are dropped before a new attempt.
		stopThreads();
		connectThread = new ConnectThread(this, adapter.getRemoteDevice(address));
		// connect holds the monitor, so connected and setState cannot run until wait releases it,
		// and no state change is missed.
		setState(2);
		connectThread.start();
		long end = System.currentTimeMillis() + connectTimeout;
		try {
			while (state == 2 && System.currentTimeMillis() < end) {
				// Math.max(1, …) keeps the argument above 0, because wait(0) would wait without
				// limit.
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			Log.e(tag, "", e);
		}
		// On timeout the state is still 2, so -1 is returned.
		return state == 3 ? 0 : -1;
	}

	final synchronized void connected(BluetoothSocket socket) {
		Log.d(tag, "connected");
		AppLog.log("connected");
		try {
			channel = new Channel(socket);
		} catch (IOException e) {
			Log.e(tag, "temp sockets not created", e);
			// A stream that cannot be opened counts as a failed connect and sets state 0.
			connectionFailed();
			return;
		}
		readThread = new ReadProxyThread(this);
		writeThread = new WriteProxyThread(this);
		readThread.start();
		writeThread.start();
		// the first write's wake-up must find the read thread waiting
		while (readThread.isAlive() && readThread.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
		setState(3);
	}

	final void connectionFailed() {
		Log.e(tag, "Unable to connect device");
		AppLog.log("Unable to connect device");
		setState(0);
	}

	final synchronized void setConnectThread(ConnectThread thread) {
		connectThread = thread;
	}

	/**
	 * Reads the reader's frames for as long as the link lasts (from the first write on) and hands
	 * each to the waiting transceive; one that nobody waits for is dropped by the next transceive.
	 * A read error means the link is lost.
	 */
	final void readResponse() {
		// Snapshot of the channel: if stopThreads later nulls or replaces channel, the catch
		// treats the error as a deliberate close, not a lost link.
		Channel current = channel;
		try {
			while (current != null) {
				Packet reply = current.frames.receive();
				synchronized (responseLock) {
					// A new frame overwrites any earlier one that no transceive claimed.
					response = reply;
					responseLock.notifyAll();
				}
			}
		} catch (IOException e) {
			if (current != channel) {
				return; // closed here
			}
			Log.e(tag, "disconnected", e);
			AppLog.log("连接丢失 " + e.getMessage());
			// Only a connected link drops to state 0 here.
			if (getState() == 3) {
				setState(0);
			}
			synchronized (responseLock) {
				// Wakes a waiting transceive so it sees the state change and returns null.
				responseLock.notifyAll();
			}
		}
	}

	/**
	 * Sends a packet to the reader and returns its reply, or null when not connected or when no
	 * reply comes within the reply timeout.
	 */
	public final Packet transceive(Packet packet) {
		// Holding responseLock for the whole exchange means a second caller waits until the first
		// has its reply or times out.
		synchronized (responseLock) {
			if (getState() != 3) {
				return null;
			}
			// Drops a stale frame left over from an earlier unclaimed reply.
			response = null;
			synchronized (queueLock) {
				queue.add(packet);
				queueLock.notifyAll();
			}
			long end = System.currentTimeMillis() + replyTimeout;
			try {
				// The loop ends on a reply, a lost link or the reply timeout; Math.max(1, …)
				// avoids the unbounded wait(0).
				while (response == null && getState() == 3 && System.currentTimeMillis() < end) {
					responseLock.wait(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				Log.e(tag, "", e);
			}
			Packet reply = response;
			response = null;
			return reply;
		}
	}

	/**
	 * Resets the reader after a card read (command 0x91); its reply is not checked.
	 */
	public final void reset() {
		transceive(new Packet().setCommand((byte) 0x91).setStatus((byte) 0).setChecksum((byte) 0x91));
	}

	public final synchronized void close() {
		stopThreads();
		// The listener hears state 0 only if the state was not already 0.
		if (state != 0) {
			setState(0);
		}
	}

	private void stopThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (readThread != null) {
			readThread.interrupt();
			readThread = null;
		}
		if (writeThread != null) {
			writeThread.interrupt();
			writeThread = null;
		}
		if (channel != null) {
			channel.close();
			channel = null;
		}
		synchronized (queueLock) {
			queue.clear();
		}
	}

	/**
	 * The open serial-port socket, carrying the same frames as the TCP side.
	 */
	static final class Channel {
		private final BluetoothSocket socket;
		final Connection frames;

		Channel(BluetoothSocket socket) throws IOException {
			this.socket = socket;
			this.frames = Connection.wrapStreams(new DataInputStream(socket.getInputStream()),
					new DataOutputStream(socket.getOutputStream()));
		}

		final void write(Packet packet) throws IOException {
			frames.send(packet);
		}

		final void close() {
			// The wrapped connection has no socket, so close(false) closes its streams without
			// sending a close packet; the socket is closed next.
			frames.close(false);
			try {
				socket.close();
			} catch (IOException e) {
				AppLog.log("close() of connected socket failed " + e.getMessage());
			}
		}
	}
}
