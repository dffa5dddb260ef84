/*
 * Computes a 16-byte message digest incrementally. update packs bytes four at a time into
 * little-endian words of a 16-word block, and processBlock mixes each full block into four 32-bit
 * state words over four rounds of 16 steps. finish pads with a 0x80 byte and zeros, appends the
 * 64-bit bit count in words 14 and 15, and writes the state little-endian into out. It then
 * resets, so the instance can be reused for another message.
 */
package com.selvarel.bignum;

public final class Digest {
    /**
     * Counts bytes fed through update; finish reads it before adding its own padding bytes.
     */
    long byteCount;
    /**
     * Holds up to three bytes of a partial word; bufferLength is how many are filled.
     */
    byte[] buffer = new byte[4];
    int bufferLength = 0;
    private int[] block = new int[16];
    /**
     * Number of block words filled so far, from 0 to 15 between calls.
     */
    private int wordCount;
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;

    public Digest() {
        reset();
    }

    /**
     * Each step adds a round function of three state words, one block word and a constant, rotates
     * the sum, then adds the neighbouring word. The four rounds differ in function, word order and
     * rotation amounts.
     */
    private void processBlock() {
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        a = rotateLeft((a + select(b, c, d) + block[0] + -680876936), 7) + b;
        d = rotateLeft((d + select(a, b, c) + block[1] + -389564586), 12) + a;
        c = rotateLeft((c + select(d, a, b) + block[2] + 0x242070DB), 17) + d;
        b = rotateLeft((b + select(c, d, a) + block[3] + -1044525330), 22) + c;
        a = rotateLeft((a + select(b, c, d) + block[4] + -176418897), 7) + b;
        d = rotateLeft((d + select(a, b, c) + block[5] + 0x4787C62A), 12) + a;
        c = rotateLeft((c + select(d, a, b) + block[6] + -1473231341), 17) + d;
        b = rotateLeft((b + select(c, d, a) + block[7] + -45705983), 22) + c;
        a = rotateLeft((a + select(b, c, d) + block[8] + 0x698098D8), 7) + b;
        d = rotateLeft((d + select(a, b, c) + block[9] + -1958414417), 12) + a;
        c = rotateLeft((c + select(d, a, b) + block[10] + -42063), 17) + d;
        b = rotateLeft((b + select(c, d, a) + block[11] + -1990404162), 22) + c;
        a = rotateLeft((a + select(b, c, d) + block[12] + 0x6B901122), 7) + b;
        d = rotateLeft((d + select(a, b, c) + block[13] + -40341101), 12) + a;
        c = rotateLeft((c + select(d, a, b) + block[14] + -1502002290), 17) + d;
        b = rotateLeft((b + select(c, d, a) + block[15] + 0x49B40821), 22) + c;
        a = rotateLeft((a + selectReversed(b, c, d) + block[1] + -165796510), 5) + b;
        d = rotateLeft((d + selectReversed(a, b, c) + block[6] + -1069501632), 9) + a;
        c = rotateLeft((c + selectReversed(d, a, b) + block[11] + 0x265E5A51), 14) + d;
        b = rotateLeft((b + selectReversed(c, d, a) + block[0] + -373897302), 20) + c;
        a = rotateLeft((a + selectReversed(b, c, d) + block[5] + -701558691), 5) + b;
        d = rotateLeft((d + selectReversed(a, b, c) + block[10] + 0x02441453), 9) + a;
        c = rotateLeft((c + selectReversed(d, a, b) + block[15] + -660478335), 14) + d;
        b = rotateLeft((b + selectReversed(c, d, a) + block[4] + -405537848), 20) + c;
        a = rotateLeft((a + selectReversed(b, c, d) + block[9] + 0x21E1CDE6), 5) + b;
        d = rotateLeft((d + selectReversed(a, b, c) + block[14] + -1019803690), 9) + a;
        c = rotateLeft((c + selectReversed(d, a, b) + block[3] + -187363961), 14) + d;
        b = rotateLeft((b + selectReversed(c, d, a) + block[8] + 0x455A14ED), 20) + c;
        a = rotateLeft((a + selectReversed(b, c, d) + block[13] + -1444681467), 5) + b;
        d = rotateLeft((d + selectReversed(a, b, c) + block[2] + -51403784), 9) + a;
        c = rotateLeft((c + selectReversed(d, a, b) + block[7] + 0x676F02D9), 14) + d;
        b = rotateLeft((b + selectReversed(c, d, a) + block[12] + -1926607734), 20) + c;
        a = rotateLeft((a + (b ^ c ^ d) + block[5] + -378558), 4) + b;
        d = rotateLeft((d + (a ^ b ^ c) + block[8] + -2022574463), 11) + a;
        c = rotateLeft((c + (d ^ a ^ b) + block[11] + 0x6D9D6122), 16) + d;
        b = rotateLeft((b + (c ^ d ^ a) + block[14] + -35309556), 23) + c;
        a = rotateLeft((a + (b ^ c ^ d) + block[1] + -1530992060), 4) + b;
        d = rotateLeft((d + (a ^ b ^ c) + block[4] + 0x4BDECFA9), 11) + a;
        c = rotateLeft((c + (d ^ a ^ b) + block[7] + -155497632), 16) + d;
        b = rotateLeft((b + (c ^ d ^ a) + block[10] + -1094730640), 23) + c;
        a = rotateLeft((a + (b ^ c ^ d) + block[13] + 0x289B7EC6), 4) + b;
        d = rotateLeft((d + (a ^ b ^ c) + block[0] + -358537222), 11) + a;
        c = rotateLeft((c + (d ^ a ^ b) + block[3] + -722521979), 16) + d;
        b = rotateLeft((b + (c ^ d ^ a) + block[6] + 0x04881D05), 23) + c;
        a = rotateLeft((a + (b ^ c ^ d) + block[9] + -640364487), 4) + b;
        d = rotateLeft((d + (a ^ b ^ c) + block[12] + -421815835), 11) + a;
        c = rotateLeft((c + (d ^ a ^ b) + block[15] + 0x1FA27CF8), 16) + d;
        b = rotateLeft((b + (c ^ d ^ a) + block[2] + -995338651), 23) + c;
        a = rotateLeft((a + ((~d | b) ^ c) + block[0] + -198630844), 6) + b;
        d = rotateLeft((d + ((~c | a) ^ b) + block[7] + 0x432AFF97), 10) + a;
        c = rotateLeft((c + ((~b | d) ^ a) + block[14] + -1416354905), 15) + d;
        b = rotateLeft((b + ((~a | c) ^ d) + block[5] + -57434055), 21) + c;
        a = rotateLeft((a + ((~d | b) ^ c) + block[12] + 0x655B59C3), 6) + b;
        d = rotateLeft((d + ((~c | a) ^ b) + block[3] + -1894986606), 10) + a;
        c = rotateLeft((c + ((~b | d) ^ a) + block[10] + -1051523), 15) + d;
        b = rotateLeft((b + ((~a | c) ^ d) + block[1] + -2054922799), 21) + c;
        a = rotateLeft((a + ((~d | b) ^ c) + block[8] + 0x6FA87E4F), 6) + b;
        d = rotateLeft((d + ((~c | a) ^ b) + block[15] + -30611744), 10) + a;
        c = rotateLeft((c + ((~b | d) ^ a) + block[6] + -1560198380), 15) + d;
        b = rotateLeft((b + ((~a | c) ^ d) + block[13] + 0x4E0811A1), 21) + c;
        a = rotateLeft((a + ((~d | b) ^ c) + block[4] + -145523070), 6) + b;
        d = rotateLeft((d + ((~c | a) ^ b) + block[11] + -1120210379), 10) + a;
        c = rotateLeft((c + ((~b | d) ^ a) + block[2] + 0x2AD7D2BB), 15) + d;
        b = rotateLeft((b + ((~a | c) ^ d) + block[9] + -343485551), 21) + c;
        // The block result is added to the saved state, not substituted for it.
        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        // Zeroing the block here is what lets finish treat unfilled words as zero padding.
        wordCount = 0;
        for (int i = 0; i != block.length; i++) {
            block[i] = 0;
        }
    }

