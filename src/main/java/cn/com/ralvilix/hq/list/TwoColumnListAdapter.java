/*
 * Binds quote rows to a list item with a code, a name and exactly two value cells, v0 and v1,
 * which show columns[0] and columns[1]; further columns are ignored. getView inflates
 * stock_list_2_item (or a subclass's layoutRes), caches an ItemHolder in the view's tag, and
 * either binds the row or purges the holder when the row is null. The first value is shown as its
 * plain string, while the second is formatted as a scaled volume or as an amount when it is a
 * Number. Both get a '%' suffix for percent fields and, unless colour is disabled, a colour from
 * ValueFormatter.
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

public class TwoColumnListAdapter extends BaseAdapter {
    /**
     * Read once in the constructor and left at 0 when data is null, so getCount does not follow
     * later changes in the QuoteListener.
     */
    protected int count = 0;
    /**
     * When false, value cells keep whatever text colour they already have, from the layout or from
     * a previous bind.
     */
    protected boolean colorEnabled = true;
    protected int layoutRes = R.layout.stock_list_2_item;
    protected final Context mContext;
    protected LayoutInflater inflater;
    protected final QuoteListener data;
    protected final StockField[] columns;

    /**
     * Null data leaves count at 0, so a list view asks for no rows and getRow, which dereferences
     * data, is not reached.
     */
    public TwoColumnListAdapter(Context context, QuoteListener data, StockField[] columns) {
        this.mContext = context;
        if (null != this.mContext) {
            this.inflater = LayoutInflater.from(this.mContext);
        }
        this.data = data;
        if (null != this.data) {
            this.count = data.getCount();
        }
        this.columns = columns;
    }

    protected void bindRow(ItemHolder holder, EnumMap<StockField, Object> rowFields) {
        if (rowFields != null) {
            Object code = rowFields.get(StockField.CODE);
            // A missing code or name is shown as empty text, overwriting anything left from a
            // recycled row.
            String codeStr = code == null ? "" : code.toString();
            if (holder.codeView != null) {
                holder.codeView.setText(codeStr);
            }
            Object name = rowFields.get(StockField.NAME);
            String nameStr = name == null ? "" : name.toString();
            if (holder.nameView != null) {
                holder.nameView.setText(nameStr);
            }
            if (this.columns != null && this.columns.length > 0) {
                StockField columnId = columns[0];
                Object value1 = rowFields.get(columnId);
                if (value1 != null) {
                    String sValue1 = value1.toString();
                    // Percent fields get a raw '%' suffix, so a value of 1.25 shows as "1.25%";
                    // the first column gets no number formatting.
                    if (columnId.isPercent()) {
                        sValue1 = sValue1 + "%";
                    }
                    holder.valueView1.setText(sValue1);
                    if (this.colorEnabled) {
                        holder.valueView1.setTextColor(ValueFormatter.colorOf(rowFields, columnId));
                    }
                } else {
                    holder.valueView1.setText("");
                }

            }
            if (this.columns != null && this.columns.length > 1) {
                StockField columnId = columns[1];
                Object value2 = rowFields.get(columnId);
                if (value2 != null) {
                    String sValue2 = value2.toString();
                    // Only Number values are reformatted; volume takes precedence over money if a
                    // field reports both.
                    if (value2 instanceof Number) {
                        if (columnId.isVolume()) {
                            // The lot size is cast to int, so the LOTSIZE entry must be an
                            // Integer; if it is absent, the volume is shown unscaled via toString.
                            final Object lotSo = rowFields.get(StockField.LOTSIZE);
                            if (lotSo != null) {
                                sValue2 = ValueFormatter.formatAmountScaled(value2, (int) lotSo);
                            }
                        } else {
                            if (columnId.isMoney()) {
                                // Money values are truncated to a long before formatting, so any
                                // fraction is dropped.
                                long amount = ((Number) value2).longValue();
                                sValue2 = ValueFormatter.formatAmount(amount);
                            }
                        }
                    }
                    // The '%' suffix is added after any volume or money formatting.
                    if (columnId.isPercent()) {
                        sValue2 = sValue2 + "%";
                    }
                    holder.valueView2.setText(sValue2);
                    if (this.colorEnabled) {
                        holder.valueView2.setTextColor(ValueFormatter.colorOf(rowFields, columnId));
                    }
                } else {
                    holder.valueView2.setText("");
                }
            }
        }
    }

    /**
     * Subclasses call this to switch colouring off or on; it affects only rows bound afterwards.
     */
    protected final void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    protected ItemHolder createHolder(View itemView) {
        return new ItemHolder(itemView);
    }

    public int getCount() {
        return this.count;
    }

    public Object getItem(int position) {
        return getRow(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Public and final so that callers and subclasses fetch the same row map the adapter binds; it
     * requires data to be non-null.
     */
    public final EnumMap<StockField, Object> getRow(int rowIdx) {
        return this.data.getRowFields(rowIdx);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutRes, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        EnumMap<StockField, Object> rowFields = getRow(position);
        if (rowFields != null) {
            bindRow(holder, rowFields);
        } else {
            holder.purge();
        }
        return convertView;
    }

    public static class ItemHolder {
        public final TextView codeView;
        public final TextView nameView;
        public final TextView valueView1;
        public final TextView valueView2;

        public ItemHolder(View rowView) {
            this.codeView = (TextView) rowView.findViewById(R.id.stockCode);
            this.nameView = (TextView) rowView.findViewById(R.id.stockName);
            this.valueView1 = (TextView) rowView.findViewById(R.id.v0);
            this.valueView2 = (TextView) rowView.findViewById(R.id.v1);
        }

        /**
         * nameView and both value views must exist in the layout, as only codeView is checked for
         * null.
         */
        public void purge() {
            if (null != this.codeView) {
                this.codeView.setText(null);
            }
            this.nameView.setText(null);
            this.valueView1.setText(null);
            this.valueView2.setText(null);
        }
    }

}
