/*
 * Feeds a ListView from a MoneyMarketData object that a presenter assigns to the package-visible
 * data field. The row count follows data.size(), and each row shows the date, the wfsy text and
 * the qrnhsyl text with a percent sign, on alternating backgrounds. Row views are recycled through
 * a holder kept in each row's tag.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.MoneyMarketData;

/**
 * 货币基金 历史 列表的ListAdpater
 */
public final class MoneyMarketAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Set directly by MoneyMarketPresenter before notifyDataSetChanged; null means an empty list,
     * so getCount returns 0.
     */
    MoneyMarketData data;

    public MoneyMarketAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public final Object getItem(final int i) {
        return data == null || i >= data.size() ? null : data;
    }

    @Override
    public final long getItemId(final int i) {
        return i;
    }

    @Override
    public final View getView(final int i, final View reuse, final ViewGroup parent) {
        final MoneyMarketViewHolder holder;
        // A fresh row gets its holder stored in the tag so that recycled rows skip findViewById; a
        // reused row must have been built here, or the cast fails.
        if (reuse == null) {
            final View view = inflater.inflate(
                R.layout.fund_money_market_history_item, parent, false);
            holder = new MoneyMarketViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MoneyMarketViewHolder) reuse.getTag();
        }

        // Both branches are needed because a recycled row keeps its previous color: index 0 gets
        // grey 0xFFF2F2F2, index 1 white, and index 2 grey again.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundColor(0xFFF2F2F2);
        } else {
            holder.itemView.setBackgroundColor(0xFFFFFFFF);
        }
        if (data != null) {
            holder.dateText.setText(data.getDate(i));
            holder.wfsyText.setText(data.getWfsyText(i));
            // The percent sign is added here rather than by the data, so a text of 2.5 shows as
            // 2.5%.
            holder.qrnhText.setText(data.getQrnhsylText(i)+"%");
        } else {
            // Clearing the texts keeps a recycled row from showing values from an earlier data
            // set.
            holder.dateText.setText(null);
            holder.wfsyText.setText(null);
            holder.qrnhText.setText(null);
        }
        return holder.itemView;
    }

    /**
     * Caches the row view and its three TextViews, looked up once by id when the row is inflated.
     */
    static private final class MoneyMarketViewHolder {
        public final View        itemView;
        public final TextView    dateText;
        public final TextView    wfsyText;
        public final TextView    qrnhText;

        public MoneyMarketViewHolder(final View view) {
            itemView = view;
            dateText = (TextView) view.findViewById(R.id.date);
            wfsyText = (TextView) view.findViewById(R.id.wfsy);
            qrnhText = (TextView) view.findViewById(R.id.qrnh);
        }
    }
}
