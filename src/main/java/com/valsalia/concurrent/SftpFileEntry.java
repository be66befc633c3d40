/*
 * Derives an SFTP entry's type, size and modification time from its SftpATTRS, giving 0 for size
 * or time when attributes are absent or lack the matching flag.
 */
package com.valsalia.concurrent;

import com.jcraft.jsch.SftpATTRS;

class SftpFileEntry extends Url {
	protected boolean symlink;
	protected SftpATTRS attributes;

	protected SftpFileEntry(String filename) {
		super(2, filename);
	}

	protected int getType() {
		if (symlink) {
			return 4;
		} else if (attributes != null) {
			if (attributes.isDir()) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 8;
		}
	}

	protected long getSize() {
		if (attributes != null && (attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_SIZE) != 0) {
			return attributes.getSize();
		} else {
			return 0;
		}
	}

	protected long getModifiedTime() {
		if (attributes != null && (attributes.getFlags() & SftpATTRS.SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
			// SFTP mtime is in seconds; the long cast before multiplying by 1000 keeps the
			// millisecond value from overflowing int.
			return ((long) attributes.getMTime()) * 1000;
		} else {
			return 0;
		}
	}
}
