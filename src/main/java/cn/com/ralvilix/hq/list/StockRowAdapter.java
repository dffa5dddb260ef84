/*
 * Feeds a list view with quote rows taken from a QuoteListener, one row per position, using a row
 * layout chosen by the caller. getView inflates a row only when no recycled view is passed in,
 * caches its TextViews in a RowHolder stored as the view's tag, then writes the code, the name and
 * one formatted, coloured value for each entry in columns. Value cells are matched to columns by
 * position: the view tagged "0" shows columns[0], the view tagged "1" shows columns[1], and so on.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class StockRowAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final LayoutInflater inflater;
    protected final QuoteListener data;
    /**
     * Row count read once in the constructor; rows the QuoteListener gains later are not reported
     * until a new adapter is built.
     */
    protected final int count;
    protected final StockField[] columns;
    protected int layoutRes;

    public StockRowAdapter(Context context, QuoteListener data, StockField[] columns, int layoutRes) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.count = data.getCount();
        this.columns = columns;
        this.layoutRes = layoutRes;
    }

    private EnumMap<StockField, Object> getRow(int position) {
        return this.data.getRowFields(position);
    }

    public final int getCount() {
        return this.count;
    }

    public final Object getItem(int position) {
        return getRow(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutRes, parent, false);
            // The holder is built once per inflated view and then reused through the tag, so the
            // view lookups run only on inflation.
            holder = new RowHolder(convertView, this.columns.length);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        EnumMap<StockField, Object> rowFields = getRow(position);
        if (rowFields != null) {
            String code = (String) rowFields.get(StockField.CODE);
            if (code != null && holder.codeView != null) {
                holder.codeView.setText(code);
            }
            Object name = rowFields.get(StockField.NAME);
            if (name != null) {
                holder.nameView.setText(name.toString());
            }
            // The holder has one cell per entry in columns because it was sized from
            // columns.length, so columns[i] always has a matching cell here.
            for (int i = 0; i < holder.valueViews.length; i++) {
                holder.valueViews[i].setText(ValueFormatter.formatCell(rowFields, this.columns[i]));
                holder.valueViews[i].setTextColor(ValueFormatter.colorOf(rowFields, this.columns[i]));
            }
        } else {
            // A missing row clears every cell so that a recycled view does not keep the previous
            // row's text.
            if (holder.codeView != null) {
                holder.codeView.setText(null);
            }
            holder.nameView.setText(null);
            for (TextView s : holder.valueViews) {
                s.setText(null);
            }
        }
        return convertView;
    }

    protected static final class RowHolder {
        public final TextView codeView;
        public final TextView nameView;
        public final TextView[] valueViews;

        public RowHolder(View colView, int columnCount) {
            this.codeView = (TextView) colView.findViewById(R.id.stockCode);
            this.nameView = (TextView) colView.findViewById(R.id.stockName);
            this.valueViews = new TextView[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Each value cell must carry the string tag of its index in the layout; a missing
                // tag leaves a null entry in valueViews.
                this.valueViews[i] = (TextView) colView.findViewWithTag(String.valueOf(i));
            }
        }
    }
}
