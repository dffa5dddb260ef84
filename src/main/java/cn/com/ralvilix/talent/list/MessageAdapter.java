/*
 * Shows portfolio trade messages from a PortfolioStore cursor, one row per message, and opens the
 * portfolio's detail on tap. Data arrives only through swapCursor; until then the list is empty.
 * The Holder here is also used by PovMessageAdapter.
 */
package cn.com.ralvilix.talent.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.message.PortfolioMessage;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentFunction;
import cn.com.ralvilix.talent.TalentNavigator;

/**
 * Rows of the portfolio-change messages; a tap opens the portfolio.
 */
final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private final TalentNavigator navigator;
    private PortfolioStore.PortfolioCursor cursor;

    MessageAdapter(TalentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * The cursor must be a PortfolioStore.PortfolioCursor or the cast throws ClassCastException;
     * null is accepted and empties the list. The previous cursor is dropped, not closed, and
     * notifyDataSetChanged rebinds every row.
     */
    final void swapCursor(Cursor cursor) {
        this.cursor = (PortfolioStore.PortfolioCursor) cursor;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elicons_message_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        // getPortfolio reads the message at this adapter position from the cursor; msg is final
        // for the click listener.
        final PortfolioMessage msg = cursor.getPortfolio(position);
        holder.titleTv.setText(msg.portfolioName + "  " + msg.date);
        // bsFlag "1" picks "买入 ", any other value including null picks "卖出 ". E.g. stock "X", code
        // "600000", price "10.5", amount "200" give "X(600000) 10.5 × 200", and a non-null reason
        // goes on a second line.
        holder.contentTv.setText(("1".equals(msg.bsFlag) ? "买入 " : "卖出 ") + msg.stockName + "(" + msg.stockCode + ") "
                + msg.price + " × " + msg.amount + (msg.reason == null ? "" : "\n" + msg.reason));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Same "PortfolioId" key and PortfolioDetail destination as
                // WatchedPortfolioAdapter.
                args.putString("PortfolioId", msg.portfolioId);
                navigator.navigateTo(TalentFunction.PortfolioDetail, args);
            }
        });
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final TextView contentTv;

        Holder(View v) {
            super(v);
            titleTv = (TextView) v.findViewById(R.id.msgTitleTv);
            contentTv = (TextView) v.findViewById(R.id.msgContentTv);
        }
    }
}
