package com.valsalia.msg.server;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.ServerMessage;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.remote.Agent;
import com.valsalia.security.DES;
import com.valsalia.security.KeyParams;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The hub of a server: the hosted services (ServerConnection), the listening sockets
 * (ChannelDaemon, one per port), the worker threads and buffers they share, the watchers told about
 * every transaction event, and the remote-control calls of the admin tool. A transaction that
 * reports itself here (the driver's transaction watcher) is handed to the service hosting its
 * database.
 */
public abstract class AbstractServer implements TransactionCodes, ServerContext,
		TransactionWatcherListener {

	/**
	 * The port of the server's own service; ChannelDaemon keeps the listener on it alive.
	 */
	public String serverAddress;

	protected String host;

	/**
	 * The remote-control password, the DES key of the admin login.
	 */
	protected byte[] password;

	protected String socketClass;

	protected ServerAccessor accessor;

	/**
	 * Set when this server mirrors a remote one (TCPCLIENT): changes are broadcast to it.
	 */
	protected Agent agent;

	/**
	 * The listener on the server's own port.
	 */
	protected ChannelDaemon mainConnection;

	private ObjectList services = new ObjectList();

	private CacheMap connections = new CacheMap(11);

	/**
	 * The admin windows open on this server; the last one to close shuts the server down.
	 */
	private Vector handlers = new Vector();

	private Vector watchers = new Vector();

	private ServerConfigWatcher configListener;

	private LinkedObjectList bufferPool = new LinkedObjectList();

	private int serviceCounter = 0;

	private final ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
			TimeUnit.SECONDS, new SynchronousQueue(), task -> {
				Thread thread = new Thread(task);
				thread.setDaemon(true);
				return thread;
			});

	protected AbstractServer(String host, String port, byte[] password, String socketClass,
			ServerAccessor accessor) {
		this.host = host;
		this.serverAddress = port;
		this.password = password;
		this.socketClass = socketClass;
		this.accessor = accessor;
	}

	/**
	 * Builds the listener of one port.
	 */
	public abstract ChannelDaemon createConnection(AbstractServer server, String name, String host,
			String port, int backlog, String socketType) throws SQLException;

	public void execute(Runnable task) {
		pool.execute(task);
	}

	public int getPoolSize() {
		return pool.getActiveCount();
	}

	public ByteSerialBuffer acquireBuffer() {
		synchronized (bufferPool) {
			if (bufferPool.size() > 0)
				return (ByteSerialBuffer) bufferPool.removeFirst();
		}
		return new ByteSerialBuffer(1024);
	}

	public void releaseBuffer(ByteSerialBuffer buffer) {
		if (buffer == null)
			return;
		synchronized (bufferPool) {
			if (bufferPool.size() < 64)
				bufferPool.add(buffer);
		}
	}

	public ServerAccessor getFactory() {
		return accessor;
	}

	/**
	 * The listener of a port, opened on first use.
	 */
	public synchronized ChannelDaemon getConnection(String host, String port) throws SQLException {
		ChannelDaemon conn = (ChannelDaemon) connections.get(port);
		if (conn == null || conn.isStopped()) {
			conn = createConnection(this, this.host, host, port, 50, socketClass);
			connections.put(port, conn);
		}
		return conn;
	}

	/**
	 * Drops a listener that has shut down.
	 */
	public synchronized void dropConnection(ChannelDaemon conn) {
		if (conn != null && connections.get(conn.port) == conn)
			connections.remove(conn.port);
	}

	public boolean isConnected() {
		return agent != null;
	}

	public void shutdown() {
		Object[] conns;
		synchronized (this) {
			conns = connections.values();
		}
		for (int i = 0; i < conns.length; i++)
			((ChannelDaemon) conns[i]).shutdown();
		if (agent != null)
			agent.stop();
	}

	// ---- services

	public Object[] getServices() {
		synchronized (services) {
			return services.toArray();
		}
	}

	public int getServiceCount() {
		return services.size();
	}

	public ConnectionInfo getServiceAt(int index) {
		synchronized (services) {
			return index >= 0 && index < services.size() ? (ConnectionInfo) services.get(index)
					: null;
		}
	}

	public int[] getServiceIds() {
		Object[] s = getServices();
		int[] ids = new int[s.length];
		for (int i = 0; i < s.length; i++)
			ids[i] = ((ServerConnection) s[i]).getId();
		return ids;
	}

	public ServerConnection getServiceById(int id) {
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++)
			if (((ServerConnection) s[i]).getId() == id)
				return (ServerConnection) s[i];
		return null;
	}

	/**
	 * By the service's name.
	 */
	public ServerConnection getServiceByName(String name) {
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++)
			if (((ServerConnection) s[i]).getName().equals(name))
				return (ServerConnection) s[i];
		return null;
	}

	public ConnectionInfo findServiceByName(String name) {
		return getServiceByName(name);
	}

	public int indexOfService(String name) {
		synchronized (services) {
			for (int i = 0; i < services.size(); i++)
				if (((ServerConnection) services.get(i)).getName().equals(name))
					return i;
		}
		return -1;
	}

	/**
	 * By the service's database url.
	 */
	public ConnectionInfo findInterface(String url) {
		return getServiceIgnoreCase(url);
	}

	public ServerConnection getServiceIgnoreCase(String url) {
		if (url == null)
			return null;
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++)
			if (url.equalsIgnoreCase(((ServerConnection) s[i]).getUrl()))
				return (ServerConnection) s[i];
		return null;
	}

	/**
	 * By the database path (ServerConnection.getDatabasePath) or the url.
	 */
	public ServerConnection requireService(String key) {
		if (key == null)
			return null;
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++) {
			ServerConnection conn = (ServerConnection) s[i];
			if (key.equalsIgnoreCase(conn.getDatabasePath()) || key.equalsIgnoreCase(conn.getUrl()))
				return conn;
		}
		return null;
	}

	/**
	 * The service of a driver type hosting the database at path.
	 */
	public ServerConnection findServiceByCodeAndName(int driverType, String path) {
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++) {
			ServerConnection conn = (ServerConnection) s[i];
			if (samePath(path, conn.getConfig()))
				return conn;
		}
		return null;
	}

	/**
	 * The service holding the transaction of that id.
	 */
	public ServerConnection findServiceContaining(int transactionId) {
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++)
			if (((ServerConnection) s[i]).findTransaction(transactionId) != null)
				return (ServerConnection) s[i];
		return null;
	}

	private static boolean samePath(String path, ConnectionConfig config) {
		if (path == null || config == null)
			return false;
		path = trimPath(path);
		return path.equalsIgnoreCase(trimPath(config.path))
				|| path.equalsIgnoreCase(trimPath(config.database));
	}

	private static String trimPath(String path) {
		if (path == null)
			return "";
		path = path.replace('\\', '/');
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	public boolean isServiceRunning(ServerConnection conn) {
		try {
			return conn != null && conn.isActive();
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Builds a service; a subclass may give it another class.
	 */
	protected ServerConnection newService(int id, int timeout, int state, ConnectionConfig config,
			String name, boolean autoStart, boolean logging, String logFile) throws SQLException {
		return accessor.createConnection(this, id, timeout, state, config, this, name, autoStart,
				logging, logFile);
	}

	/**
	 * Adds a service for a database url under a name; id 0 takes the next free id.
	 */
	public synchronized ServerConnection addService(int id, int timeout, int state, String name,
			String url, boolean autoStart, boolean logging, String logFile) throws SQLException {
		ConnectionConfig config = accessor.lookupSession(url);
		if (id == 0 || getServiceById(id) != null) {
			do
				id = ++serviceCounter;
			while (getServiceById(id) != null);
		} else if (id > serviceCounter)
			serviceCounter = id;
		ServerConnection conn = newService(id, timeout, state, config, name, autoStart, logging,
				logFile);
		synchronized (services) {
			services.add(conn);
		}
		doTransaction(102, conn);
		notifyConfigChange(1, conn);
		saveProperties();
		return conn;
	}

	/**
	 * Replaces a service's settings: the same url keeps the service, another one replaces it.
	 */
	public synchronized ServerConnection updateService(ServerConnection conn, String name,
			String url, boolean autoStart, boolean logging, String logFile) throws SQLException {
		if (conn == null)
			return null;
		if (url != null && !url.equalsIgnoreCase(conn.getUrl())) {
			removeService(conn);
			return addService(conn.getId(), conn.getTimeout(), 0, name, url, autoStart, logging,
					logFile);
		}
		notifyConfigChange(2, conn);
		conn.setName(name);
		conn.setAutoStart(autoStart);
		conn.setLogging(logging);
		conn.setLogFile(logging ? logFile : null);
		doTransaction(104, conn);
		notifyConfigChange(1, conn);
		saveProperties();
		return conn;
	}

	/**
	 * Removes a service (a subclass closes it first); returns it, or null when it was not held.
	 */
	public synchronized ServerConnection removeService(ServerConnection conn) throws SQLException {
		if (conn == null)
			return null;
		boolean removed;
		synchronized (services) {
			removed = services.removeElement(conn);
		}
		if (!removed)
			return null;
		doTransaction(103, conn);
		notifyConfigChange(2, conn);
		saveProperties();
		return conn;
	}

	/**
	 * Stops a running service, or starts a stopped one.
	 */
	public void startOrStopService(ServerConnection conn, boolean running) throws SQLException {
		if (conn == null)
			return;
		if (isConnected())
			broadcastIds(running ? 101 : 100, new int[] { conn.getId() });
		else if (running)
			conn.closeAll();
		else
			conn.activate();
	}

	/**
	 * Starts every service marked to start with the server.
	 */
	public static void startAutoRunServices(AbstractServer server) {
		if (server == null)
			return;
		Object[] s = server.getServices();
		for (int i = 0; i < s.length; i++) {
			ServerConnection conn = (ServerConnection) s[i];
			try {
				if (conn.isAutoStart() && !conn.isActive())
					conn.activate();
			} catch (SQLException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Stops every running service.
	 */
	public static void stopAllServices(AbstractServer server) {
		if (server == null)
			return;
		Object[] s = server.getServices();
		for (int i = 0; i < s.length; i++) {
			ServerConnection conn = (ServerConnection) s[i];
			try {
				if (conn.isActive())
					conn.closeAll();
			} catch (SQLException e) {
				System.err.println(e);
			}
		}
	}

	// ---- service state, as exchanged with the admin tool: {int[]{id, timeout, state}, name, url,
	// boolean[]{autoStart, logging}, logFile}

	public static Object[] saveServiceState(ServerConnection conn) {
		return new Object[] { new int[] { conn.getId(), conn.getTimeout(), conn.getState() },
				conn.getName(), conn.getUrl(),
				new boolean[] { conn.isAutoStart(), conn.isLogging() }, conn.getLogFile() };
	}

	public Object[][] saveState() {
		Object[] s = getServices();
		Object[][] state = new Object[s.length][];
		for (int i = 0; i < s.length; i++)
			state[i] = saveServiceState((ServerConnection) s[i]);
		return state;
	}

	public ServerConnection createServiceFromState(Object[] state) throws SQLException {
		int[] v = (int[]) state[0];
		ServerConnection conn = getServiceById(v[0]);
		if (conn != null)
			return restoreServiceState(conn, state);
		boolean[] flags = (boolean[]) state[3];
		return addService(v[0], v[1], v[2], (String) state[1], (String) state[2], flags[0],
				flags[1], (String) state[4]);
	}

	public ServerConnection restoreServiceState(ServerConnection conn, Object[] state)
			throws SQLException {
		if (conn == null)
			return null;
		int[] v = (int[]) state[0];
		boolean[] flags = (boolean[]) state[3];
		conn = updateService(conn, (String) state[1], (String) state[2], flags[0], flags[1],
				(String) state[4]);
		if (conn != null) {
			conn.setTimeout(v[1]);
			conn.setState(v[2]);
		}
		return conn;
	}

	public void restoreState(Object[][] state) throws SQLException {
		if (state == null)
			return;
		for (int i = 0; i < state.length; i++)
			createServiceFromState(state[i]);
	}

	// ---- configuration file: name_url, name_autoStart, name_logging, name_logFile per service

	public Properties toProperties() {
		Properties p = new Properties();
		Object[] s = getServices();
		for (int i = 0; i < s.length; i++) {
			ServerConnection conn = (ServerConnection) s[i];
			String name = conn.getName();
			p.setProperty(name + "_url", conn.getUrl());
			p.setProperty(name + "_autoStart", String.valueOf(conn.isAutoStart()));
			p.setProperty(name + "_logging", String.valueOf(conn.isLogging()));
			if (conn.getLogFile() != null)
				p.setProperty(name + "_logFile", conn.getLogFile());
		}
		return p;
	}

	public void loadProperties(Properties p) {
		java.util.Enumeration keys = p.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!key.endsWith("_url"))
				continue;
			String name = key.substring(0, key.length() - 4);
			if (getServiceByName(name) != null)
				continue;
			try {
				addService(0, 0, 0, name, p.getProperty(key),
						Boolean.valueOf(p.getProperty(name + "_autoStart")).booleanValue(),
						Boolean.valueOf(p.getProperty(name + "_logging")).booleanValue(),
						p.getProperty(name + "_logFile"));
			} catch (SQLException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * Writes the configuration back; a subclass with a file does it.
	 */
	protected void saveProperties() {
	}

	// ---- watchers

	public void addTransactionWatcherListner(TransactionCodes watcher) {
		if (watcher != null && !watchers.contains(watcher))
			watchers.addElement(watcher);
	}

	public void removeTransactionWatcherListner(TransactionCodes watcher) {
		watchers.removeElement(watcher);
	}

	public Vector getHandlers() {
		return handlers;
	}

	public ServerConfigWatcher getConfigListener() {
		return configListener;
	}

	/**
	 * A listener that replaces one which handles changes itself (a logger) passes them on to it.
	 */
	public void setConfigListener(ServerConfigWatcher listener) {
		if (listener != null && configListener instanceof ServerConfigChangeHandle
				&& configListener != listener)
			listener.addServerConfigChangeHandle((ServerConfigChangeHandle) configListener);
		configListener = listener;
	}

	public void clearConfigListener() {
		configListener = null;
	}

	private void notifyConfigChange(int event, ConnectionInfo conn) {
		if (configListener instanceof ServerConfigChangeHandle)
			((ServerConfigChangeHandle) configListener).onServiceConfigChanged(event, conn);
	}

	/**
	 * A transaction not yet in a service joins the service hosting its database; every event then
	 * goes to the watchers.
	 */
	public void doTransaction(int code, GetServerInterface source) throws SQLException {
		if (code == UPDATE_TIME && source instanceof Transaction && source.getServer() == null) {
			Transaction t = (Transaction) source;
			ServerConnection conn = findServiceByCodeAndName(0, t.getDatabaseName());
			if (conn != null && conn.isActive()) {
				t.setServer(conn);
				// The service registers it and hands the event back here with its server set.
				conn.doTransaction(code, t);
				return;
			}
		}
		Object[] h = watchers.toArray();
		for (int i = 0; i < h.length; i++) {
			try {
				((TransactionCodes) h[i]).doTransaction(code, source);
			} catch (Exception e) {
			}
		}
	}

	// ---- remote control

	/**
	 * Sends a command (100-104, 200, 201) to the mirrored remote server.
	 */
	public void broadcastIds(int code, int[] ids) throws SQLException {
		broadcastWithData(code, ids, null);
	}

	public void broadcastWithData(int code, int[] ids, Object[] data) throws SQLException {
		if (agent != null)
			agent.broadcastTask(new ServerMessage(code, ids, data));
	}

	private DES newCipher() {
		byte[] key = password == null ? Constants.DEFAULT_KEY : password;
		return new DES(new KeyParams(key, 0, key.length, false));
	}

	/**
	 * The admin login (0x1000001): the client's DES-encrypted time stamp pair must decode with
	 * this server's password; the reply is the encrypted state of all services.
	 */
	public byte[] invokeRemote(int type, ByteSerialBuffer buffer) throws SQLException {
		if (type != ProtocolTypes.ADMIN_LOGIN)
			throw DriverRegistry.newSqlException("Unsupported remote call " + type, 393216);
		byte[] header = (byte[]) buffer.readObject();
		DES des = newCipher();
		byte[] plain = des.decryptPadded(header, 0, header.length);
		if (plain.length < 8
				|| ByteUtil.readUnsigned(plain, 0, 4) - 80298029 != ByteUtil.readUnsigned(plain, 4, 4))
			throw DriverRegistry.newSqlException("Invalid remote control password", 163840);
		ByteSerialBuffer out = new ByteSerialBuffer(1024);
		out.writeObject(saveState());
		return des.encryptPadded(out.getBuffer(), 0, out.getSize());
	}

	/**
	 * The admin tool's other calls on a logged-in control session: 0x1000002 compares service
	 * ids, 0x1000003 the transaction ids of one service; each answers {removed ids, new entries}.
	 */
	public Object handleCall(int type, ByteSerialBuffer buffer) throws SQLException {
		switch (type) {
		case ProtocolTypes.SYNC_SERVICES: {
			int[] known = (int[]) buffer.readObject();
			return diff(known, getServiceIds(), true, 0);
		}
		case ProtocolTypes.SYNC_TRANSACTIONS: {
			int[][] arg = (int[][]) buffer.readObject();
			ServerConnection conn = getServiceById(arg[0][0]);
			if (conn == null)
				return new Object[] { arg[1], null };
			return diff(arg[1], conn.getTransactionIds(), false, arg[0][0]);
		}
		case ProtocolTypes.LOG_OPEN:
		case ProtocolTypes.LOG_WRITE:
		case ProtocolTypes.LOG_CLOSE:
			// A remote admin tool's log open/write/close (AdminRequestHandler): this server's own
			// logger (FileLogger, set up by AdminUtil.createServer) already writes each of these
			// lines into the service's log file, so the client's copy is acknowledged, not
			// written twice.
			buffer.readObject();
			return null;
		}
		throw DriverRegistry.newSqlException("Unsupported remote call " + type, 393216);
	}

	private Object[] diff(int[] known, int[] current, boolean services, int serviceId) {
		if (known == null)
			known = new int[0];
		ObjectList removed = new ObjectList();
		for (int i = 0; i < known.length; i++) {
			boolean found = false;
			for (int j = 0; j < current.length && !found; j++)
				found = known[i] == current[j];
			if (!found)
				removed.add(Integer.valueOf(known[i]));
		}
		ObjectList added = new ObjectList();
		for (int j = 0; j < current.length; j++) {
			boolean found = false;
			for (int i = 0; i < known.length && !found; i++)
				found = known[i] == current[j];
			if (found)
				continue;
			if (services) {
				added.add(saveServiceState(getServiceById(current[j])));
			} else {
				Transaction t = getServiceById(serviceId).findTransaction(current[j]);
				if (t != null)
					added.add(new Object[] { new int[] { serviceId, t.getId(), t.getStatus() },
							t.getUser() });
			}
		}
		int[] ids = new int[removed.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Integer) removed.get(i)).intValue();
		return new Object[] { ids, added.toArray() };
	}
}
