/*
 * Binds sector rows showing the sector's name and percentage change, and the leading stock's name,
 * last price and percentage change. Each value is read from the row's EnumMap, and missing values
 * are shown as empty text. The sector change is colored from ZDSYMBOL, and both leader values are
 * colored from the sign of BK_LZ_ZDF, through ValueFormatter.colorForChange.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class SectionAdapter extends BaseStockAdapter {

    public SectionAdapter(ArrayList items) {
        super(items);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionHolder holderx = (SectionHolder)holder;
        EnumMap<StockField, Object> item = getItem(position);
        Object name, c, up, value;
        if(item != null) {
            name = item.get(StockField.NAME);
            // A missing value shows as empty text rather than the string "null".
            holderx.nameView.setText(name != null ? name.toString() : "");
            c = item.get(StockField.ZDF);
            // The "%" suffix is added only when a value exists; for example, a ZDF of 1.23 shows
            // as "1.23%".
            holderx.priceView.setText(c != null ? c.toString() + "%" : "");
            // If ZDSYMBOL is present it must be an Integer; any other type throws
            // ClassCastException here.
            Integer symbol = (Integer) item.get(StockField.ZDSYMBOL);
            if(symbol != null) {
                int color = ValueFormatter.colorForChange(symbol.intValue());
                holderx.priceView.setTextColor(color);
            } else {
                // With no symbol the neutral color for 0 is used, so a recycled row loses its
                // earlier up or down color.
                holderx.priceView.setTextColor(ValueFormatter.colorForChange(0));
            }
            up = item.get(StockField.BK_LZ_NAME);
            holderx.leaderNameView.setText(up != null ? up.toString() : "");
            value = item.get(StockField.BK_LZ_ZJCJ);
            holderx.turnoverView.setText(value != null ? value.toString() : "");
            value = item.get(StockField.BK_LZ_ZDF);
            if(value != null){
                // BK_LZ_ZDF must be a DecimalValue. Its signum picks the color, so -0.50 gives
                // signum -1, and that one color goes on both the leader's change and its price.
                DecimalValue val = (DecimalValue)value;
                int color = ValueFormatter.colorForChange(val.signum());
                holderx.changeView.setText(val.toString() + "%");
                holderx.changeView.setTextColor(color);
                holderx.turnoverView.setTextColor(color);

            } else {
                // With no leader change, both leader fields are reset to the neutral color and the
                // change text is cleared, so they do not keep the previous row's look.
                int color = ValueFormatter.colorForChange(0);
                holderx.changeView.setText("");
                holderx.changeView.setTextColor(color);
                holderx.turnoverView.setTextColor(color);
            }
            bindItemClicks(holderx);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflateRow(parent, R.layout.main_section_list_item);
        return new SectionHolder(v);
    }

    public static final class SectionHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView priceView;
        TextView turnoverView;
        TextView changeView;
        TextView leaderNameView;

        public SectionHolder(View v)
        {
            super(v);
            nameView= (TextView) v.findViewById(R.id.nameTv);
            priceView = (TextView) v.findViewById(R.id.priceTv);
            turnoverView = (TextView) v.findViewById(R.id.topZjcjTv);
            changeView = (TextView) v.findViewById(R.id.topZdfTv);
            leaderNameView = (TextView) v.findViewById(R.id.topStockNameTv);
        }
    }
}
