/*
 * Fills the rows of a repayment confirmation list from pledge trade items. Each row shows the
 * security name, stock code, underlying quantity and a market mark. The owning fragment assigns
 * items directly and then calls notifyDataSetChanged. A null list counts as zero rows, so the
 * adapter can be attached before any data arrives. Each ConfirmItemHolder looks up its four text
 * views once, when the row is inflated, and binding only sets text on them.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;

public final class RepayConfirmAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by the owning fragment, which shares the list object with this adapter. It stays
     * null until the first successful response.
     */
    ArrayList<PledgeTradeItem> items;

    /**
     * Null or empty text shows "--", so a missing field does not leave a recycled row showing the
     * previous row's value.
     */
    private static void setTextOrDash(TextView textView, String text) {
        if (text != null && text.length() > 0) {
            textView.setText(text);
        } else {
            textView.setText("--");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ConfirmItemHolder holder = (ConfirmItemHolder)viewHolder;
        PledgeTradeItem item = items.get(position);
        if (item != null) {
            setTextOrDash(holder.stockNameView, item.secName);
            setTextOrDash(holder.stockCodeView, item.stkCode);
            setTextOrDash(holder.quantityView, item.underlyingQty);
            // The mark is drawn from item.market but is only set when trdMktCode is present.
            // Otherwise marketView is hidden.
            if (item.trdMktCode != null) {
                MarketLabels.setMarketMark(holder.marketView, item.market);
            } else {
                holder.marketView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pledgeloan_repay_confirm_item, viewGroup, false);
        return new ConfirmItemHolder(convertView);
    }

    @Override
    public final int getItemCount() {
        // The null check lets the list be drawn before the first assignment to items.
        return items == null ? 0 : items.size();
    }

    public static final class ConfirmItemHolder extends RecyclerView.ViewHolder {

        TextView stockNameView;
        TextView stockCodeView;
        TextView marketView;
        TextView quantityView;

        public ConfirmItemHolder(View view) {
            super(view);
            stockNameView = (TextView)view.findViewById(R.id.stockName);
            stockCodeView = (TextView)view.findViewById(R.id.stockCode);
            marketView = (TextView)view.findViewById(R.id.hs);
            quantityView = (TextView)view.findViewById(R.id.underlyingQty);
        }
    }
}