    private static void writeWord(int word, byte[] out, int offset) {
        out[offset] = (byte) word;
        out[offset + 1] = (byte) (word >>> 8);
        out[offset + 2] = (byte) (word >>> 16);
        out[offset + 3] = (byte) (word >>> 24);
    }

    /**
     * Takes each bit from c where bits has a 1, and from d where it has a 0.
     */
    private static int select(int bits, int c, int d) {
        return (bits & c) | (~bits & d);
    }

    /**
     * The same bitwise choice, steered by d: bits come from the first argument where d is 1 and
     * from c where d is 0.
     */
    private static int selectReversed(int bits, int c, int d) {
        return (bits & d) | (~d & c);
    }

    /**
     * Called by the constructor and at the end of finish. It loads the fixed starting state and
     * clears all counters and buffers.
     */
    private void reset() {
        byteCount = 0;
        bufferLength = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        wordCount = 0;
        for (int i = 0; i != block.length; i++) {
            block[i] = 0;
        }
    }

    /**
     * Callers pass 4 to 23, so both shifts stay within 1 to 31; for example,
     * rotateLeft(0x80000001, 1) is 3.
     */
    private static int rotateLeft(int num, int bits) {
        return (num << bits) | (num >>> (32 - bits));
    }

    final void loadWord(byte[] input, int inOff) {
        // Byte inOff is the least significant, so bytes 01 02 03 04 form 0x04030201.
        block[wordCount++] = (input[inOff] & 0xff)
                | ((input[inOff + 1] & 0xff) << 8)
                | ((input[inOff + 2] & 0xff) << 16)
                | ((input[inOff + 3] & 0xff) << 24);

        // Compression runs as soon as the 16th word lands, so wordCount is never 16 when this
        // returns.
        if (wordCount == 16) {
            processBlock();
        }
    }

    /**
     * out must hold at least 16 bytes; the return value 16 is the number of bytes written.
     */
    public final int finish(byte[] out) {
        // Taken before padding, since the padding updates below also raise byteCount.
        long bitLength = (byteCount << 3);
        // The 0x80 byte is followed by zeros until a whole word has been flushed. For example,
        // after 3 message bytes the 0x80 completes word 0 with no zeros needed.
        update((byte) 128);
        while (bufferLength != 0) {
            update((byte) 0);
        }

        // Words 14 and 15 must be free for the length. With 56 message bytes, the padding fills
        // word 14 and wordCount is 15, so this block is compressed and the length goes into a
        // fresh zeroed block. With 55 bytes, wordCount is 14 and one block suffices.
        if (wordCount > 14) {
            processBlock();
        }
        // The int cast keeps the low 32 bits of the bit count; word 15 gets the high 32.
        block[14] = (int) ((bitLength) & 0xffffffff);
        block[15] = (int) Long.valueOf(bitLength >>> 32).longValue();

        processBlock();

        writeWord(stateA, out, 0);
        writeWord(stateB, out, 4);
        writeWord(stateC, out, 8);
        writeWord(stateD, out, 12);
        reset();
        return 16;
    }

    public final void update(byte in) {
        buffer[bufferLength++] = in;

        if (bufferLength == buffer.length) {
            loadWord(buffer, 0);
            bufferLength = 0;
        }
        byteCount++;
    }
}
