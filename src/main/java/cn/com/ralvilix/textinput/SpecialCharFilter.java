/*
 * Input filter that rejects an insertion outright if it contains any character from the pattern's
 * set.
 */
package cn.com.ralvilix.textinput;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class SpecialCharFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Returning "" drops the whole insertion, so "a b" adds nothing; null keeps it.
        return Pattern.compile("[@#%&+='.:;,\\\\/? \n]")
                .matcher(source.toString())
                .find() ? "" : null;
    }
}
