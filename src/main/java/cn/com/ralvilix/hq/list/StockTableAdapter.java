/*
 * Shows quote rows as a table whose code and name stay fixed while the value cells sit in a
 * per-row horizontal scroll view. The value TextViews are not in the layout: TableHolder creates
 * one per column at inflation, sizes it from the matching widths entry and adds it to the row's
 * LinearLayout. Each newly inflated row registers its scroll view with the shared
 * ScrollSynchronizer, and every row, new or recycled, goes through applyScroll before it is bound,
 * so horizontal scrolling is coordinated across rows. Binding and holder creation are split into
 * bindRow and createHolder so subclasses can override either.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.AutoResizeTextView;
import cn.com.ralvilix.widget.ScrollSynchronizer;

import java.util.EnumMap;

public class StockTableAdapter extends BaseAdapter {
    protected int layoutRes = R.layout.stock_table_item;
    protected final Context mContext;
    protected final LayoutInflater inflater;
    protected final QuoteListener data;
    protected final ScrollSynchronizer scrollGroup;
    protected final StockField[] columns;
    /**
     * Pixel width per column, indexed like columns; it must have at least columns.length entries.
     */
    protected final int[] widths;

    public StockTableAdapter(Context context, QuoteListener data, ScrollSynchronizer scrollGroup, StockField[] columns,
                         int[] widths) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.scrollGroup = scrollGroup;
        this.columns = columns;
        this.widths = widths;
    }

    private EnumMap<StockField, Object> getRow(int position) {
        return this.data.getRowFields(position);
    }

    /**
     * Called only with a non-null row. Cells whose field is absent get empty text; present ones
     * get ValueFormatter text and a colour from colorFor, which receives the theme's primary text
     * colour as its default.
     */
    protected void bindRow(TableHolder holder, EnumMap<StockField, Object> rowFields) {
        String code = (String) rowFields.get(StockField.CODE);
        if (code != null && holder.codeView != null) {
            holder.codeView.setText(code);
        }

        Object name = rowFields.get(StockField.NAME);
        if (name != null) {
            holder.nameView.setText(name.toString());
        }

        int textColor_norm = ResUtil.getAttrColor(holder.nameView.getContext(), R.attr.global_text_color_primary);
        for (int i = 0; i < this.columns.length; i++) {
            Object value = rowFields.get(this.columns[i]);
            if (value != null) {
                String text = ValueFormatter.formatCell(rowFields, this.columns[i]);
                holder.valueViews[i].setTextColor(ValueFormatter.colorFor(rowFields, this.columns[i], textColor_norm));
                holder.valueViews[i].setText(text);
            } else {
                holder.valueViews[i].setText("");
            }
        }
    }

    protected TableHolder createHolder(View itemView) {
        return new TableHolder(itemView, this.columns, this.widths);
    }

    /**
     * Read from the data on each call, so the count tracks the QuoteListener rather than a value
     * fixed at construction.
     */
    public int getCount() {
        return this.data.getCount();
    }

    public Object getItem(int position) {
        return getRow(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TableHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutRes, parent, false);
            holder = createHolder(convertView);
            // Only newly inflated rows are added to the group, so each scroll view is registered
            // once and recycled rows are never added a second time.
            ScrollSynchronizer scrollGroup = this.scrollGroup;
            HorizontalScrollView scrollView = holder.scrollView;
            // register the row's scroll view so that all rows scroll together
            if ((Object) scrollView instanceof ScrollView || scrollView instanceof HorizontalScrollView) {
                scrollGroup.scrollViews.add(scrollView);
                scrollGroup.applyScroll(scrollView);
            }
            convertView.setTag(holder);
        } else {
            holder = (TableHolder) convertView.getTag();
            // Recycled rows are not registered again but still go through applyScroll, so a reused
            // view is handled like a new one before binding.
            this.scrollGroup.applyScroll(holder.scrollView);
        }
        EnumMap<StockField, Object> rowFields = getRow(position);
        if (rowFields != null) {
            bindRow(holder, rowFields);
        } else {
            // purge clears every cell so a recycled row shows no stale values when the row is
            // missing.
            holder.purge();
        }
        return convertView;
    }

    public static class TableHolder {
        final TextView codeView;
        final TextView nameView;
        final HorizontalScrollView scrollView;
        private final LinearLayout rowLayout;
        final TextView[] valueViews;

        /**
         * The row layout must contain a LinearLayout with id srow to receive the cells; stockName
         * must also be present, since bindRow and purge use nameView without a null check, while
         * stockCode may be absent.
         */
        public TableHolder(View rowView, StockField[] columns, int[] widths) {
            this.codeView = (TextView) rowView.findViewById(R.id.stockCode);
            this.nameView = (TextView) rowView.findViewById(R.id.stockName);
            this.scrollView = (HorizontalScrollView) rowView.findViewById(R.id.scrollView);
            this.rowLayout = (LinearLayout) rowView.findViewById(R.id.srow);
            this.valueViews = new TextView[columns.length];

            // Right margin of 16 dp converted to pixels, used as spacing between cells.
            int sacle = (int) ResUtil.dpToPx(rowView.getContext(), 16);
            // One params object with weight 1 and the same right margin is passed for every cell
            // added below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            lp.setMargins(0, 0, sacle, 0);
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case NAME:
                        valueViews[i] = new AutoResizeTextView(rowView.getContext());
                        break;
                    default:
                        valueViews[i] = new TextView(rowView.getContext());
                        break;
                }
                valueViews[i].setSingleLine(true);
                // Width and minimum width both come from widths[i] so the cell lines up with the
                // same column in every other row.
                valueViews[i].setWidth(widths[i]);
                valueViews[i].setMinimumWidth(widths[i]);
                valueViews[i].setTextColor(ResUtil.getAttrColor(rowView.getContext(), R.attr.global_text_color_primary));
                valueViews[i].setGravity(Gravity.RIGHT);
                valueViews[i].setMinimumWidth(widths[i]);
                switch (columns[i]) {
                    case ZJCJ:
                    case ZHD:
                    case ZDF:
                        // getDimension already returns pixels, so the size is applied with
                        // COMPLEX_UNIT_PX to avoid scaling it a second time.
                        valueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                rowView.getContext().getResources().getDimension(R.dimen.global_textsize_number_secondary));
                        break;
                    default:
                        valueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                rowView.getContext().getResources().getDimension(R.dimen.global_textsize_number_secondary));
                        break;
                }

                this.rowLayout.addView(valueViews[i], lp);
            }
        }

        public void purge() {
            if (null != this.codeView) {
                this.codeView.setText(null);
            }
            this.nameView.setText(null);
            for (TextView tv : this.valueViews) {
                tv.setText(null);
            }
        }
    }
}
