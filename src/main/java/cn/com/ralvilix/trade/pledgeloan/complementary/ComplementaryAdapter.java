/*
 * Binds query rows of stock fields into items showing name, code, usable shares and market mark,
 * each with an option button. Rows come from the base adapter by position and are turned into a
 * name-to-field map with FieldMapUtil. Tapping the option button reads the stock code, securities
 * account and usable balance from the same row and passes them to the ComplementaryClickListener
 * given in the constructor.
 */
package cn.com.ralvilix.trade.pledgeloan.complementary;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;
import java.util.HashMap;

public final class ComplementaryAdapter extends BaseNestedAdapter {
    ComplementaryClickListener listener;

    public final class ComplementaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView marketView;
        TextView stockCodeView;
        TextView stockNameView;
        TextView usableSharesView;
        TextView optionButton;
        /**
         * Set on each bind, so after recycling the click handler reads the row the holder
         * currently shows.
         */
        int position;

        public ComplementaryViewHolder(View view) {
            super(view);

            stockNameView = (TextView) view.findViewById(R.id.stockName);
            stockCodeView = (TextView) view.findViewById(R.id.stockCode);
            marketView = (TextView) view.findViewById(R.id.hs);
            usableSharesView = (TextView) view.findViewById(R.id.kzy);
            optionButton = (TextView) view.findViewById(R.id.opt);
            optionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (view.equals(optionButton)) {
                // A position with no row gives no callback.
                ArrayList<QueryField> row = getRow(position);
                if (row == null) {
                    return;
                }

                HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(row);
                // The three values are passed as read from the row; the receiving fragment checks
                // the stock code for emptiness itself.
                listener.onComplementaryClick(FieldMapUtil.getFieldValue(map, "stkcode"),
                        FieldMapUtil.getFieldValue(map, "secacct"),
                        FieldMapUtil.getFieldValue(map, "sharesusablebal"));
            }
        }
    }

    public ComplementaryAdapter(ComplementaryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        LayoutInflater mInflate = LayoutInflater.from(parentView.getContext());
        View view = mInflate.inflate(
                R.layout.trade_pledgeloan_complementary_item,
                parentView, false);
        return new ComplementaryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ComplementaryViewHolder holder = (ComplementaryViewHolder) viewHolder;
        // Stored before the null check, so the holder's position always matches its latest bind.
        holder.position = position;

        ArrayList<QueryField> row = getRow(position);
        if (row == null) {
            return;
        }
        // Fields are looked up by their server names, such as stkcode, sharesusablebal, secname
        // and market.
        HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(row);
        FieldMapUtil.bindFieldByName(holder.stockNameView, map, "stkcode");
        FieldMapUtil.bindFieldByName(holder.stockCodeView, map, "stkcode");
        FieldMapUtil.bindFieldByName(holder.usableSharesView, map, "sharesusablebal");
        FieldMapUtil.bindFieldByName(holder.stockNameView, map, "secname");
        final String market = FieldMapUtil.getFieldValue(map, "market");
        // Without a market field the market mark view is hidden.
        if(market != null) {
            MarketLabels.setMarketMark(holder.marketView, market);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the item layout stays the same
            // with or without a market.
            holder.marketView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Receives the stock code, securities account and usable share balance of the tapped row, in
     * that order.
     */
    public interface ComplementaryClickListener {
        void onComplementaryClick(String stockCode, String secAcct, String sharesUsableBal);
    }
}
