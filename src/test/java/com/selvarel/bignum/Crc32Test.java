package com.selvarel.bignum;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.Test;

/** The packet checksum is the standard CRC-32, over the whole array or past an 8-byte header. */
public class Crc32Test {
    @Test
    public void checksumIsStandardCrc32() {
        byte[] body = "tc_mfuncno=1500&tc_sfuncno=100".getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(body);
        assertEquals((int) crc.getValue(), Crc32.checksum(body));

        byte[] framed = new byte[8 + body.length];
        System.arraycopy(body, 0, framed, 8, body.length);
        assertEquals((int) crc.getValue(), Crc32.checksumWithHeader(framed, body.length));
    }
}
