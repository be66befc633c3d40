package com.valsalia.pdf.encryption;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler of the PDF specification (7.6.3): computes the file key from the
 * Encrypt dictionary, the first file identifier and the password, trying it as the user and then
 * as the owner password. RC4 40 to 128 bit (V 1, 2, 4 with /V2), AES-128 (V 4 with /AESV2) and
 * AES-256 (V 5, R 5 and 6).
 */
public class CryptHandler {

	/** The 32 padding bytes of Algorithm 2. */
	static final byte[] PADDING = { (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75,
			(byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA,
			(byte) 0x01, (byte) 0x08, (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68,
			(byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53,
			(byte) 0x69, (byte) 0x7A };

	public static FilterContext create(PdfDictionary encrypt, PdfArray fileId, UserPassword password) throws SQLException {
		String filter = encrypt.getName("Filter");
		if (filter != null && !"Standard".equals(filter)) {
			throw DriverRegistry.newSqlException("Unsupported security handler " + filter, 163840);
		}
		int v = encrypt.getInt("V", 0);
		int r = encrypt.getInt("R", 2);
		byte[] o = encrypt.getBytes("O");
		byte[] u = encrypt.getBytes("U");
		int p = encrypt.getInt("P", 0);
		int length = encrypt.getInt("Length", 40);
		boolean encryptMetadata = encrypt.getBoolean("EncryptMetadata", true);
		byte[] id = fileId != null && fileId.size() > 0 ? fileId.getPdfString(0).getBytes() : new byte[0];

		int stringMethod = v >= 5 ? FilterContext.AES_256 : FilterContext.RC4;
		int streamMethod = stringMethod;
		Map<String, Integer> filters = new HashMap<String, Integer>();
		if (v >= 4) {
			PdfDictionary cf = encrypt.getDictionary("CF");
			if (cf != null) {
				String[] names = cf.getKeys();
				for (int i = 0; i < names.length; i++) {
					PdfDictionary f = cf.getDictionary(names[i]);
					if (f != null) {
						String cfm = f.getName("CFM");
						int method = "AESV2".equals(cfm) ? FilterContext.AES_128
								: "AESV3".equals(cfm) ? FilterContext.AES_256
										: "V2".equals(cfm) ? FilterContext.RC4 : FilterContext.NONE;
						filters.put(names[i], Integer.valueOf(method));
						if (v == 4 && f.getNumber("Length") != null && method == FilterContext.RC4) {
							int bits = f.getInt("Length");
							length = bits <= 32 ? bits * 8 : bits; // given in bytes or in bits
						}
					}
				}
			}
			stringMethod = methodOf(filters, encrypt.getName("StrF"));
			streamMethod = methodOf(filters, encrypt.getName("StmF"));
			if (v == 4 && (stringMethod == FilterContext.AES_128 || streamMethod == FilterContext.AES_128)) {
				length = 128;
			}
		}

		String pw = password == null ? "" : password.getPassword();
		try {
			byte[] key;
			boolean owner = false;
			if (r >= 5) {
				byte[] pwBytes = pw.getBytes(StandardCharsets.UTF_8);
				if (pwBytes.length > 127) {
					pwBytes = Arrays.copyOf(pwBytes, 127);
				}
				byte[] u48 = Arrays.copyOf(u, 48);
				if (Arrays.equals(hash(r, pwBytes, Arrays.copyOfRange(o, 32, 40), u48), Arrays.copyOf(o, 32))) {
					owner = true;
					key = aes256NoPad(hash(r, pwBytes, Arrays.copyOfRange(o, 40, 48), u48), encrypt.getBytes("OE"));
				} else if (Arrays.equals(hash(r, pwBytes, Arrays.copyOfRange(u, 32, 40), new byte[0]), Arrays.copyOf(u, 32))) {
					key = aes256NoPad(hash(r, pwBytes, Arrays.copyOfRange(u, 40, 48), new byte[0]), encrypt.getBytes("UE"));
				} else {
					throw DriverRegistry.newSqlException("The password of the encrypted PDF is error!", 163840);
				}
			} else {
				int n = r == 2 ? 5 : length / 8;
				byte[] pwBytes = pw.getBytes(StandardCharsets.ISO_8859_1);
				key = fileKey(pad(pwBytes), o, p, id, r, n, encryptMetadata);
				if (!Arrays.equals(userHash(key, id, r), Arrays.copyOf(u, r == 2 ? 32 : 16))) {
					// try it as the owner password (Algorithm 7): it decrypts O into the user password
					byte[] ownerKey = ownerKey(pad(pwBytes), r, n);
					byte[] userPw = o;
					if (r == 2) {
						userPw = FilterContext.rc4(ownerKey, userPw);
					} else {
						for (int i = 19; i >= 0; i--) {
							userPw = FilterContext.rc4(xor(ownerKey, i), userPw);
						}
					}
					key = fileKey(userPw, o, p, id, r, n, encryptMetadata);
					if (!Arrays.equals(userHash(key, id, r), Arrays.copyOf(u, r == 2 ? 32 : 16))) {
						throw DriverRegistry.newSqlException("The password of the encrypted PDF is error!", 163840);
					}
					owner = true;
				}
			}
			return new FilterContext(key, stringMethod, streamMethod, filters, owner);
		} catch (GeneralSecurityException e) {
			throw DriverRegistry.newSqlException("Failed to decrypt: " + e.getMessage(), 163840);
		}
	}

	private static int methodOf(Map<String, Integer> filters, String name) {
		if (name == null || "Identity".equals(name)) {
			return FilterContext.NONE;
		}
		Integer m = filters.get(name);
		return m == null ? FilterContext.NONE : m.intValue();
	}

	static byte[] pad(byte[] pw) {
		byte[] padded = new byte[32];
		int n = Math.min(pw.length, 32);
		System.arraycopy(pw, 0, padded, 0, n);
		System.arraycopy(PADDING, 0, padded, n, 32 - n);
		return padded;
	}

	/** Algorithm 2: the file key of revisions 2 to 4. */
	static byte[] fileKey(byte[] paddedPw, byte[] o, int p, byte[] id, int r, int n, boolean encryptMetadata)
			throws GeneralSecurityException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(paddedPw);
		md5.update(o, 0, Math.min(o.length, 32));
		md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
		md5.update(id);
		if (r >= 4 && !encryptMetadata) {
			md5.update(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		}
		byte[] hash = md5.digest();
		if (r >= 3) {
			for (int i = 0; i < 50; i++) {
				md5.update(hash, 0, n);
				hash = md5.digest();
			}
		}
		return Arrays.copyOf(hash, n);
	}

	/** Algorithms 4 and 5: the U value (revision 2) or its first 16 bytes (revision 3 and 4). */
	static byte[] userHash(byte[] key, byte[] id, int r) throws GeneralSecurityException {
		if (r == 2) {
			return FilterContext.rc4(key, PADDING);
		}
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(PADDING);
		md5.update(id);
		byte[] value = FilterContext.rc4(key, md5.digest());
		for (int i = 1; i <= 19; i++) {
			value = FilterContext.rc4(xor(key, i), value);
		}
		return value;
	}

	/** Algorithm 3, steps a to d: the RC4 key made from the padded owner password. */
	static byte[] ownerKey(byte[] paddedPw, int r, int n) throws GeneralSecurityException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] hash = md5.digest(paddedPw);
		if (r >= 3) {
			for (int i = 0; i < 50; i++) {
				hash = md5.digest(hash);
			}
		}
		return Arrays.copyOf(hash, n);
	}

	static byte[] xor(byte[] key, int value) {
		byte[] result = new byte[key.length];
		for (int i = 0; i < key.length; i++) {
			result[i] = (byte) (key[i] ^ value);
		}
		return result;
	}

	/** Algorithm 2.A/2.B: SHA-256 of password, salt and user data (revision 5), or the hash loop of revision 6. */
	static byte[] hash(int r, byte[] pw, byte[] salt, byte[] udata) throws GeneralSecurityException {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(pw);
		sha.update(salt);
		sha.update(udata);
		byte[] k = sha.digest();
		if (r < 6) {
			return k;
		}
		int round = 0;
		while (true) {
			int blockLength = pw.length + k.length + udata.length;
			byte[] k1 = new byte[blockLength * 64];
			for (int i = 0; i < 64; i++) {
				int pos = i * blockLength;
				System.arraycopy(pw, 0, k1, pos, pw.length);
				System.arraycopy(k, 0, k1, pos + pw.length, k.length);
				System.arraycopy(udata, 0, k1, pos + pw.length + k.length, udata.length);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
			byte[] e = cipher.doFinal(k1);
			int sum = 0;
			for (int i = 0; i < 16; i++) {
				sum += e[i] & 0xFF;
			}
			String algorithm = sum % 3 == 0 ? "SHA-256" : sum % 3 == 1 ? "SHA-384" : "SHA-512";
			k = MessageDigest.getInstance(algorithm).digest(e);
			round++;
			if (round >= 64 && (e[e.length - 1] & 0xFF) <= round - 32) {
				break;
			}
		}
		return Arrays.copyOf(k, 32);
	}

	private static byte[] aes256NoPad(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}
}
