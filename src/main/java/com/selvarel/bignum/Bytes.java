/*
 * Reads and writes 32-bit ints at an offset in a byte array, in little-endian or big-endian byte
 * order.
 */
package com.selvarel.bignum;

public final class Bytes {
    /**
     * The least significant byte goes first, so 0x12345678 is stored as 78 56 34 12.
     */
    public static void writeIntLE(byte[] b, int offset, int v) {
        b[offset + 3] = (byte) ((v >>> 24) & 0xFF);
        b[offset + 2] = (byte) ((v >>> 16) & 0xFF);
        b[offset + 1] = (byte) ((v >>> 8) & 0xFF);
        b[offset] = (byte) (v & 0xFF);
    }

    public static int readIntLE(byte[] b, int offset) {
        int n = (b[offset + 3] & 0xFF);
        n = (n << 8) | (b[offset + 2] & 0xFF);
        n = (n << 8) | (b[offset + 1] & 0xFF);
        n = (n << 8) | (b[offset] & 0xFF);
        return n;
    }

    public static int readIntBE(byte[] b, int off) {
        // The leading byte needs no mask because shifting left by 24 pushes its sign-extension
        // bits out of the int.
        return b[off] << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }
}
