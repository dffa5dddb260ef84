/*
 * Shows two fixed label/value pairs. The labels come from each field's description in the
 * constructor, and onPricesChanged rewrites the values from each new quote map. A null field
 * leaves its pair blank and never updated. A null map is ignored, so the previous values stay on
 * screen.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class PriceFundHolder implements PricesListener {
    TextView name1View;
    TextView name2View;
    TextView value1View;
    TextView value2View;
    StockField firstField;
    StockField secondField;

    /**
     * The parent receives the inflated layout, and the lookups search the parent.
     */
    public PriceFundHolder(Context context, ViewGroup parent, StockField firstKey, final StockField secondKey) {
        firstField = firstKey;
        secondField = secondKey;
        final View root = LayoutInflater.from(context).inflate(R.layout.stock_pricefund_view, parent);
        name1View = (TextView) root.findViewById(R.id.tvName1);
        name2View = (TextView) root.findViewById(R.id.tvName2);
        value1View = (TextView) root.findViewById(R.id.tvVal1);
        value2View = (TextView) root.findViewById(R.id.tvVal2);
        if (firstField != null) {
            name1View.setText(firstField.desc);
        }
        if (secondField != null) {
            name2View.setText(secondField.desc);
        }
    }

    @Override
    public final void onPricesChanged(EnumMap<StockField, Object> quoteValues) {
        if (quoteValues != null) {
            if (firstField != null) {
                value1View.setText(ValueFormatter.formatCell(quoteValues, firstField));
            }
            if (secondField != null) {
                value2View.setText(ValueFormatter.formatCell(quoteValues, secondField));
            }
        }
    }
}
