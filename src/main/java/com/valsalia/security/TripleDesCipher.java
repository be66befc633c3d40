/*
 * Runs three DES stages over 8-byte blocks, building three DES objects from key1, key2 and key3 on
 * each call. Block encryption runs des1, des2, des3 with flags true, false, true, and decryption
 * reverses that with des3, des2, des1 and flags false, true, false. Each block passes through
 * des1.IP before the stages and des1.FP after. cryptCbc, cryptCfb and cryptOfb write their
 * chaining block back into iv, and the last two also keep the keystream byte position in num[0],
 * so one stream can span several calls.
 */
package com.valsalia.security;

public class TripleDesCipher extends BlockCipher {


    public static final boolean ENCRYPT_MODE = true;
    public static final boolean DECRYPT_MODE = false;


    private KeyParams key1;
    private KeyParams key2;
    private KeyParams key3;

    /**
     * Two-key form: the third stage reuses k1.
     */
    public TripleDesCipher(KeyParams k1, KeyParams k2) {
        this(k1, k2, k1);
    }

    public TripleDesCipher(KeyParams k1, KeyParams k2, KeyParams k3) {
        key1 = k1;
        key2 = k2;
        key3 = k3;
    }

    /**
     * Each 8-byte block is handled on its own, so equal input blocks give equal output blocks. The
     * loop steps by 8, so length should be a multiple of 8, as encryptPadded and decryptPadded
     * supply. The one-element arrays let IP and FP change the halves in place.
     */
    public void cryptBlocks(byte indata[], int inoffset, int length, byte outdata[], int outoffset, boolean encryptFlag) {
        int r[] = new int[2];
        int left[] = new int[1];
        int right[] = new int[1];
         DES des1 = new DES(key1);
         DES des2 = new DES(key2);
         DES des3 = new DES(key3);
        while (length > 0) {
            left[0] = ByteCodec.readInt(indata, inoffset);
            right[0] = ByteCodec.readInt(indata, inoffset + 4);
            des1.IP(left, right);
            r[0] = left[0];
            r[1] = right[0];
            (encryptFlag ? des1 : des3).des_encrypt2(r, encryptFlag);
            des2.des_encrypt2(r, !encryptFlag);
            (encryptFlag ? des3 : des1).des_encrypt2(r, encryptFlag);
            left[0] = r[0];
            right[0] = r[1];
            // The halves go to FP in right, left order, the reverse of the IP call.
            des1.FP(right, left);
            ByteCodec.writeInt(outdata, outoffset, left[0]);
            ByteCodec.writeInt(outdata, outoffset + 4, right[0]);
            inoffset += 8;
            outoffset += 8;
            length -= 8;
        }
    }

