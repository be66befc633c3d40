/*
 * One FTP control connection (RFC 959) to the server named by a Url: logs in with the Url's user
 * and password, switches to binary type, sends commands and reads their replies, and opens data
 * connections in passive (PASV) or active (PORT) mode for NLST, RETR and STOR.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;

class FtpConnection {
	private Socket socket;
	private BufferedReader in;
	private OutputStream out;

	FtpConnection(Url info, StorageConfig options) throws SQLException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(info.host, info.port), 60000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO8859_1"));
			out = socket.getOutputStream();
			String reply = readReply();
			if(!reply.startsWith("2"))
				throw new IOException(reply);
			reply = sendCommand("USER " + info.user);
			if(reply.startsWith("3"))
				reply = sendCommand("PASS " + (info.password == null ? "" : info.password));
			if(!reply.startsWith("2"))
				throw new IOException("Failed to login " + info.host + ": " + reply);
			sendCommand("TYPE I");
		} catch(IOException e) {
			close();
			throw DriverRegistry.toSqlException(e, 393216);
		}
	}

	/**
	 * Reads one reply, skipping the lines of a multi-line reply, and returns its last line.
	 */
	private String readReply() throws IOException {
		String line = in.readLine();
		if(line == null)
			throw new IOException("FTP connection closed");
		if(line.length() > 3 && line.charAt(3) == '-') {
			final String end = line.substring(0, 3) + ' ';
			do {
				line = in.readLine();
				if(line == null)
					throw new IOException("FTP connection closed");
			} while(!line.startsWith(end));
		}
		return line;
	}

	/**
	 * Sends a command and returns the reply line, such as "213 1024".
	 */
	String sendCommand(String command) throws IOException {
		out.write((command + "\r\n").getBytes("ISO8859_1"));
		out.flush();
		return readReply();
	}

	int sendCommandCode(String command) throws IOException {
		return code(sendCommand(command));
	}

	int readStatusCode() throws IOException {
		return code(readReply());
	}

	private static int code(String reply) throws IOException {
		try {
			return Integer.parseInt(reply.substring(0, 3));
		} catch(RuntimeException e) {
			throw new IOException("Invalid FTP reply: " + reply);
		}
	}

	/**
	 * Opens the data connection for op (UrlFile.LIST, RETRIEVE or STORE) on path; for
	 * RETRIEVE, length[0] receives the size the server announces, or stays -1.
	 */
	Socket openDataStream(UrlFile file, String path, int op, long[] length) throws IOException {
		final String command = (op == UrlFile.LIST ? "NLST " : op == UrlFile.STORE ? "STOR " : "RETR ") + path;
		if((file.flags & UrlFile.ACTIVE_USE) != 0) {
			final ServerSocket server = new ServerSocket(0, 1, socket.getLocalAddress());
			try {
				server.setSoTimeout(60000);
				final byte[] a = socket.getLocalAddress().getAddress();
				final int port = server.getLocalPort();
				final int c = sendCommandCode("PORT " + (a[0] & 255) + ',' + (a[1] & 255) + ',' + (a[2] & 255) + ','
						+ (a[3] & 255) + ',' + (port >> 8) + ',' + (port & 255));
				if(c < 200 || c >= 300)
					throw new IOException("PORT failed: " + c);
				startTransfer(command, length);
				return server.accept();
			} finally {
				server.close();
			}
		}
		final String reply = sendCommand("PASV");
		if(!reply.startsWith("227"))
			throw new IOException("PASV failed: " + reply);
		final int p = reply.indexOf('(');
		final String[] n = reply.substring(p + 1, reply.indexOf(')', p)).split(",");
		final Socket data = new Socket();
		// The address in the reply is replaced by the control connection's peer.
		final InetAddress host = socket.getInetAddress();
		data.connect(new InetSocketAddress(host, Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim())), 60000);
		try {
			startTransfer(command, length);
		} catch(IOException e) {
			data.close();
			throw e;
		}
		return data;
	}

	private void startTransfer(String command, long[] length) throws IOException {
		final String reply = sendCommand(command);
		if(!reply.startsWith("1"))
			throw new IOException(reply);
		final int p = reply.lastIndexOf('(');
		if(p >= 0 && reply.indexOf(" bytes", p) > p) {
			try {
				length[0] = Long.parseLong(reply.substring(p + 1, reply.indexOf(" bytes", p)).trim());
			} catch(NumberFormatException e) {
			}
		}
	}

	void close() {
		try {
			if(out != null) {
				out.write("QUIT\r\n".getBytes("ISO8859_1"));
				out.flush();
			}
		} catch(IOException e) {
		}
		try {
			if(socket != null)
				socket.close();
		} catch(IOException e) {
		}
		socket = null;
		out = null;
	}
}
