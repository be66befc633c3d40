package com.valsalia.msg.server;

/**
 * A remote control client's login on a service: sessions bound to its id receive the events and
 * replies forwarded by ChannelDaemon.forwardData. Closing it (0x403) removes it from its service.
 */
public class Request implements ServerHandle {
	private static final Object idLock = new Object();
	private static short idCounter = 0;

	private short id;
	private ChannelDaemon owner;

	public Request(ChannelDaemon owner) {
		this.owner = owner;
		synchronized (idLock) {
			// Ids stay in 1..Short.MAX_VALUE; 0 marks an unbound session.
			if (idCounter == Short.MAX_VALUE)
				idCounter = 0;
			id = ++idCounter;
		}
	}

	public short getId() {
		return id;
	}

	public void dispatch() {
		owner.removeRequest(this);
	}
}
