/*
 * Binds index rows into cells showing name, price, change and change percent, all coloured by the
 * row's ZDSYMBOL value. The rows come from BaseStockAdapter, and each bound row gets the shared
 * click handling. RankPresenter lays these cells out in a 3-column grid.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class IndexListAdapter extends BaseStockAdapter {

    public static final class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;
        TextView changeView;
        TextView changePctView;
        View lineView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            priceView = (TextView) itemView.findViewById(R.id.priceTv);
            changeView = (TextView) itemView.findViewById(R.id.zdTv);
            changePctView = (TextView) itemView.findViewById(R.id.zdfTv);
            lineView = itemView.findViewById(R.id.lineView);
        }
    }

    /**
     * The raw ArrayList is passed straight through. Its elements must be EnumMap<StockField,
     * Object> rows, because getItem returns them as such.
     */
    public IndexListAdapter(ArrayList dc) {
        super(dc);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IndexViewHolder vh = (IndexViewHolder) holder;
        EnumMap<StockField, Object> map = getItem(position);
        if (map != null) {
            // ZDSYMBOL is read as an Integer. When it is absent, 0 is passed instead, and
            // ValueFormatter.colorForChange picks the colour for that value.
            Integer symbol = (Integer) map.get(StockField.ZDSYMBOL);
            int zdColor = ValueFormatter.colorForChange(symbol == null ? 0F : symbol);
            Object value = map.get(StockField.NAME);
            vh.nameView.setText(value == null ? "" : value.toString());
            // A missing field is shown as empty text.
            value = map.get(StockField.ZJCJ);
            // Text is cleared to empty because holders are recycled and would otherwise keep the
            // previous row's value.
            if (value != null) {
                vh.priceView.setText(value.toString());
                vh.priceView.setTextColor(zdColor);
            } else {
                vh.priceView.setText("");
            }
            value = map.get(StockField.ZHD);
            if (value != null) {
                vh.changeView.setText(value.toString());
                vh.changeView.setTextColor(zdColor);
            } else {
                vh.changeView.setText("");
            }
            value = map.get(StockField.ZDF);
            if (value != null) {
                // String concatenation appends the sign, so a ZDF value of 1.23 shows as 1.23%.
                vh.changePctView.setText(value + "%");
                vh.changePctView.setTextColor(zdColor);
            } else {
                vh.changePctView.setText("");
            }
            // The divider line takes the same colour, so it follows the change direction even when
            // the price fields are missing.
            vh.lineView.setBackgroundColor(zdColor);
            // This runs on every bind, so the snapshot of click items reflects the rows current at
            // that moment.
            bindItemClicks(vh);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateRow(parent, R.layout.main_index_list_item);
        return new IndexViewHolder(view);
    }
}
