/*
 * Shows each KindInfo as its name over a line made of term value, term text, rate value and rate
 * text. A tap sends that kind to listener.navigate for the BorrowPledge page.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import android.os.Bundle;

import cn.com.ralvilix.pledgeloan.KindInfo;

/**
 * The loan kinds; a tap goes on to choosing the stocks to pledge for that kind.
 */
public final class KindAdapter extends RecyclerView.Adapter<ListItemRow> {
    private final KindInfo[] items;
    private final PledgeLoanInteractionListener listener;

    public KindAdapter(KindInfo[] items, PledgeLoanInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ListItemRow onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemRow(parent);
    }

    @Override
    public void onBindViewHolder(ListItemRow row, int position) {
        // The lambda below captures this kind when it is bound, and a later bind replaces the
        // click listener, so each tap sends the kind shown at that moment.
        final KindInfo kind = items[position];
        row.check.setVisibility(View.GONE);
        row.title.setText(kind.name);
        row.detail.setText(kind.termValue + " " + kind.termText + "  " + kind.rateValue + " " + kind.rateText);
        row.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The kind is put into a Bundle as a Parcelable under the key "Kind"; the page that
            // receives it has to read it with the same key.
            args.putParcelable("Kind", kind);
            listener.navigate(PledgeLoanPage.BorrowPledge, args);
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives no rows.
        return items == null ? 0 : items.length;
    }
}
