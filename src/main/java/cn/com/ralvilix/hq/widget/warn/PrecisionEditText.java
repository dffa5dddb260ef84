/*
 * An edit text built on NullMenuEditText whose constructors that take attributes install a
 * DecimalDigitsFilter built with 4 and a 20-character length cap.
 */
package cn.com.ralvilix.hq.widget.warn;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;

import cn.com.ralvilix.textinput.DecimalDigitsFilter;
import cn.com.ralvilix.widget.NullMenuEditText;

public class PrecisionEditText extends NullMenuEditText {

    public PrecisionEditText(final Context c) {
        super(c);
    }

    public PrecisionEditText(final Context c, final AttributeSet s) {
        super(c, s);
        // setFilters replaces the whole filter array, so any filters set up from XML, such as
        // maxLength, are dropped; LengthFilter(20) rejects edits that would make the text longer
        // than 20 characters.
        final InputFilter[] af = {new DecimalDigitsFilter(4), new InputFilter.LengthFilter(20)};
        this.setFilters(af);
    }

    public PrecisionEditText(final Context c, final AttributeSet s, final int defStyleAttr) {
        super(c, s, defStyleAttr);
        final InputFilter[] af = {new DecimalDigitsFilter(4), new InputFilter.LengthFilter(20)};
        this.setFilters(af);
    }

    /**
     * The four-argument View constructor exists only from API 21, so this constructor may only be
     * reached on Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrecisionEditText(final Context context, final AttributeSet attrs, final int defStyleAttr,
                             final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        final InputFilter[] af = {new DecimalDigitsFilter(4), new InputFilter.LengthFilter(20)};
        this.setFilters(af);
    }
}
