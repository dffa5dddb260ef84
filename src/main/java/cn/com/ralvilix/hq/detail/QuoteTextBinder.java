/*
 * Static helpers that write quote data into TextViews. bindQuote turns one PriceBar into time,
 * rate and volume text, plus an optional flag. It colours the rate by its sign against a reference
 * and the volume by a large-volume threshold, then appends a buy or sell marker. bindValue puts a
 * DataSet cell's column name and value into two views. The value goes through setColoredText,
 * which strips colour markers from the text and applies them as the text colour.
 */
package cn.com.ralvilix.hq.detail;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

public final class QuoteTextBinder {

    /**
     * Fills time, rate, volume and an optional flag view. reference must be a Number, the reference that
     * rate is compared against for colour. volumeScale scales both the volume text and the big-volume
     * threshold; rateDecimals goes to the rate formatting.
     */
    public static void bindQuote(PriceBar priceBar, TextView timeView, TextView rateView, TextView volumeView, TextView flagView, Object reference, int volumeScale, int rateDecimals) {
        // Does nothing when the bar, any of the three required views, or the volume view's context
        // is null; only flagView may be null.
        if (priceBar != null && !(timeView == null || rateView == null || volumeView == null || volumeView.getContext() == null)) {
            // The time is an integer whose last two digits are the minutes
            String time = String.valueOf(priceBar.tradeCount);
            // Needs at least two digits. For example, 935 gives "9:35" and 1130 gives "11:30", but
            // a value below 10 makes substring throw.
            String minutes = time.substring(time.length() - 2, time.length());
            timeView.setText(time.substring(0, time.length() - 2) + ":" + minutes);
            // The colour follows the sign of rate minus reference. A reference that is not a
            // Number throws ClassCastException here.
            rateView.setTextColor(ValueFormatter.colorForChange(priceBar.rate - ((Number) reference).floatValue()));
            rateView.setText(DecimalValue.formatValue(priceBar.rate, rateDecimals));
            volumeView.setText(ValueFormatter.formatAmountScaled(Long.valueOf(priceBar.volume), volumeScale));
            // The threshold is scaled like the volume: a threshold of 500 with volumeScale = 100 compares
            // against 50000.
            if (priceBar.volume >= AppConfig.getHqLargeHandLimit() * volumeScale) {
                volumeView.setTextColor(ResUtil.getAttrColor(volumeView.getContext(), R.attr.global_text_color_primary2));
            } else {
                volumeView.setTextColor(ResUtil.getAttrColor(volumeView.getContext(), R.attr.global_text_color_primary));
            }
            SpannableString spannableString;
            // direct 1 gives a " B" marker and 2 an " S" marker. Their colours come from the
            // device-level AppConfig, not the AppConfig imported above. Any other value appends
            // nothing.
            switch (priceBar.direct) {
                case 1:
                    spannableString = new SpannableString(" B");
                    // Only the marker is coloured, so the volume keeps the colour set above.
                    spannableString.setSpan(new ForegroundColorSpan(cn.com.ralvilix.device.AppConfig.priceRedColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 2:
                    spannableString = new SpannableString(" S");
                    spannableString.setSpan(new ForegroundColorSpan(cn.com.ralvilix.device.AppConfig.priceGreenColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    spannableString = new SpannableString("");
                    break;
            }
            // append, not setText, so the marker follows the volume text set above.
            volumeView.append(spannableString);
            if (flagView != null) {
                // A zero flag clears the view instead of showing "0".
                if (priceBar.flag != 0) {
                    flagView.setText(String.valueOf(priceBar.flag));
                } else {
                    flagView.setText(null);
                }
            }
        }
    }

    public static void bindValue(DataSet.Cell cell, TextView nameView, TextView valueView) {
        if (cell != null) {
            // Each half is skipped on its own when its view or its cell part is null, leaving that
            // view's old text.
            if (nameView != null && cell.columnName != null) {
                nameView.setText(cell.columnName);
            }
            if (valueView != null && cell.value != null) {
                // Any value type works, since it is turned into text with toString.
                setColoredText(cell.value.toString(), valueView);
            }
        }
    }

    // Removes leading "#{cRRGGBB}" markers from the text, applying each one as the text color
    public static void setColoredText(String text, TextView textView) {
        if (textView != null) {
            if (text != null) {
                while (true) {
                    // Each pass removes the first "#{...}" found anywhere in the text and sets its
                    // colour, so with several markers the last valid one wins. For example,
                    // "#{cff0000}Up" shows "Up" with colour #ffff0000.
                    int start = text.indexOf("#{");
                    if (start < 0) {
                        break;
                    }
                    int end = text.indexOf("}", start);
                    if (end < 0) {
                        break;
                    }
                    String marker = text.substring(start + 2, end);
                    // A marker that is not "c" plus six characters ends the loop. It stays in the
                    // shown text, along with any later markers.
                    if (!marker.startsWith("c") || marker.length() != 7) {
                        break;
                    }
                    // The "#ff" prefix gives full alpha. A non-hex value makes parseColor throw;
                    // that is caught and logged, and the marker is still removed.
                    String color = "#ff" + marker.substring(1);
                    try {
                        textView.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    text = text.substring(0, start) + text.substring(end + 1);
                }
                textView.setText(text);
                return;
            }
            // A null text clears the view rather than keeping its old text.
            textView.setText("");
        }
    }
}