    /**
     * Encryption XORs each plaintext block with the previous cipher block, starting from iv,
     * before the stages, and decryption XORs after them. On return iv holds the last cipher block,
     * so a following call continues the chain.
     */
    public void cryptCbc(byte indata[], int inoffset, int length, byte outdata[], int outoffset, byte iv[], boolean encryptFlag) {
        int t, tt;
        int t2[] = new int[1];
        int t1[] = new int[1];
        int work[] = new int[2];
         int left[] = new int[1];
         int right[] = new int[1];
         DES des1 = new DES(key1);
         DES des2 = new DES(key2);
         DES des3 = new DES(key3);
        if (encryptFlag) {
            left[0] = ByteCodec.readInt(iv, 0);
            right[0] = ByteCodec.readInt(iv, 4);
            for (; length > 0; length -= 8) {
                int n = 8;
                if (length >= 8) {
                    t2[0] = ByteCodec.readInt(indata, inoffset);
                    t1[0] = ByteCodec.readInt(indata, inoffset + 4);
                } else {
                    int d[] = new int[2];
                    // A short last block goes through readPartialBlock, whose return value becomes
                    // the step for the offsets.
                    n = ByteCodec.readPartialBlock(indata, inoffset, length, d);
                    t2[0] = d[0];
                    t1[0] = d[1];
                }
                t2[0] ^= left[0];
                t1[0] ^= right[0];
                des1.IP(t2, t1);
                work[0] = t2[0];
                work[1] = t1[0];
                des1.des_encrypt2(work, true);
                des2.des_encrypt2(work, false);
                des3.des_encrypt2(work, true);
                // This cipher block is both written out and kept in left and right as the XOR
                // value for the next block.
                left[0] = work[0];
                right[0] = work[1];
                des1.FP(right, left);
                ByteCodec.writeInt(outdata, outoffset, left[0]);
                ByteCodec.writeInt(outdata, outoffset + 4, right[0]);
                inoffset += n;
                outoffset += n;
            }
            ByteCodec.writeInt(iv, 0, left[0]);
            ByteCodec.writeInt(iv, 4, right[0]);
        } else { // decrypt
            tt = ByteCodec.readInt(iv, 0);
            t = ByteCodec.readInt(iv, 4);
            for (; length > 0; length -= 8) {
                t2[0] = ByteCodec.readInt(indata, inoffset);
                t1[0] = ByteCodec.readInt(indata, inoffset + 4);
                // The raw cipher words are saved before IP changes t2 and t1, because they are the
                // XOR value for the next block.
                int ttt = t2[0];
                int ttt2 = t1[0];
                des1.IP(t2, t1);
                work[0] = t2[0];
                work[1] = t1[0];
                des3.des_encrypt2(work, false);
                des2.des_encrypt2(work, true);
                des1.des_encrypt2(work, false);
                left[0] = work[0];
                right[0] = work[1];
                des1.FP(right, left);
                left[0] ^= tt;
                right[0] ^= t;
                int n = 8;
                if (length >= 8) {
                    ByteCodec.writeInt(outdata, outoffset, left[0]);
                    ByteCodec.writeInt(outdata, outoffset + 4, right[0]);
                } else {
                    // A short last block writes only what writePartialBlock reports.
                    n = ByteCodec.writePartialBlock(outdata, outoffset, length, left[0], right[0]);
                }
                tt = ttt;
                t = ttt2;
                inoffset += n;
                outoffset += n;
            }
            ByteCodec.writeInt(iv, 0, tt);
            ByteCodec.writeInt(iv, 4, t);
        }
    }

    /**
     * num[0] is the position 0 to 7 in the current keystream block. A fresh keystream block is
     * made only at position 0, in both directions, by running the stages forward over iv and
     * storing the result in iv, and each cipher byte is then fed back into iv at its position.
     * Example: num[0] = 6 and length 3 use iv[6] and iv[7], refresh iv, use iv[0] and leave num[0]
     * = 1.
     */
    public void cryptCfb(byte indata[], int inoffset, int length, byte outdata[],
                         int outoffset, byte iv[], int num[], boolean encryptFlag) {
        int num2 = num[0];
        int t, tt;
        int r[] = new int[2];
         DES des1 = new DES(key1);
         DES des2 = new DES(key2);
         DES des3 = new DES(key3);
        int left[] = new int[1];
        int right[] = new int[1];
        if (encryptFlag) {
            while (length-- != 0) {
                if (num2 == 0) {
                    tt = ByteCodec.readInt(iv, 0);
                    t = ByteCodec.readInt(iv, 4);
                    left[0] = tt;
                    right[0] = t;
                    des1.IP(left, right);
                    tt = left[0];
                    t = right[0];
                    r[0] = tt;
                    r[1] = t;
                    des1.des_encrypt2(r, true);
                    des2.des_encrypt2(r, false);
                    des3.des_encrypt2(r, true);
                    tt = r[0];
                    t = r[1];
                    left[0] = tt;
                    right[0] = t;
                    des1.FP(right, left);
                    tt = left[0];
                    t = right[0];
                    ByteCodec.writeInt(iv, 0, tt);
                    ByteCodec.writeInt(iv, 4, t);
                }
                outdata[outoffset] = (byte) (iv[num2] ^ indata[inoffset]);
                outoffset++;
                inoffset++;
                // Encryption feeds back the byte just written, the cipher byte.
                iv[num2] = outdata[outoffset - 1];
                num2 = (num2 + 1) & 7;
            }
        } else {
            while (length-- != 0) {
                if (num2 == 0) {
                    tt = ByteCodec.readInt(iv, 0);
                    t = ByteCodec.readInt(iv, 4);
                    left[0] = tt;
                    right[0] = t;
                    des1.IP(left, right);
                    tt = left[0];
                    t = right[0];
                    r[0] = tt;
                    r[1] = t;
                    des1.des_encrypt2(r, true);
                    des2.des_encrypt2(r, false);
                    des3.des_encrypt2(r, true);
                    tt = r[0];
                    t = r[1];
                    left[0] = tt;
                    right[0] = t;
                    des1.FP(right, left);
                    tt = left[0];
                    t = right[0];
                    ByteCodec.writeInt(iv, 0, tt);
                    ByteCodec.writeInt(iv, 4, t);
                }
                // Decryption feeds back the input byte, which is the cipher byte, and keeps the
                // old keystream byte in tt. t is sign-extended, but the byte cast keeps only the
                // low 8 bits.
                t = indata[inoffset];
                tt = iv[num2];
                iv[num2] = (byte) t;
                outdata[outoffset] = (byte) (tt ^ t);
                outoffset++;
                inoffset++;
                num2 = (num2 + 1) & 7;
            }
        }
        num[0] = num2;
    }

