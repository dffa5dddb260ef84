/*
 * Backs an editable list of watchlist entries, each row with a checkbox and a tappable top area.
 * The shown entries live in an array list and the checked ones in a hash set. Each change of the
 * selection count and each top-area tap is reported to the SelectionListener passed to the
 * constructor. Rows are recycled through a ViewHolder, and each row's checkbox and top view carry
 * the current position as a tag so the shared listeners can find the entry. setStocks replaces the
 * list and, unless the new list equals the old one, clears the selection and reports zero before
 * redrawing.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.hq.widget.StockBadgesView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The selection is a set, so entries that are equal by WatchlistEntry.equals count as one selected
 * item.
 */
public final class ZxgEditAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    protected final LayoutInflater inflater;

    /**
     * Package-private so the editing fragment can read the rows and fill the selection directly;
     * code that changes selected this way has to call notifyDataSetChanged itself for the
     * checkboxes to follow.
     */
    ArrayList<WatchlistEntry> stocks;
    Set<WatchlistEntry> selected;

    /**
     * Called without a null check from setStocks and onCheckedChanged, so the constructor needs a
     * non-null listener.
     */
    private SelectionListener callback;

    public ZxgEditAdapter(Context context, SelectionListener callback) {
        super();

        stocks = new ArrayList<>();
        selected = new HashSet<>();
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /**
     * 清除选择，notify 为 true 时刷新界面
     */
    public final void clearSelection(boolean notify) {
        // Only the set is emptied and the listener is not told, so callers report the new count
        // themselves, as setStocks does.
        selected.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public final Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow rows rather than entries and change when
        // an entry moves.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zxg_edit_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            // The tags are set again in the recycled branch below because a reused view now shows
            // a different position; a stale tag would make a checkbox select the entry of the row
            // it showed before.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(this);

            holder.topView.setTag(position);
            holder.topView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();

            holder.checkBox.setTag(position);
            holder.topView.setTag(position);

        }

        WatchlistEntry stock = (WatchlistEntry) getItem(position);
        if (stock == null) {
            holder.codeView.setText(null);
            holder.nameView.setText(null);
            holder.badgesView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(stock.name);
            holder.codeView.setText(stock.code);

            // A box is only set when its state differs. When a recycled row's box does flip,
            // onCheckedChanged runs with the already updated tag and adds or removes the same
            // entry, which leaves the set unchanged but reports the count again.
            boolean checked = selected.contains(stock);
            if (checked != holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(checked);
            }

            holder.badgesView.updateBadges(stock.code, stock.exchId);
            holder.badgesView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Every branch but the equal-list one clears the selection and reports 0. For example,
     * replacing 4 entries with 5 clears, as does a same-size list in a new order. An equal list
     * (same entries in the same order by ArrayList.equals) returns at once, keeping the selection
     * and skipping the redraw. A null or empty list clears and leaves the rows empty.
     */
    public final void setStocks(ArrayList<WatchlistEntry> datas) {
        if (datas == null || datas.size() == 0) {
            clearSelection(false);
            callback.onSelectionCountChanged(0);
        } else if (stocks != null && datas.size() != stocks.size()) {
            clearSelection(false);
            callback.onSelectionCountChanged(0);
        } else if (datas.equals(stocks)) {
            return;
        } else {
            clearSelection(false);
            callback.onSelectionCountChanged(0);
        }

        // The entries are copied into the adapter's own list, so the rows do not depend on later
        // changes to the list passed in.
        stocks.clear();
        if (datas != null) {
            stocks.addAll(datas);
        }

        notifyDataSetChanged();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the position set in getView. Because selected is a set, checking two rows
        // whose entries are equal still counts once.
        Integer key = (Integer) buttonView.getTag();
        WatchlistEntry stock = stocks.get(key);
        if (isChecked) {
            selected.add(stock);
        } else {
            selected.remove(stock);
        }

        callback.onSelectionCountChanged(selected.size());

    }

    @Override
    public final void onClick(View v) {
        Integer key = (Integer) v.getTag();
        // The position comes from the top view's tag and is the adapter row index.
        callback.onTopClick(key);
    }

    /**
     * 向外通知选择数量变化
     */
    public interface SelectionListener {
        /**
         * count is the size of the selected set after the change, or 0 after the selection is
         * cleared.
         */
        void onSelectionCountChanged(int count);

        void onTopClick(int position);
    }

    /**
     * Looks up the five child views once per inflated row so getView can reuse them from the
     * view's tag.
     */
    protected static final class ViewHolder {
        public final View topView;
        public final TextView codeView;
        public final TextView nameView;
        public final StockBadgesView badgesView;
        public final CheckBox checkBox;

        public ViewHolder(View view) {
            codeView = (TextView) view.findViewById(R.id.stockCode);
            nameView = (TextView) view.findViewById(R.id.stockName);
            badgesView = (StockBadgesView) view.findViewById(R.id.stockBadges);
            topView = view.findViewById(R.id.top);
            checkBox = (CheckBox) view.findViewById(R.id.select);
        }
    }

}
