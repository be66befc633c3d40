package com.valsalia.msg.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.TransactionCodes;

import java.sql.SQLException;

/**
 * 轮询连接。
 * 
 */
public class PollingConnection extends ServerConnection implements Runnable {

	/**
	 * 服务器
	 */
	private AbstractServer connectionManager;

	/**
	 * 当前连接的会话
	 */
	private ChannelDaemon currentSession;

	/**
	 * 状态锁
	 */
	private Object lock = new Object();

	/**
	 * The manager supplies the session and the thread that runs the idle check.
	 */
	public PollingConnection(AbstractServer connectionManager,
			int connectionId, int timeout, int state,
			ConnectionConfig connectionData, TransactionCodes codes,
			String name, boolean autoStart, boolean logging,
			String logFile) {
		super(connectionId, timeout, state, connectionData, codes,
				name, autoStart, logging, logFile);
		this.connectionManager = connectionManager;
	}

	/**
	 * 连接活动期间每30秒关闭空闲对象
	 */
	public void run() {
		// An SQLException from isActive or closeIdle restarts the wait; the loop stops only once
		// the connection is inactive.
		while (true) {
			try {
				while (isActive()) {
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException x) {
					}
					closeIdle();
				}
				break;
			} catch (SQLException x) {
			}
		}
	}

	/**
	 * 激活连接。
	 */
	public void activate() throws SQLException {
		synchronized (lock) {
			switch (config.serverType) {
			case 3:
				// An RMI service is reached through its registry; it opens no socket listener of
				// its own (that would take the registry's port).
				super.activate();
				break;
			default:
				// Attaches and starts the idle loop only when not already active, so repeated
				// activate calls do not start extra loops.
				if (!isActive()) {
					currentSession = connectionManager.getConnection(
							config.host,
							config.port);
					// Attach comes before execute so that isActive already sees a session when run
					// starts.
					currentSession.addClient(this);
					this.connectionManager.execute((Runnable) this);
				}
				super.activate();
				break;
			}
		}
	}

	/**
	 * Detaches from the current session and closes all children.
	 */
	public void closeAll() throws SQLException {
		synchronized (lock) {
			switch (config.serverType) {
			default:
				// Detaches only when active; super.closeAll always runs.
				if (isActive()) {
					if (currentSession != null) {
						currentSession.removeClient(this);
					}
					currentSession = null;
				}
				super.closeAll();
				break;
			}
		}
	}

	/**
	 * Determines the state from the current session when it is not yet known.
	 * 
	 * @return <code>true</code> active; <code>false</code> inactive
	 * @exception SQLException
	 */
	public boolean isActive() throws SQLException {
		synchronized (lock) {
			// State 0 means not yet known; it is resolved once from the session as 1 (active) or 3
			// (inactive) and cached after that.
			if (state == 0) {

				switch (config.serverType) {
				default:
					boolean active = currentSession != null
							&& !currentSession.isStopped();
					state = active ? 1 : 3;
					return active;
				}
			}

			return super.isActive();
		}
	}

}
