/*
 * Writes one quote field from a StockField-keyed map into one TextView. bindValue looks up the
 * configured field and shows "--" when it is absent. ZJCJ, DWJZ and ZHD are shown as plain text,
 * and ZDF gets a trailing percent sign.
 */
package cn.com.ralvilix.hq.detail.prices;

import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public final class PriceTextBinder {
    private int decimals;
    private StockField field;
    private TextView textView;

    public PriceTextBinder(TextView view, StockField stockField, int decimals) {
        this.textView = view;
        this.field = stockField;
        this.decimals = decimals;
    }

    public final void bindValue(EnumMap<StockField, Object> enumMap) {
        String text;
        // A null map leaves the current text as it is.
        if (enumMap != null) {
            Object value = enumMap.get(this.field);
            if (value == null) {
                this.textView.setText("--");
                return;
            }
            // The cast assumes the ZDSYMBOL entry, when present, is an Integer.
            Integer num = (Integer) enumMap.get(StockField.ZDSYMBOL);
            switch (this.field) {
                case ZJCJ:
                case DWJZ:
                    this.textView.setText(value.toString());
                    return;
                case ZHD:
                    if (num == null || num.intValue() <= 0) {
                        text = value.toString();
                    } else {
                        text = value.toString();
                    }
                    this.textView.setText(text);
                    return;
                case ZDF:
                    if (num == null || num.intValue() <= 0) {
                        // For example, a value whose text is 1.25 is shown as 1.25%.
                        text = value.toString() + "%";
                    } else {
                        text = value.toString() + "%";
                    }
                    this.textView.setText(text);
                    return;
                // Fields other than these four leave the view untouched.
                default:
                    return;
            }
        }
    }
}
