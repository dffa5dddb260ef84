/*
 * Extends ByteArrayBuffer with a long value split into two ints: high holds its upper 32 bits and
 * low its lower 32.
 */
package com.selvarel.bignum;

public final class BlockBuffer extends ByteArrayBuffer {
    public int low = 0;
    public int high = 0;

    public BlockBuffer(byte[] buffer, int length) {
        super(buffer, length);
    }

    public final void setValue(long v) {
        high = (int) (v >>> 32);
        low = (int) v;
    }
}
