/*
 * Supplies list rows for allotted new shares, one row per SparseArray entry, where each row maps a
 * field key to its value. getView reuses row views through a ViewHolder stored as the view's tag.
 * It writes quantity, name, code, amount and issue price as text, shows "--" for any field that is
 * absent, and then either sets the market label or hides it.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.util.MarketLabels;

public final class NewStockZqjkAdapter extends BaseAdapter {

    /**
     * Rows are looked up by key, not by index, so they must be keyed 0 to size-1. With keys 0, 1
     * and 2, getCount returns 3 and every position finds its row; with keys 0 and 5, the count is
     * 2 and position 1 finds no row.
     */
    SparseArray<EnumMap<FieldKey, Object>> rows;

    private EnumMap<FieldKey, Object> getRow(int position) {
        // Null when there are no rows or when no row is stored under this position.
        return rows == null ? null : rows.get(position);
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no view to reuse, so a new one is inflated and its
        // holder is stored as the tag. A reused view gives back that holder without repeating the
        // view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.trade_newstock_zqjk_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EnumMap<FieldKey, Object> row = getRow(position);
        holder.bindField(row, FieldKey.HITGTY, holder.quantityView);
        holder.bindField(row, FieldKey.NAME, holder.nameView);
        holder.bindField(row, FieldKey.CODE, holder.codeView);
        holder.bindField(row, FieldKey.HITAMT, holder.amountView);
        holder.bindField(row, FieldKey.MATCHPRICE2, holder.priceView);
        // Without a market value the label is made invisible rather than gone, so it still takes
        // up its space in the row layout.
        Object marketObj = row.get(FieldKey.MARKET);
        if (marketObj != null) {
            MarketLabels.setMarketMark(holder.marketView, marketObj.toString());
        } else {
            holder.marketView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    protected final class ViewHolder {
        TextView priceView;//发行价格
        TextView quantityView;//中签数量
        TextView nameView;
        TextView codeView;
        TextView amountView;//中签金额
        TextView marketView;//沪深

        public ViewHolder(View view) {
            //发行价格
            this.priceView = (TextView) view.findViewById(R.id.fxjg);
            //中签数量
            this.quantityView = (TextView) view.findViewById(R.id.zqsl);
            this.nameView = (TextView) view.findViewById(R.id.stockName);
            this.codeView = (TextView) view.findViewById(R.id.stockCode);
            //中签金额
            this.amountView = (TextView) view.findViewById(R.id.xjje);
            //沪深
            this.marketView = (TextView) view.findViewById(R.id.hs);
        }

        /**
         * Any non-null value is shown through toString, so numbers appear as they are stored; a
         * missing key and a null value both show "--".
         */
        void bindField(EnumMap<FieldKey, Object> row, FieldKey key, TextView valueView) {
            Object o = row.get(key);
            if (o == null) {
                valueView.setText("--");
            } else {
                valueView.setText(o.toString());
            }
        }
    }
}
