package com.valsalia.msg.server;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.msg.ProtocolTypes;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.ServerMessage;
import com.valsalia.msg.Transaction;

import java.sql.SQLException;

/**
 * 消息处理中心类。 <br>
 * 在自己的线程中处理某个会话排队的请求、响应和事件。
 */
public abstract class MessageProcessor implements Runnable {

	/**
	 * 等待处理的请求
	 */
	private LinkedObjectList pendingRequests = new LinkedObjectList();

	/**
	 * 等待处理的响应和事件
	 */
	private LinkedObjectList pendingResponses = new LinkedObjectList();

	/**
	 * 所属会话
	 */
	protected ChannelDaemon session;

	/**
	 * 是否已关闭
	 */
	private volatile boolean closed = false;

	/**
	 * 往请求队列加入一个请求
	 * 
	 * @param packet
	 *            新请求
	 */
	protected void enqueueRequest(ServerPacket packet) {
		synchronized (pendingRequests) {
			pendingRequests.add(packet);
		}
	}

	/**
	 * 写入响应队列
	 * 
	 * @param buf
	 *            要写入的响应
	 */
	protected void enqueueResponse(ByteSerialBuffer buf) {
		synchronized (pendingResponses) {
			pendingResponses.add(buf);
		}
	}

	/**
	 * 把一个事件放入响应队列，等待发送
	 * 
	 * @param event
	 *            要发送的事件
	 */
	protected void enqueueEvent(ServerMessage event) {
		synchronized (pendingResponses) {
			pendingResponses.add(event);
		}
	}

	/**
	 * 构造一个处理器，并交给服务器执行
	 * 
	 * @param session
	 *            所属会话
	 */
	protected MessageProcessor(ChannelDaemon session) {
		// Session is set before execute because run uses it at once.
		this.session = session;
		session.context.execute(this);
	}

	/**
	 * Closing here only sets the flag that ends run; the queues are dropped afterwards.
	 */
	protected void finalize() throws SQLException {
		close();
		pendingRequests = null;
		pendingResponses = null;
	}

	/**
	 * 是否关闭
	 * 
	 * @return 若关闭，则真，否则假
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * 关闭处理器。
	 */
	public void close() {
		// Not synchronized; run reads closed at the top of each pass, so the loop may finish its
		// current item first.
		closed = true;
	}

	/**
	 * 在关闭之前不断处理队列中的工作
	 */
	public final void run() {

		// responses has priority.
		while (closed == false) {

			// Responses and events are taken before requests, and each handled one restarts the
			// loop, so requests wait until this queue is empty.
			Object work = null;
			synchronized (pendingResponses) {
				if (pendingResponses.size() > 0) {
					work = pendingResponses.removeFirst();

				}
			}
			if (work != null) {
				if (work instanceof ByteSerialBuffer) {
					ByteSerialBuffer buf = (ByteSerialBuffer) work;

					try {

						handleCommand(buf);

					} catch (Exception e) {

						// A failed command is turned into a code 999 event queued for the client,
						// so the failure is reported rather than lost.
						enqueueEvent(new ServerMessage(999, null, e));

						System.err.println(e);

					} finally {

						// The buffer goes back to the server pool whether or not the command
						// succeeded.
						session.context.releaseBuffer(buf);

					}
				} else {

					try {

						writeEvent((ServerMessage) work);

					} catch (SQLException x) {

						System.err.println(x);

					}
				}
				// Go back to the response queue before looking at any request.
				continue;
			}

			work = null;
			synchronized (pendingRequests) {
				if (pendingRequests.size() > 0) {
					work = pendingRequests.removeFirst();
				}
			}
			if (work != null) {

				ServerPacket request = (ServerPacket) work;

				// run in a separate task only while other work is waiting
				// and the pool is not too large
				if (ProtocolTypes.isAdminCall(request.type) == false
						&& shouldDefer(request) == false
						&& canRunLocally(request.type) == false
						&& pendingRequests.size() + pendingResponses.size() > 0
						&& session.context.getPoolSize() <= 600) {
					// Handed to the pool only when other work is queued and the pool size is at
					// most 600, so a busy queue is not held up by one request; otherwise it runs
					// on this thread.
					new RequestTask(this, request);
				} else {
					try {
						processRequest(request);
					} catch (SQLException x) {
						replyError(request, x);
					}
				}
			}

			// Reads sizes without the locks; a stale value only costs one extra 1 ms sleep or
			// skips it.
			if (pendingRequests.size() + pendingResponses.size() <= 0) {
				// nothing queued, yield the CPU briefly
				try {
					Thread.sleep(1);
				} catch (InterruptedException x) {
				}
			}
		} // of while

		// clearance
		pendingRequests.clear();
		pendingResponses.clear();
	}

