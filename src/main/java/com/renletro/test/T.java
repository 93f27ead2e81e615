/*
 * Two threads alternate through turn, guarded by lock. The sender prints when turn is 1 and sets
 * it to 0; the receiver prints when it is 0 and sets it back. Output therefore alternates Sent and
 * Received, ten times each, starting with Sent.
 */
package com.renletro.test;

public class T extends Thread {
	// 固定的锁对象，turn 会被重新赋值，不能用作锁
	private static final Object lock = new Object();
	private static Integer turn = 1;

	public static void main(String[] args) {
		new T(1).start();
		new T(2).start();
	}

	private int	mode; // 1 发消息，2接收消息

	private T(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			if (mode == 2) {
				for (int i = 0; i < 10;) {
					synchronized (lock) {
						while (turn != 0)
							lock.wait();
						System.out.println("Message Received.");
						turn = 1;
						lock.notifyAll();
					}
					sleep(100);
					i++;
				}
			} else {
				for (int i = 0; i < 10;) {
					synchronized (lock) {
						while (turn != 1)
							lock.wait();
						System.out.println("Message Sent.");
						turn = 0;
						lock.notifyAll();
					}
					sleep(100);
					i++;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
