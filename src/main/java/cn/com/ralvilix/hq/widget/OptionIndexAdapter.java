/*
 * RecyclerView adapter with a fixed item count given at construction. Each row inflates one layout
 * and shows the name, price and percentage text from an EnumMap that subclasses supply for each
 * position. The ZDSYMBOL value sets the color shared by the price and percentage text, and a
 * missing value counts as 0.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public abstract class OptionIndexAdapter extends RecyclerView.Adapter {
    private int itemCount;

    /**
     * The count is fixed here; the class offers no way to change it later.
     */
    public OptionIndexAdapter(int itemCount) {
        this.itemCount = itemCount;
    }


    /**
     * May return null, in which case the row is left as it is.
     */
    public abstract EnumMap<StockField, Object> getItemMap(int pos);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder rowHolder = (ViewHolder) holder;
        final EnumMap<StockField, Object> map = getItemMap(position);
        if (map != null) {
            Integer symbol = (Integer) map.get(StockField.ZDSYMBOL);
            int color = ValueFormatter.colorForChange(symbol == null ? 0 : symbol.intValue());
            Object nameObj = map.get(StockField.NAME);
            rowHolder.nameView.setText((nameObj == null) ? "" : nameObj.toString());
            Object zxjObj = map.get(StockField.ZJCJ);
            if (zxjObj != null) {
                rowHolder.priceView.setText(zxjObj.toString());
                rowHolder.priceView.setTextColor(color);
            }
            Object zdpObj = map.get(StockField.ZDF);
            if (zdpObj != null) {
                // The ZDF value is shown as its string form with a percent sign appended.
                rowHolder.zdfView.setText(zdpObj + "%");
                rowHolder.zdfView.setTextColor(color);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.widget_optionaindex_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Looks up the three text views once when the row is created, so binding doesn't search the
     * layout again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, priceView, zdfView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            priceView = (TextView) itemView.findViewById(R.id.priceTv);
            zdfView = (TextView) itemView.findViewById(R.id.zdfTv);
        }
    }
}
