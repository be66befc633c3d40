package com.valsalia.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class TripleDesCipherTest {
	@Test
	void threeKeysAgreeWithDesedeBothWays() throws Exception {
		byte[] k1 = "ABCDEFGH".getBytes(StandardCharsets.ISO_8859_1);
		byte[] k2 = "12345678".getBytes(StandardCharsets.ISO_8859_1);
		byte[] k3 = "qwertyui".getBytes(StandardCharsets.ISO_8859_1);
		TripleDesCipher cipher = new TripleDesCipher(new KeyParams(k1, 0, 8, false), new KeyParams(k2, 0, 8, false),
				new KeyParams(k3, 0, 8, false));
		byte[] plain = "16 bytes of text".getBytes(StandardCharsets.ISO_8859_1);
		byte[] encrypted = new byte[16];
		cipher.encrypt(plain, 0, 16, encrypted, 0);

		byte[] key = new byte[24];
		System.arraycopy(k1, 0, key, 0, 8);
		System.arraycopy(k2, 0, key, 8, 8);
		System.arraycopy(k3, 0, key, 16, 8);
		Cipher desede = Cipher.getInstance("DESede/ECB/NoPadding");
		desede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		assertArrayEquals(desede.doFinal(plain), encrypted);

		byte[] decrypted = new byte[16];
		cipher.decrypt(encrypted, 0, 16, decrypted, 0);
		assertArrayEquals(plain, decrypted);
	}
}
