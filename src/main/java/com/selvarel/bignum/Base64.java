/*
 * Encodes bytes to Base64 text with '=' padding. Each 3 input bytes become 4 characters from
 * ALPHABET, and a final 1 or 2 bytes become 4 characters ending in "==" or "=".
 */
package com.selvarel.bignum;

public final class Base64 {

    private static final char[] ALPHABET  = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();
    /**
     * Maps each alphabet character back to its 6-bit index, every other byte value to -1, and '='
     * to 0.
     */
    private static final int[]  DECODE_TABLE   = new int[256];
    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE['='] = 0;
    }

    private static char[] encode(byte[] in) {
        // A null or empty array encodes to an empty string.
        int iLen = (in == null ? 0 : in.length);
        if (iLen == 0)
            return new char[0];
        // The output has 4 characters per started group of 3 bytes; for 4 input bytes,
        // ((4-1)/3+1)<<2 = 8.
        int oLen = ((iLen - 1) / 3 + 1) << 2;
        char[] out = new char[oLen];
        for (int ip = 0, iEnd = iLen / 3 * 3, op = 0; ip < iEnd; ) {
            int i0 = in[ip++] & 0xff;
            int i1 = in[ip++] & 0xff;
            int i2 = in[ip++] & 0xff;
            // For "Man" (77, 97, 110) this packs 0x4D616E, whose four 6-bit fields 19, 22, 5, 46
            // give "TWFu".
            int o0 = i0 << 16 | i1 << 8 | i2;  // bits 23 - 0
            int o1 = o0 >>> 18 & 0x3f;         // bits 23 - 18
            int o2 = o0 >>> 12 & 0x3f;         // bits 17 - 12
            int o3 = o0 >>> 6 & 0x3f;          // bits 11 -  6
            int o4 = o0 & 0x3f;                // bits  5 -  0
            out[op++] = ALPHABET[o1];
            out[op++] = ALPHABET[o2];
            out[op++] = ALPHABET[o3];
            out[op++] = ALPHABET[o4];
        }
        int remainder = iLen - iLen / 3 * 3;
        if (remainder > 0) {
            int i0 = in[iLen / 3 * 3] & 0xff;
            int i1 = remainder == 2 ? in[iLen - 1] & 0xff : 0;
            // With one leftover byte 77, o0 = 77<<10 = 78848. That gives indexes 19 and 16, so the
            // tail is "TQ==".
            int o0 = i0 << 10 | i1 << 2;        // bits 17 - 0
            int o1 = o0 >>> 12;                 // bits 17 - 12
            int o2 = o0 >>> 6 & 0x3f;           // bits 11 -  6
            int o3 = o0 & 0x3f;                 // bits  5 -  0
            out[oLen - 4] = ALPHABET[o1];
            out[oLen - 3] = ALPHABET[o2];
            out[oLen - 2] = remainder == 2 ? ALPHABET[o3] : '=';
            out[oLen - 1] = '=';
        }
        return out;
    }

    public final static String encodeToString(byte[] input) {
        return new String(encode(input));
    }
}
