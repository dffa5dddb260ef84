/*
 * An android.util.Pair restricted to two strings, written and read by PairSerializer.
 */
package cn.com.ralvilix.device;

import android.util.Pair;

/**
 * 字符串对
 */
public class StringPair extends Pair<String, String>{
    public StringPair(String first, String second) {
        super(first, second);
    }
}
