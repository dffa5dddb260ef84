/*
 * Pairs a position counter starting at zero with a BlockBuffer over the whole given array.
 */
package com.selvarel.bignum;

public final class StreamState {
    public long position = 0;
    public BlockBuffer buffer;

    public StreamState(byte[] buf) {
        buffer = new BlockBuffer(buf, buf.length);
    }
}
