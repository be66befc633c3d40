package com.valsalia.pdf.encryption;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfDictionary;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The decryption and encryption of strings and streams of one document with the file key of the
 * standard security handler (made by CryptHandler.create). The last argument of decrypt and
 * transform tells the direction: true decrypts, false encrypts.
 */
public class FilterContext {

	static final int NONE = 0;
	static final int RC4 = 1;
	static final int AES_128 = 2;
	static final int AES_256 = 3;

	private final byte[] key;
	private final int stringMethod;
	private final int streamMethod;
	private final Map<String, Integer> filters;
	private final boolean owner;

	FilterContext(byte[] key, int stringMethod, int streamMethod, Map<String, Integer> filters, boolean owner) {
		this.key = key;
		this.stringMethod = stringMethod;
		this.streamMethod = streamMethod;
		this.filters = filters == null ? new HashMap<String, Integer>() : filters;
		this.owner = owner;
	}

	/**
	 * True when streams are encrypted (their crypt filter is not Identity).
	 */
	public boolean isEncrypted() {
		return streamMethod != NONE;
	}

	/**
	 * True when the named crypt filter encrypts.
	 */
	public boolean isEncryptedBy(String filterName) {
		return methodOf(filterName) != NONE;
	}

	/**
	 * True when the owner password was given, so the permission flags do not apply.
	 */
	public boolean isFlagged() {
		return owner;
	}

	/**
	 * Decrypts (or encrypts) a string of object num, generation gen.
	 */
	public byte[] decrypt(int num, int gen, byte[] data, boolean decrypt) throws SQLException {
		if (data == null) {
			return null;
		}
		return crypt(stringMethod, num, gen, data, decrypt);
	}

	/**
	 * Decrypts (or encrypts) the rest of a stream; filterName is the crypt filter named by a Crypt
	 * filter of the stream, or null for the document's stream filter. dict gives the object number.
	 */
	public ByteSerialBuffer transform(String filterName, PdfDictionary dict, BinaryStream in, boolean decrypt)
			throws SQLException {
		int method = filterName == null ? streamMethod : methodOf(filterName);
		byte[] data = in.readRemainingBytes();
		int num = dict == null ? 0 : dict.getObjectNumber();
		int gen = dict == null ? 0 : dict.getGeneration();
		return new ByteSerialBuffer(crypt(method, num, gen, data, decrypt));
	}

	private int methodOf(String filterName) {
		if (filterName == null || "Identity".equals(filterName)) {
			return NONE;
		}
		Integer m = filters.get(filterName);
		return m == null ? streamMethod : m.intValue();
	}

	private byte[] crypt(int method, int num, int gen, byte[] data, boolean decrypt) throws SQLException {
		try {
			switch (method) {
			case RC4:
				return rc4(objectKey(num, gen, false), data);
			case AES_128:
				return aes(objectKey(num, gen, true), data, decrypt);
			case AES_256:
				return aes(key, data, decrypt);
			default:
				return data;
			}
		} catch (GeneralSecurityException e) {
			throw DriverRegistry.newSqlException("Failed to decrypt: " + e.getMessage(), 163840);
		}
	}

	/**
	 * Algorithm 1 of the PDF specification: MD5 of the file key, the low 3 bytes of the object
	 * number and 2 bytes of the generation (and "sAlT" for AES), cut to the key length + 5, at most 16.
	 */
	private byte[] objectKey(int num, int gen, boolean aes) throws GeneralSecurityException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(key);
		md5.update(new byte[] { (byte) num, (byte) (num >> 8), (byte) (num >> 16), (byte) gen, (byte) (gen >> 8) });
		if (aes) {
			md5.update(new byte[] { 's', 'A', 'l', 'T' });
		}
		return Arrays.copyOf(md5.digest(), Math.min(key.length + 5, 16));
	}

	static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}

	/**
	 * AES in CBC mode with PKCS#5 padding; the 16-byte initialisation vector leads the data.
	 */
	static byte[] aes(byte[] key, byte[] data, boolean decrypt) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (decrypt) {
			if (data.length < 16) {
				return new byte[0];
			}
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		}
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		byte[] result = new byte[16 + body.length];
		System.arraycopy(iv, 0, result, 0, 16);
		System.arraycopy(body, 0, result, 16, body.length);
		return result;
	}
}
