/*
 * Pairs a byte array with a length held as a separate field.
 */
package com.selvarel.bignum;

public class ByteArrayBuffer {
    public final byte[] buffer;
    public final int length;

    public ByteArrayBuffer(byte[] buffer, int length) {
        this.buffer = buffer;
        this.length = length;
    }
}
