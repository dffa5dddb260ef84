/*
 * Checks the packet codec against blobs built by hand with the JDK's Blowfish cipher and CRC32,
 * and the reply table parser against little-endian bytes written through a ByteBuffer. Two cases
 * are covered: a good checksum decrypts, a flipped one gives null.
 */
package com.net.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The request/reply blobs are standard Blowfish-CBC (zero IV) behind a length and CRC-32 header. */
public class PacketCodecTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private static Cipher blowfish(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "Blowfish"), new IvParameterSpec(new byte[8]));
        return cipher;
    }

    @Test
    public void replyIsDecryptedAndAWrongChecksumRejected() throws Exception {
        byte[] plain = "reply table bytes".getBytes(StandardCharsets.UTF_8);
        // NoPadding needs whole 8-byte blocks, so the 17 plaintext bytes are zero-filled to 24
        // before encrypting.
        byte[] sealed = blowfish(Cipher.ENCRYPT_MODE).doFinal(Arrays.copyOf(plain, 24));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(plain);
        byte[] blob = new byte[8 + sealed.length];
        // Header: the plaintext length (17) and then its CRC-32, both little-endian; the length is
        // what tells the plaintext apart from the 7 padding zeros.
        com.selvarel.bignum.Bytes.writeIntLE(blob, 0, plain.length);
        com.selvarel.bignum.Bytes.writeIntLE(blob, 4, (int) crc.getValue());
        System.arraycopy(sealed, 0, blob, 8, sealed.length);
        byte[] tampered = blob.clone();
        // Only the checksum byte changes and the ciphertext stays intact, so rejection can come
        // only from the CRC mismatch.
        tampered[4] ^= 1;

        assertArrayEquals(plain, new PacketCodec(KEY).decrypt(blob, (byte) 36));
        assertNull(new PacketCodec(KEY).decrypt(tampered, (byte) 36));
    }

    @Test
    public void moneyColumnsAreReadByTheirWidth() {
        // a reply table with two money columns (type 103): a 2-byte 1234 and an 8-byte 250000000
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(52).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt(2).putInt(103).putInt(2).putInt(0).putInt(103).putInt(8).putInt(2);
        b.putInt(1).putShort((short) 1234).putLong(250000000L);
        // 7 ints, then an int, a short and a long, then 2 ints: 50 bytes of the 52 allocated,
        // trimmed by the copy to position().
        b.putInt(0).putInt(0);
        com.net.number.RecordTable table = new com.net.number.RecordTable(Arrays.copyOf(b.array(), b.position()));

        assertEquals("1234", table.getObject(0).toString());
        // 250000000 is 2.5 × 10^8, shown as 2.50 in units of 亿.
        assertEquals("2.50亿", table.getObject(1).toString());
    }
}
