/*
 * Inflates the stock value layout into the parent and ties its three text views to three stock
 * fields through PriceTextBinder cells. Each onPricesChanged map is passed to all three cells in
 * turn. Tapping the first view sends its current text to clickListener, a package-visible field
 * the caller sets after construction.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.EnumMap;

public final class PriceValueView implements PricesListener {

    public interface PriceClickListener{
        void onPriceClick(String value);
    }

    private PriceTextBinder priceCell;
    private PriceTextBinder zhdCell;
    private PriceTextBinder zdfCell;

    PriceClickListener clickListener;

    public PriceValueView(Context context, ViewGroup parent) {
        initViews(context, parent, null);
    }

    public PriceValueView(Context context, ViewGroup parent, StockField[] fields) {
        initViews(context, parent, fields);
    }

    private void initViews(Context context, ViewGroup parent, StockField[] fields) {
        View view = LayoutInflater.from(context).inflate(R.layout.stock_value_view, parent);
        // A null array or one with fewer than three fields is replaced entirely by ZJCJ, ZHD and
        // ZDF, and fields past the third are ignored; passing two fields, for example, discards
        // both.
        if (fields == null || fields.length < 3)
            fields = new StockField[]{StockField.ZJCJ, StockField.ZHD, StockField.ZDF};

        final TextView priceView = (TextView) view.findViewById(R.id.tvPrices);
        priceCell = new PriceTextBinder(priceView, fields[0], priceView.getCurrentTextColor());
        priceView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                // The listener is read when the click happens, so it can be assigned or cleared at
                // any time; with none set the tap does nothing.
                if ( clickListener != null )
                    clickListener.onPriceClick(priceView.getText().toString());
            }
        });
        TextView zhdView = (TextView) view.findViewById(R.id.tvZhd);
        zhdCell = new PriceTextBinder(zhdView, fields[1], zhdView.getCurrentTextColor());
        TextView zdfView = (TextView) view.findViewById(R.id.tvZdf);
        zdfCell = new PriceTextBinder(zdfView, fields[2], zdfView.getCurrentTextColor());
    }

    @Override
    public void onPricesChanged(EnumMap<StockField, Object> values) {
        // A null map is ignored; otherwise the same map goes to every cell, in the order price,
        // ZHD field, ZDF field.
        if (values != null){
            if (priceCell != null) priceCell.bindValue(values);
            if (zhdCell != null) zhdCell.bindValue(values);
            if (zdfCell != null) zdfCell.bindValue(values);
        }
    }
}