	/**
	 * extend the provided byte array and append the id as 4 bytes
	 * */
	protected byte[] appendInt(byte[] data, int id) {
		// Example: a 3-byte array with id 7 gives 7 bytes, the first 3 copied and the id written
		// at offset 3.
		byte[] temp = new byte[data.length + 4];
		System.arraycopy(data, 0, temp, 0, data.length);
		ByteUtil.writeInt(id, temp, data.length, 4);
		return temp;
	}

	/**
	 * 若为真，该类型的请求在本线程内处理
	 */
	public abstract boolean canRunLocally(int typeCode);

	/**
	 * 若为真，该请求在本线程内处理
	 */
	protected abstract boolean shouldDefer(ServerPacket request);

	/**
	 * 处理一个已经缓存的对象
	 */
	protected abstract Object processCached(AbstractServer server,
			ServerPacket request, Object cached);

	/**
	 * 执行请求服务的动作.
	 */
	protected abstract Object executeRequest(ServerPacket request, Object cached)
			throws SQLException;

	/**
	 * 执行请求并发送响应
	 * 
	 * @param request
	 *            请求包
	 */
	protected void processRequest(ServerPacket request) throws SQLException {

		// resolve remote id of local object
		Object cached = session.processMessage(request);
		// When no cached object matches, the value is the closed-object reply, which
		// executeRequest then receives.
		Object value = cached != null ? processCached(session.context, request,
				cached) : remoteClosedError(request);

		// execute request
		value = executeRequest(request, value);

		// build response
		ByteSerialBuffer buf = session.context.acquireBuffer();
		// writeResponse resets the buffer, so a pooled buffer may still hold old data.
		writeResponse(request, value, buf);

		try {
			// transmit response
			request.session.write(buf.getBuffer(), 0, buf.getSize());
		} finally {
			// put back response buffer
			session.context.releaseBuffer(buf);
		}
	}

	/**
	 * Answers a request whose processing failed with the exception, so the client does not wait
	 * for it.
	 */
	void replyError(ServerPacket request, SQLException x) {
		ByteSerialBuffer buf = session.context.acquireBuffer();
		try {
			writeResponse(request, x, buf);
			request.session.write(buf.getBuffer(), 0, buf.getSize());
		} catch (Exception y) {
			System.err.println(y);
		} finally {
			session.context.releaseBuffer(buf);
		}
	}

	/**
	 * Writes the serial form of the response to the specified
	 * <code>ServerPacket</code> into the buffer.
	 * 
	 * @param request
	 *            request to be replied
	 * @param value
	 *            response
	 * @param buf
	 *            buffer to write the response to
	 */
	protected static void writeResponse(ServerPacket request, Object value,
			ByteSerialBuffer buf) {
		// reinitialize the buffer for output
		buf.reset();

		// leave space for the response 4-byte size
		buf.setSize(4);

		// id path
		buf.writeRawByte((byte) request.data.length);
		// The path length is written as one byte, so paths longer than 255 bytes will not
		// round-trip.
		buf.write(request.data);

		// request id
		buf.writeRawInt(request.requestId);

		// type
		buf.writeRawInt(request.type);

		// value
		try {
			// If the value cannot be serialized the exception is written in its place; if that
			// also fails, the value part is left as far as it got.
			buf.writeObject(value);
		} catch (SQLException x) {
			try {
				buf.writeObject(x); // exception -- if possible
			} catch (SQLException y) {
			}
		}

		// total size at offset 0
		buf.putInt(0, buf.getSize());
	}

