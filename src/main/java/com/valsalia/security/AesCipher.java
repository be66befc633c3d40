package com.valsalia.security;

import java.sql.SQLException;

/**
 * AES over javax.crypto in ECB mode on 16-byte blocks; the raw key bytes are zero-filled or cut
 * to 16, 24 or 32 bytes.
 */
public class AesCipher extends RawKeyCipher {
    public AesCipher(byte[] key) throws SQLException {
        super(key, "AES", key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32);
    }

    public int getBlockSize() {
        return 16;
    }
}
