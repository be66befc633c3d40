package com.valsalia.msg.server;

import java.sql.SQLException;

/**
 * Task that processes a single <code>ServerPacket</code>
 */
public class RequestTask implements Runnable {

	/**
	 * Creates a <code>RequestTask</code> object and hands it to the server
	 * for execution.
	 * 
	 * @param processor
	 *            the <code>MessageProcessor</code> that creates this task
	 * @param packet
	 *            the request to process
	 */
	public RequestTask(MessageProcessor processor, ServerPacket packet) {
		// Both fields are set before execute so the task never runs with a null processor or
		// request.
		this.processor = processor;
		this.request = packet;
		// Construction alone schedules the task; callers need not keep the returned object.
		processor.session.context.execute(this);
	}

	/**
	 * The <code>MessageProcessor</code> of this <code>RequestTask</code>
	 */
	MessageProcessor processor;

	/**
	 * The <code>ServerPacket</code> to process
	 */
	ServerPacket request;

	public final void run() {
		// SQLExceptions from the request are answered to the client and not rethrown, so a failing
		// request never stops the pool thread.
		try {
			processor.processRequest(request);
		} catch (SQLException x) {
			processor.replyError(request, x);
		}
	}
}
