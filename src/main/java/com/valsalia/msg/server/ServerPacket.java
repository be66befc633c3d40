package com.valsalia.msg.server;

import com.valsalia.global.ByteSerialBuffer;

/**
 * One request read by a RemoteSession: the object path it addresses, the client's request id, the
 * call type and the buffer holding the call's argument.
 */
public class ServerPacket {
	public byte[] data;
	public int requestId;
	public int type;
	public ByteSerialBuffer buffer;
	public RemoteSession session;

	public ServerPacket(RemoteSession owner, byte[] data, int requestId, int type, ByteSerialBuffer buffer) {
		this.session = owner;
		this.data = data;
		this.requestId = requestId;
		this.type = type;
		this.buffer = buffer;
	}
}
