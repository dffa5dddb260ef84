/*
 * Computes a table-driven, bit-reflected 32-bit CRC that starts from all ones and inverts the
 * result. It runs either over a whole array or over a region after an 8-byte header.
 */
package com.selvarel.bignum;

public final class Crc32 {
    private static int[] crcTable;
    static {
        crcTable = new int[256];
        // Each entry is the remainder for one byte value, found by eight shift-and-conditional-XOR
        // steps.
        for (int i = 0; i < 256; i++) {
            int n = i;
            for (int k = 8; --k >= 0;) {
                if ((n & 1) != 0) {
                    n = (n >>> 1) ^ 0xedb88320;
                } else {
                    n = n >>> 1;
                }
            }
            crcTable[i] = n;
        }
    }

    private static int update(byte[] bytes, int off, int len) {
        int crc = 0xFFFFFFFF;
        for (int n = off; n < len + off; n++) {
            crc = crcTable[(bytes[n] ^ crc) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    public static int checksumWithHeader(byte[] bytes, int len) {
        // Covers bytes 8 through len+7, so the array needs at least len+8 bytes.
        return ~update(bytes, 8, len);
    }

    public static int checksum(byte[] bytes) {
        return ~update(bytes, 0, bytes.length);
    }

}
