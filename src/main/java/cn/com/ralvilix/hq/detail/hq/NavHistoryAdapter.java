/*
 * Feeds a ListView from a NavTable that NavHistoryPresenter assigns to the package-visible data
 * field. Each row shows the key at its index as the date, then the nav, accumulated nav and daily
 * return strings of the row at the same index. Rows use alternating backgrounds, and their holders
 * are kept in the row tags.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.NavTable;

/**
 * 净值 历史 列表的ListAdpater
 */
public final class NavHistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Null means no rows; getKey(i) and rows.get(i) are read with the same index, so keys and rows
     * must line up and hold at least size() entries.
     */
    NavTable data;

    public NavHistoryAdapter(final Context context) {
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
        final NavHistoryViewHolder holder;
        // A holder is created once per inflated row and recovered from the tag whenever the row is
        // reused.
        if (reuse == null) {
            final View view =
                    inflater.inflate(R.layout.fund_nav_history_item, parent, false);
            holder = new NavHistoryViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NavHistoryViewHolder) reuse.getTag();
        }

        // Reset on every bind because recycled rows keep their color: even indices get grey
        // 0xFFF2F2F2 and odd indices white.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundColor(0xFFF2F2F2);
        } else {
            holder.itemView.setBackgroundColor(0xFFFFFFFF);
        }
        if (data != null) {
            holder.dateText.setText(data.getKey(i));
            // Values are shown exactly as stored in the row; no formatting is added here.
            final NavTable.NavRow row = data.rows.get(i);
            holder.navText.setText(row.nav);
            holder.accNavText.setText(row.accumNav);
            holder.zdfText.setText(row.dailyReturn);
        } else {
            // Clears all four texts so a recycled row shows nothing when there is no table.
            holder.dateText.setText(null);
            holder.navText.setText(null);
            holder.accNavText.setText(null);
            holder.zdfText.setText(null);
        }
        return holder.itemView;
    }

    /**
     * Holds the row view and its four TextViews, looked up once by id.
     */
    static private final class NavHistoryViewHolder {
        public final View        itemView;
        public final TextView    dateText;
        public final TextView    navText;
        public final TextView    accNavText;
        public final TextView    zdfText;

        public NavHistoryViewHolder(final View view) {
            itemView = view;
            dateText = (TextView) view.findViewById(R.id.date);
            navText = (TextView) view.findViewById(R.id.nav);
            accNavText = (TextView) view.findViewById(R.id.accNav);
            zdfText = (TextView) view.findViewById(R.id.zdf);
        }
    }
}