	/**
	 * 处理缓冲区中的控制命令。
	 * 
	 * @param buf
	 *            存放命令的缓冲区
	 * @throws SQLException
	 *             处理失败时
	 */
	protected void handleCommand(ByteSerialBuffer buf) throws SQLException {

		// The command code is the int at offset 0; the value begins at offset 4.
		int command = buf.readInt(0);
		Object value = ByteSerialBuffer.readValue(buf.getBuffer(),
				new int[] { 4, 0, 0 });

		switch (command) {

		case 100:

			// Commands 100, 101, 103, 200 and 201 expect an int array whose first entry is the
			// service id; 102 and 104 read an Object array and take its element 1, the state,
			// whose first entry is an int array starting with the service id.
			ServerConnection host = session.context
					.getServiceById(((int[]) value)[0]);
			if (host != null) {
				host.activate();
			}

			break;

		case 101:

			host = session.context.getServiceById(((int[]) value)[0]);
			if (host != null) {
				host.closeAll();
			}

			break;

		case 102:

			session.context
					.createServiceFromState((Object[]) ((Object[]) value)[1]);

			break;

		case 103:

			host = session.context.getServiceById(((int[]) value)[0]);
			// Unlike 100 and 101, host is passed on even when it is null.
			session.context.removeService(host);

			break;

		case 104:

			host = session.context.getServiceById(((int[]) ((Object[]) ((Object[]) value)[1])[0])[0]);
			session.context.restoreServiceState(host,
					(Object[]) ((Object[]) value)[1]);

			break;

		case 200:

			int[] info = (int[]) value;

			host = session.context.getServiceById(info[0]);
			if (host != null) {
			}

			break;

		case 201:

			info = (int[]) value;

			host = session.context.getServiceById(info[0]);
			if (host != null) {
				// For 201, entry 1 of the array is the transaction id within the service.
				Transaction transaction = host.findTransaction(info[1]);
				if (transaction != null) {
					transaction.close();
				}
			}

			break;

		default:
		}
	}

	/**
	 * 会话仍连接时发送一条事件，否则丢弃。
	 * 
	 * @param event
	 *            要发送的事件
	 * @throws SQLException
	 *             发送失败时
	 */
	private void writeEvent(ServerMessage event) throws SQLException {

		// Events for a disconnected session are dropped without error.
		if (session.hasRequests()) {
			ByteSerialBuffer buf = session.context.acquireBuffer();
			try {
				// Event ids are sent negated so the receiver can tell them from request replies.
				ServerMessage.writeRequest(buf, -event.requestId,
						event.codes, event.payload);
				session.forwardData(buf.getBuffer(), 0, buf.getSize());
			} finally {
				session.context.releaseBuffer(buf);
			}
		}
	}

	/**
	 * Builds the reply for a request whose target object is no longer
	 * available.
	 * 
	 * @param request
	 *            the request to be replied
	 * @return remote response
	 */
	protected static Object remoteClosedError(ServerPacket request) {

		// Type 1027 gets a null reply and 1028 gets TRUE, so repeated calls on a closed object do
		// not fail.
		if (request.type == ProtocolTypes.CLOSE) {
			return null;
		} else if (request.type == ProtocolTypes.IS_CLOSED) {
			return Boolean.TRUE; // already closed
		} else {

			// The path length gives the kind of object: 2 is control, up to 4 is server, up to 8
			// is connection, up to 12 is statement, longer is resultSet.
			String objectDescription = request.data.length == 2 ? "control"
					: request.data.length <= 4 ? "server"
							: request.data.length <= 8 ? "connection"
									: request.data.length <= 12 ? "statement"
											: "resultSet";

			return DriverRegistry.newSqlException(
					"Remote " + objectDescription + " has been closed.",
					393216);
		}
	}

}
