/*
 * Binds stock rows showing code, name, last price and one extra column, chosen by the sortField
 * given at construction. A missing ZDSYMBOL counts as 0. The color it maps to is used for the last
 * price, and also for the extra column when that column is ZDF. Other extra columns use the
 * theme's primary text color, and percent-type fields get a "%" suffix.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class StockColumnAdapter extends BaseStockAdapter {
        /**
         * May be null, in which case the extra column's view is never written.
         */
        private StockField sortField;

    public StockColumnAdapter(ArrayList<EnumMap<StockField, Object>> items, StockField sortField) {
        super(items);
        this.sortField = sortField;
    }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StockColumnHolder holderx = (StockColumnHolder)holder;
            EnumMap<StockField, Object> item = getItem(position);
            Object code, name, lastPrice, v, zdTag;
            if(item != null) {
                code = item.get(StockField.CODE);
                holderx.codeView.setText(code != null ? code.toString() : "");
                name = item.get(StockField.NAME);
                holderx.nameView.setText(name != null ? name.toString() : "");
                zdTag = item.get(StockField.ZDSYMBOL);
                // A missing symbol defaults to 0, which maps to the neutral color.
                int zdSymbol = 0;
                if(zdTag != null){
                    // A present ZDSYMBOL must be an Integer, or this cast throws
                    // ClassCastException.
                    zdSymbol = (Integer)zdTag;
                }
                int bgColor = ValueFormatter.colorForChange(zdSymbol);
                lastPrice = item.get(StockField.ZJCJ);
                if(lastPrice != null){
                    holderx.lastPriceView.setText(lastPrice.toString());
                    // The color is set on both branches, so a recycled row always takes this row's
                    // color.
                    holderx.lastPriceView.setTextColor(bgColor);

                }else {
                    holderx.lastPriceView.setText("");
                    holderx.lastPriceView.setTextColor(bgColor);
                }

                if(sortField != null) {
                    v = item.get(sortField);
                    String s = v != null ? v.toString() : "";
                    // Only ZDF shares the up/down color with the last price.
                    if(sortField == StockField.ZDF){
                        holderx.valueView.setTextColor(bgColor);
                    }else {
                        // The theme attribute is resolved from the view's context on every bind,
                        // so the color follows the current theme.
                        int[] colors = ResUtil.getColors(holderx.valueView.getContext(), new int[]{R.attr.global_text_color_primary});
                        holderx.valueView.setTextColor(colors[0]);
                    }

                    // For a percent field holding 3.5 the text becomes "3.5%"; other fields show
                    // the value as is.
                    s = (sortField.isPercent()) ? (s + "%") : s;
                    holderx.valueView.setText(s);
                }
                bindItemClicks(holderx);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflateRow(parent, R.layout.stock_list_2_item);
            return new StockColumnHolder(v);
        }

    public static final class StockColumnHolder extends RecyclerView.ViewHolder {
            TextView codeView;
            TextView nameView;
            TextView valueView;
            TextView lastPriceView;

            public StockColumnHolder(View v)
            {
                super(v);
                codeView= (TextView) v.findViewById(R.id.stockCode);
                nameView = (TextView) v.findViewById(R.id.stockName);
                // v0 holds the last price and v1 holds the sort-field value.
                lastPriceView = (TextView) v.findViewById(R.id.v0);
                valueView = (TextView) v.findViewById(R.id.v1);
            }
        }
    }