    /**
     * Each output byte is input XOR keystream, so one method serves both directions, and the
     * keystream comes from running the stages forward over the chaining block. calculatedIvBytes
     * starts as a copy of iv, so a call entering with num[0] above 0 keeps using the keystream
     * block the previous call left in iv. iv is rewritten only if a new block was made.
     */
    public void cryptOfb(byte indata[], int inoffset, int length, byte outdata[], int outoffset, byte iv[], int num[]) {
        int tt = ByteCodec.readInt(iv, 0);
        int t = ByteCodec.readInt(iv, 4);
        int num2 = num[0];
        int temp1[] = new int[1];
        int temp2[] = new int[1];
        boolean changed = false;
        int calculatedIv[] = new int[2];
        byte calculatedIvBytes[] = new byte[8];
        calculatedIv[0] = tt;
        calculatedIv[1] = t;
        ByteCodec.writeInt(calculatedIvBytes, 0, calculatedIv[0]);
        ByteCodec.writeInt(calculatedIvBytes, 4, calculatedIv[1]);
         DES des1 = new DES(key1);
         DES des2 = new DES(key2);
         DES des3 = new DES(key3);
        for (; length-- != 0; ) {
            if (num2 == 0) {
                temp1[0] = tt;
                temp2[0] = t;
                des1.IP(temp1, temp2);
                tt = temp1[0];
                t = temp2[0];
                calculatedIv[0] = tt;
                calculatedIv[1] = t;
                des1.des_encrypt2(calculatedIv, true);
                des2.des_encrypt2(calculatedIv, false);
                des3.des_encrypt2(calculatedIv, true);
                tt = calculatedIv[0];
                t = calculatedIv[1];
                temp1[0] = tt;
                temp2[0] = t;
                des1.FP(temp2, temp1);
                tt = temp1[0];
                t = temp2[0];
                ByteCodec.writeInt(calculatedIvBytes, 0, tt);
                ByteCodec.writeInt(calculatedIvBytes, 4, t);
                changed = true;
            }
            outdata[outoffset] = (byte) (indata[inoffset] ^ calculatedIvBytes[num2]);
            ++inoffset;
            ++outoffset;
            ++num2;
            num2 &= 7;
        }
        if (changed) {
            ByteCodec.writeInt(iv, 0, tt);
            ByteCodec.writeInt(iv, 4, t);
        }
        num[0] = num2;
    }

    /**
     * Unlike the base declaration, these overrides throw no SQLException.
     */
    @Override
    public void encrypt(byte[] plainBytes, int offset, int length, byte[] outbytes, int outOffset) {
        cryptBlocks(plainBytes, offset, length, outbytes, outOffset, ENCRYPT_MODE);
    }

    @Override
    public void decrypt(byte[] cipherBytes, int offset, int length, byte[] outBytes, int outOffset) {
        cryptBlocks(cipherBytes, offset, length, outBytes, outOffset, DECRYPT_MODE);
    }

}
