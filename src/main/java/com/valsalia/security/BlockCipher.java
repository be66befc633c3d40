/*
 * Provides an 8-byte block cipher base whose subclasses supply encrypt and decrypt, plus a padding
 * layer and a factory. encryptPadded fills the input up to whole blocks and appends one byte
 * holding the pad count. decryptPadded reads that byte, decrypts the blocks and drops the pad.
 * createCipher turns a key and a mode into a DES, TripleDesCipher, RawKeyCipher or AesCipher
 * instance.
 */
package com.valsalia.security;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

public abstract class BlockCipher {

    public abstract void encrypt(byte[] plainBytes, int offset, int length, byte[] outbytes, int outOffset) throws SQLException;

    public abstract void decrypt(byte[] cipherBytes, int offset, int length, byte[] outBytes, int outOffset) throws SQLException;

    /**
     * Returns the cipher block size in bytes.
     *
     * @return the block size
     */
    public int getBlockSize() {
        return 8;
    }

    /**
     * Returns null for a null array or a length of 0 or less. Example: length 13 gives extra = 8 -
     * 13 % 8 = 3 and a 17-byte result, with 16 cipher bytes and the count 3 at index 16. Length 16
     * gives a 16-byte result with no count byte.
     */
    public byte[] encryptPadded(byte[] b, int offset, int length) throws SQLException {
        byte outbytes[] = null;

        byte extra = 0;

        if (b != null && length > 0) {
            if (length % this.getBlockSize() == 0) {
                extra = 0;
            } else {
                extra = (byte) (getBlockSize() - (length % getBlockSize()));

            }
            outbytes = new byte[length + extra + (extra > 0 ? 1 : 0)];

            if (extra > 0) {
                // the padding count is stored in the trailing byte
                outbytes[outbytes.length - 1] = extra;
            }

            if (extra > 0) {
                byte b1[] = new byte[length + extra];
                System.arraycopy(b, offset, b1, 0, length);
                // pad with 0x00 after an odd last byte, otherwise with 0xff
                byte pad = (byte) 0xff;
                if (length > 0) {
                    if ((b[offset + length - 1] & 0x1) == 0x1) {
                        pad = (byte) 0;
                    }
                }
                for (int i = length; i < b1.length; i++) {
                    b1[i] = pad;
                }
                // The padded copy stands in for the caller's array, so offset restarts at 0 and
                // length covers the padded blocks.
                b = b1;
                offset = 0;
                length += extra;
            }

            encrypt(b, offset, length, outbytes, 0);
        }
        return outbytes;
    }

    /**
     * Any remainder other than 0 or 1 modulo the block size throws an SQLException with code
     * 139264. Example: 17 bytes ending in 3 decrypt 16 bytes and return the first 13. Returns null
     * for null or empty input.
     */
    public byte[] decryptPadded(byte[] b, int offset, int length) throws SQLException {
        byte outbytes[] = null;

        byte extra = 0;
        if (b != null && length > 0) {
            if (length % this.getBlockSize() == 0) {
                extra = 0;
            } else if (length % this.getBlockSize() == 1) {
                // the trailing byte holds the padding count
                extra = b[offset + length - 1];
                length--;
            } else {
                throw DriverRegistry.newSqlException("An unexpected encrypt data block size: " + length, 139264);
            }
            outbytes = new byte[length];

            decrypt(b, offset, length, outbytes, 0);

            if (extra > 0) {
                outbytes = ArrayUtil.copyBytesRange(outbytes, 0, outbytes.length - extra);
            }
        }
        return outbytes;
    }

    public static final BlockCipher createCipher(String k, String method) throws SQLException {
        byte b[] = ByteStringCodec.toBytes(k, "ISO8859_1");

        int m = DriverRegistry.parseCryptMethod(method);
        return createCipher(b, m);
    }


    /**
     * A null key falls back to Constants.DEFAULT_KEY, and modes other than 1 to 4 return null. For
     * mode 2 the first and third stages use the whole key, because the two-argument
     * TripleDesCipher constructor reuses k1. The middle stage gets a KeyParams with length
     * keybytes.length / 2.
     */
    public static final BlockCipher createCipher(byte keybytes[], int encryptMode) throws SQLException {
        if (keybytes == null) {
            keybytes = Constants.DEFAULT_KEY;
        }
        BlockCipher bc = null;
        switch (encryptMode) {
            case 1:
                bc = new DES(new KeyParams(keybytes, 0, keybytes.length, false));
                break;
            case 2:
                KeyParams k1 = new KeyParams(keybytes, 0, keybytes.length, false);
                KeyParams k2 = new KeyParams(keybytes, 0, keybytes.length / 2, false);
                bc = new TripleDesCipher(k1, k2);
                break;
            case 3:
                bc = new RawKeyCipher(keybytes);
                break;
            case 4:
                bc = new AesCipher(keybytes);
                break;
            default:
                break;
        }
        return bc;
    }

}
