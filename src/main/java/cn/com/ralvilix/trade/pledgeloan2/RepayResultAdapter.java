/*
 * Shows one row per repayment result item: the stock code prefixed by a security name, a colored
 * result text and a remark. Names are not taken from the result items themselves. Instead, each
 * row's code is looked up in nameSources, a separate item list whose secName values supply the
 * prefix. The owner assigns items and nameSources directly, and a null items list counts as zero
 * rows.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ColorText;

import java.util.ArrayList;

public final class RepayResultAdapter extends RecyclerView.Adapter {

    ArrayList<PledgeTradeItem> items;
    /**
     * Lookup list for names by stkCode; when it is null or empty, rows show the bare code.
     */
    ArrayList<PledgeTradeItem> nameSources;

    private static void setTextOrDash(TextView textView, String text) {
        if (text != null && text.length() > 0) {
            textView.setText(text);
        } else {
            textView.setText("--");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ResultItemHolder holder = (ResultItemHolder)viewHolder;
        PledgeTradeItem item = items.get(position);
        if (item != null) {
            String stockCode = item.stkCode;

            //add stock name
            String stockCodeWithName = stockCode;
            if (nameSources != null && nameSources.size() > 0) {
                for (PledgeTradeItem s : nameSources) {
                    // Example: code "600000" matching an entry whose secName is "Alpha" gives
                    // "Alpha 600000". The loop does not stop there, but once prefixed the string
                    // no longer equals any code, so later matches add nothing. A null item code
                    // never matches and is shown as "--".
                    if (s.stkCode != null && s.stkCode.equals(stockCodeWithName)) {
                        stockCodeWithName = s.secName + " " + stockCodeWithName;
                    }
                }
            }

            setTextOrDash(holder.stockNameView, stockCodeWithName);
            int textColor;

            TextView textView = holder.resultView;
            String result = item.result;
            // A null result falls back to "--" in black, like the other fields fall back to "--".
            if (textView != null && result != null) {
                // ColorText splits the raw result into display text and a color, and the view
                // shows only the text.
                ColorText colorText = ColorText.parse(result);
                textView.setText(colorText.text);

                textColor = colorText.getColor(Color.BLACK);
                // A color of 0 leaves the view's current text color in place.
                if (textColor != 0) {
                    textView.setTextColor(textColor);
                }
            } else if (textView != null) {
                setTextOrDash(textView, null);
                textView.setTextColor(Color.BLACK);
            }

            setTextOrDash(holder.remarkView, item.remark);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pledgeloan_repay_result_item, viewGroup, false);
        return new ResultItemHolder(convertView);
    }

    @Override
    public final int getItemCount() {
        // The null check lets the list be drawn before items is first assigned.
        return items == null ? 0 : items.size();
    }

    public final static class ResultItemHolder extends RecyclerView.ViewHolder {

        TextView stockNameView;
        TextView resultView;
        TextView remarkView;

        public ResultItemHolder(View view) {
            super(view);
            stockNameView = (TextView)view.findViewById(R.id.stkNameTv);
            resultView = (TextView)view.findViewById(R.id.resultTv);
            remarkView = (TextView)view.findViewById(R.id.remarkTv);
        }
    }
}
