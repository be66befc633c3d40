package com.valsalia.security;

import com.valsalia.global.DriverRegistry;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish over javax.crypto in ECB mode on 8-byte blocks; the raw key bytes are the key (keys
 * shorter than 4 bytes are zero-filled, longer than 56 cut).
 */
public class RawKeyCipher extends BlockCipher {
    private final Cipher encryptor;
    private final Cipher decryptor;

    public RawKeyCipher(byte[] key) throws SQLException {
        this(key, "Blowfish", key.length < 4 ? 4 : key.length > 56 ? 56 : key.length);
    }

    RawKeyCipher(byte[] key, String algorithm, int keyLength) throws SQLException {
        byte[] k = new byte[keyLength];
        System.arraycopy(key, 0, k, 0, Math.min(key.length, keyLength));
        try {
            SecretKeySpec spec = new SecretKeySpec(k, algorithm);
            encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw DriverRegistry.toSqlException(e, 139264);
        }
    }

    private static void crypt(Cipher cipher, byte[] in, int offset, int length, byte[] out, int outOffset) throws SQLException {
        try {
            cipher.doFinal(in, offset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw DriverRegistry.toSqlException(e, 139264);
        }
    }

    public void encrypt(byte[] plainBytes, int offset, int length, byte[] outbytes, int outOffset) throws SQLException {
        crypt(encryptor, plainBytes, offset, length, outbytes, outOffset);
    }

    public void decrypt(byte[] cipherBytes, int offset, int length, byte[] outBytes, int outOffset) throws SQLException {
        crypt(decryptor, cipherBytes, offset, length, outBytes, outOffset);
    }
}
