/*
 * Adapts one PooledXAConnection to the XAResource interface. Each transaction call checks its
 * arguments, throws XAException with XAER_INVAL for a null Xid or an unsupported recover flag, and
 * otherwise forwards to the connection. The transaction methods and isSameRM are synchronized, so
 * calls through one adapter run one at a time.
 */
package com.valsalia.sql;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class XAResourceAdapter implements XAResource {
	private PooledXAConnection manager;
	/**
	 * Stored only. setTransactionTimeout returns false, which under the XAResource contract
	 * reports that the timeout was not applied.
	 */
	private int timeout;
	private boolean active = true;

	public XAResourceAdapter(PooledXAConnection stub) {
		this.manager = stub;
	}

	@Override
	public int getTransactionTimeout() throws XAException {
		return this.timeout;
	}

	@Override
	public boolean setTransactionTimeout(int txSecs) throws XAException {
		timeout = txSecs;
		return false;
	}

	/**
	 * Two adapters count as the same resource manager when their wrapped connections are equal by
	 * equals; any other XAResource, or null, gives false.
	 */
	@Override
	public synchronized boolean isSameRM(XAResource xares) throws XAException {
		// Is this of the right class
		if (!(xares instanceof XAResourceAdapter)) {
			return false;
		}
		// Is it the same stub?
		return manager.equals(((XAResourceAdapter) xares).manager);
	}

	@Override
	public synchronized Xid[] recover(int flags) throws XAException {
		// Only the three standard scan flags, or start and end combined, are accepted; any other value is rejected as invalid.
		if ((flags != XAResource.TMNOFLAGS) && (flags != XAResource.TMSTARTRSCAN) && (flags != XAResource.TMENDRSCAN)
				&& (flags != (XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN))) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			return manager.recover();
		}
	}

	@Override
	public synchronized int prepare(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			return manager.prepare(xid);
		}
	}

	@Override
	public synchronized void forget(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			manager.forget(xid);
		}
	}

	@Override
	public synchronized void rollback(Xid xid) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			manager.rollback(xid);
		}
	}

	@Override
	public synchronized void end(Xid xid, int flags) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			manager.end(xid, flags);
		}
	}

	@Override
	public synchronized void start(Xid xid, int flags) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			manager.start(xid, flags);
		}
	}

	@Override
	public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
		if (xid == null) {
			throw new XAException(XAException.XAER_INVAL);
		} else {
			manager.commit(xid, onePhase);
		}
	}
}
