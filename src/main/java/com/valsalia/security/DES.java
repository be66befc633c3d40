package com.valsalia.security;

import com.valsalia.global.DriverRegistry;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES over javax.crypto. A block is two big-endian ints (left, right). IP and FP are the initial
 * permutation and its inverse; des_encrypt2 runs the 16 rounds (with the final swap) on a block
 * that IP has already permuted, so that IP, des_encrypt2 and FP together give one DES operation
 * and several des_encrypt2 calls between them give triple DES.
 */
public class DES extends BlockCipher {
    private static final int[] IP_TABLE = {
        58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
        62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
        57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
        61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7};
    private static final int[] FP_TABLE = new int[64];
    static {
        for (int i = 0; i < 64; i++)
            FP_TABLE[IP_TABLE[i] - 1] = i + 1;
    }

    private final Cipher encryptor;
    private final Cipher decryptor;

    public DES(KeyParams key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.key, "DES");
            encryptor = Cipher.getInstance("DES/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("DES/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private static long permute(long block, int[] table) {
        long result = 0;
        for (int i = 0; i < 64; i++)
            result = (result << 1) | ((block >>> (64 - table[i])) & 1L);
        return result;
    }

    private static long toLong(int high, int low) {
        return ((long)high << 32) | (low & 0xffffffffL);
    }

    /** Initial permutation of the block (left, right). */
    public void IP(int[] left, int[] right) {
        long b = permute(toLong(left[0], right[0]), IP_TABLE);
        left[0] = (int)(b >>> 32);
        right[0] = (int)b;
    }

    /** Final permutation; called with the halves in reverse order, FP(right, left). */
    public void FP(int[] right, int[] left) {
        long b = permute(toLong(left[0], right[0]), FP_TABLE);
        left[0] = (int)(b >>> 32);
        right[0] = (int)b;
    }

    /** The 16 rounds on data[0], data[1], encrypting or decrypting. */
    public void des_encrypt2(int[] data, boolean encrypt) {
        byte[] block = new byte[8];
        long b = permute(toLong(data[0], data[1]), FP_TABLE);
        ByteCodec.writeInt(block, 0, (int)(b >>> 32));
        ByteCodec.writeInt(block, 4, (int)b);
        try {
            block = (encrypt ? encryptor : decryptor).doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
        b = permute(toLong(ByteCodec.readInt(block, 0), ByteCodec.readInt(block, 4)), IP_TABLE);
        data[0] = (int)(b >>> 32);
        data[1] = (int)b;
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
