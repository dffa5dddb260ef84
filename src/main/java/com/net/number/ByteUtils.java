/*
 * Small helpers that decode a little-endian int from bytes and split a string on a literal
 * separator.
 */
package com.net.number;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class ByteUtils {
    private static final Charset UTF8_CHARSET;

    static {
        UTF8_CHARSET = Charset.forName("UTF-8");
    }

    /**
     * Needs at least four bytes, with byte 0 least significant; for example {1, 1, 0, 0} gives
     * 257.
     */
    public static int readIntLittleEndian(byte[] byteData) {
        return (((byteData[3] & 0xFF) << 8 | (byteData[2] & 0xFF)) << 8 | (byteData[1] & 0xFF)) << 8 | (byteData[0] & 0xFF);
    }

    /**
     * Splits on the literal text rather than a regex, and keeps empty pieces: "a,,b," split on ","
     * gives "a", "", "b" and "". An empty input gives one empty string.
     */
    public static String[] split(String text, String splitter) {
        List<String> textList = new ArrayList<String>();
        int startIdx = 0;
        int endIdx = text.indexOf(splitter);
        while (endIdx < text.length()) {
            if (endIdx == -1) {
                break;
            }
            textList.add(text.substring(startIdx, endIdx));
            startIdx = endIdx + splitter.length();
            endIdx = text.indexOf(splitter, startIdx);
        }
        textList.add(text.substring(startIdx));
        return textList.toArray(new String[textList.size()]);
    }

}
