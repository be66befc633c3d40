package com.valsalia.sql.admin;

/**
 * Keeps the service's process alive: the server's own threads are daemon threads, so this one
 * waits until signal() is called at shutdown.
 */
public class WakeupThread extends Thread {

	private boolean signalled = false;

	public WakeupThread() {
		super("HxttService");
	}

	@Override
	public void run() {
		synchronized (this) {
			while (!signalled) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public synchronized void signal() {
		signalled = true;
		notifyAll();
	}
}
