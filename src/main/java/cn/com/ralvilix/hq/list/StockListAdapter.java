/*
 * List adapter for A/H rows. Each row shows a name, the A-share and H-share last price and change,
 * coloured from the change symbol, and a difference in percent. Rows are fetched from the model on
 * every getView, but the count is read once in the constructor, so the adapter must be built after
 * the count has loaded. bindRow is public and static and needs only a holder and a row map.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class StockListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final QuoteListener model;
    /**
     * Fixed at construction; later changes to the model's count are not shown by this adapter.
     */
    private final int count;

    public StockListAdapter(Context context, QuoteListener model) {
        inflater = LayoutInflater.from(context);
        this.model = model;
        count = model.getCount();
    }

    private EnumMap<StockField, Object> getRow(int position) {
        return model.getRowFields(position);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views carry their holder in the tag. A missing row purges it so old values do
        // not show.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ah_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EnumMap<StockField, Object> row = getRow(position);
        if (row != null) bindRow(holder, row);
        else holder.purge();

        return convertView;
    }

    /**
     * Name and diff are always overwritten. Price and change views are only written when the
     * sub-map has a value, otherwise they are left empty.
     */
    public static void bindRow(ViewHolder holder, EnumMap<StockField, Object> row) {
        // Purging first clears text left from a recycled row. Colours are not reset here, so only
        // views that receive a value get a new colour.
        holder.purge();
        Object name = row.get(StockField.NAME);
        holder.nameView.setText(name == null ? "" : name.toString());

        Object Diff = row.get(StockField.AH_DIFF);
        // A diff of 12.5 is shown as "12.5%"; a missing one shows as empty text.
        holder.diffView.setText(Diff == null ? "" : Diff.toString() + "%");

        Object AH_A = row.get(StockField.AH_A);
        Object AH_H = row.get(StockField.AH_H);
        // Sub-maps that are absent, or are not EnumMaps, leave both A views empty.
        if (AH_A instanceof EnumMap) {
            EnumMap ah_a = (EnumMap) AH_A;
            Object ZDSYMBOL = ah_a.get(StockField.ZDSYMBOL);
            // ZDSYMBOL must be an Integer or the cast fails. A missing symbol passes 0 to
            // colorForChange, and one colour is used for both price and change.
            int color = ValueFormatter.colorForChange(ZDSYMBOL == null ? 0
                    : ((Integer) ZDSYMBOL).intValue());
            Object ZJCJ = ah_a.get(StockField.ZJCJ);
            if (ZJCJ != null) {
                holder.priceAView.setText(ZJCJ.toString());
                holder.priceAView.setTextColor(color);
            }
            Object ZDF = ah_a.get(StockField.ZDF);
            if (ZDF != null) {
                holder.zdfAView.setText(ZDF.toString() + "%");
                holder.zdfAView.setTextColor(color);
            }
        }
        // The H-share side repeats the A-share steps with its own sub-map and views.
        if (AH_H instanceof EnumMap) {
            EnumMap ah_h = (EnumMap) AH_H;
            Object ZDSYMBOL = ah_h.get(StockField.ZDSYMBOL);
            int color = ValueFormatter.colorForChange(ZDSYMBOL == null ? 0
                    : ((Integer) ZDSYMBOL).intValue());
            Object ZJCJ = ah_h.get(StockField.ZJCJ);
            if (ZJCJ != null) {
                holder.priceHView.setText(ZJCJ.toString());
                holder.priceHView.setTextColor(color);
            }
            Object ZDF = ah_h.get(StockField.ZDF);
            if (ZDF != null) {
                holder.zdfHView.setText(ZDF.toString() + "%");
                holder.zdfHView.setTextColor(color);
            }
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The six views are looked up once for each inflated row.
         */
        private final TextView nameView, priceAView, zdfAView, priceHView, zdfHView, diffView;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.stockName);
            priceAView = (TextView) view.findViewById(R.id.priceA);
            zdfAView = (TextView) view.findViewById(R.id.zdfA);
            priceHView = (TextView) view.findViewById(R.id.priceH);
            zdfHView = (TextView) view.findViewById(R.id.zdfH);
            diffView = (TextView) view.findViewById(R.id.diff);
        }

        public final void purge() {
            nameView.setText(null);
            priceAView.setText(null);
            zdfAView.setText(null);
            priceHView.setText(null);
            zdfHView.setText(null);
            diffView.setText(null);
        }
    }
}
