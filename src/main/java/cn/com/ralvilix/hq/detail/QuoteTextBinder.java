package cn.com.ralvilix.hq.detail;

import android.graphics.Color;
import android.text.SpannableString;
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
     * Fills time, rate, volume and an optional flag view. obj must be a Number, the reference that
     * rate is compared against for colour. i scales both the volume text and the big-volume
     * threshold; i2 goes to the rate formatting.
     */
    public static void bindQuote(PriceBar priceBar, TextView textView, TextView textView2, TextView textView3, TextView textView4, Object obj, int i, int i2) {
        TextView textView5 = textView;
        TextView textView6 = textView2;
        TextView textView7 = textView3;
        if (priceBar != null && !(textView5 == null || textView6 == null || textView7 == null || textView3.getContext() == null)) {
            // The time is an integer whose last two digits are the minutes
            String valueOf = String.valueOf(priceBar.tradeCount);
            // time needs at least two digits: 930 becomes "9:30" and 1455 becomes "14:55".
            String substring = valueOf.substring(valueOf.length() - 2, valueOf.length());
            textView5.setText(valueOf.substring(0, valueOf.length() - 2) + ":" + substring);
            // Colour follows the sign of rate minus the reference, e.g. 10.5 - 10.2 is positive.
            textView6.setTextColor(ValueFormatter.colorForChange(priceBar.rate - ((Number) obj).floatValue()));
            textView6.setText(DecimalValue.formatValue(priceBar.rate, i2));
            textView7.setText(ValueFormatter.formatAmountScaled(Long.valueOf(priceBar.volume), i));
            // The threshold is scaled like the volume: a threshold of 500 with i = 100 compares
            // against 50000.
            if (priceBar.volume >= AppConfig.getHqLargeHandLimit() * i) {
                textView7.setTextColor(ResUtil.getAttrColor(textView7.getContext(), R.attr.global_text_color_primary2));
            } else {
                textView7.setTextColor(ResUtil.getAttrColor(textView7.getContext(), R.attr.global_text_color_primary));
            }
            SpannableString spannableString;
            switch (priceBar.direct) {
                case 1:
                    spannableString = new SpannableString(" B");
                    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Only the marker is coloured, so the volume
                    // keeps the colour set above.
                    spannableString.setSpan(new ForegroundColorSpan(cn.com.ralvilix.device.AppConfig.maxRetry), 0, spannableString.length(), 33);
                    break;
                case 2:
                    spannableString = new SpannableString(" S");
                    spannableString.setSpan(new ForegroundColorSpan(cn.com.ralvilix.device.AppConfig.timeoutSeconds), 0, spannableString.length(), 33);
                    break;
                default:
                    spannableString = new SpannableString("");
                    break;
            }
            // Appended after the volume text and its colour, so the marker keeps its own span
            // colour.
            textView7.append(spannableString);
            if (textView4 != null) {
                // A zero flag clears the view instead of showing "0".
                if (priceBar.flag != 0) {
                    textView4.setText(String.valueOf(priceBar.flag));
                } else {
                    textView4.setText(null);
                }
            }
        }
    }

    /**
     * A null cell changes nothing; a null name or value leaves its view untouched.
     */
    public static void bindValue(DataSet.Cell cell, TextView textView, TextView textView2) {
        if (cell != null) {
            if (textView != null && cell.columnName != null) {
                textView.setText(cell.columnName);
            }
            if (textView2 != null && cell.value != null) {
                setColoredText(cell.value.toString(), textView2);
            }
        }
    }

    // Removes leading "#{cRRGGBB}" markers from the text, applying each one as the text color
    public static void setColoredText(String str, TextView textView) {
        if (textView != null) {
            if (str != null) {
                while (true) {
                    // Markers are found anywhere in the text, not only at its start.
                    int indexOf = str.indexOf("#{");
                    if (indexOf < 0) {
                        break;
                    }
                    int indexOf2 = str.indexOf("}", indexOf);
                    if (indexOf2 < 0) {
                        break;
                    }
                    String substring = str.substring(indexOf + 2, indexOf2);
                    // The marker body must be "c" plus six characters. Anything else stops
                    // parsing, leaving that marker and all later ones in the text.
                    if (!substring.startsWith("c") || substring.length() != 7) {
                        break;
                    }
                    // The "ff" alpha makes the colour opaque: "#{cff0000}Up" sets #ffff0000 and
                    // leaves "Up".
                    String str2 = "#ff" + substring.substring(1);
                    try {
                        textView.setTextColor(Color.parseColor(str2));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Each marker overwrites the colour, so the last valid one wins.
                    str = str.substring(0, indexOf) + str.substring(indexOf2 + 1);
                }
                textView.setText(str);
                return;
            }
            // Null text clears the view.
            textView.setText("");
        }
    }
}
