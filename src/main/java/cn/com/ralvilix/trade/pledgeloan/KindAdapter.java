package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.trade.R;

import android.os.Bundle;

import cn.com.ralvilix.pledgeloan.KindInfo;

/**
 * The loan kinds; a tap goes on to choosing the stocks to pledge for that kind.
 */
public final class KindAdapter extends RecyclerView.Adapter<KindAdapter.Row> {
    private final KindInfo[] items;
    private final PledgeLoanInteractionListener listener;

    public KindAdapter(KindInfo[] items, PledgeLoanInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.pledgeloan_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        final KindInfo kind = items[position];
        row.check.setVisibility(View.GONE);
        row.title.setText(kind.name);
        row.detail.setText("期限 " + kind.termValue + "  年利率 " + kind.rateValue);
        row.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putParcelable("Kind", kind);
            listener.navigate(PledgeLoanPage.BorrowPledge, args);
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    static final class Row extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title, detail;

        Row(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.checkBox);
            title = (TextView) view.findViewById(R.id.title);
            detail = (TextView) view.findViewById(R.id.detail);
        }
    }
}
