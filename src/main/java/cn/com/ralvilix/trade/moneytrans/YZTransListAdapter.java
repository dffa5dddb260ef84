/*
 * Binds a list of field maps, one per transfer record, to RecyclerView rows showing date, time,
 * digest, currency, amount, balance and status. It has no setter: the owning fragment writes the
 * package-visible items field and then calls notifyDataSetChanged itself. A null list counts as
 * zero rows, and each missing field clears its text view, so a recycled row shows nothing from the
 * record it held earlier.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;
import java.util.List;

public final class YZTransListAdapter extends RecyclerView.Adapter<YZTransListAdapter.YZTransListViewHolder> {
    /**
     * Package-visible so YZTransListFragment can assign it directly; each assignment must be
     * followed by a notify call, or the RecyclerView keeps showing the old rows.
     */
    List<EnumMap<FieldKey, Object>> items;

    public YZTransListAdapter() {
    }

    /**
     * Holds the text views of one row so binding does not look them up again.
     */
    public static final class YZTransListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView dateText;
        TextView timeText;
        TextView digestText;
        TextView moneyTypeText;
        TextView amountText;
        TextView balanceText;
        TextView statusText;

        public YZTransListViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.rootView);
            dateText = (TextView) view.findViewById(R.id.dateTv);
            timeText = (TextView) view.findViewById(R.id.timeTv);
            digestText = (TextView) view.findViewById(R.id.ywlbTv);
            moneyTypeText = (TextView) view.findViewById(R.id.moneyTypeTv);
            amountText = (TextView) view.findViewById(R.id.transAmtTv);
            balanceText = (TextView) view.findViewById(R.id.availTv);
            statusText = (TextView) view.findViewById(R.id.statusTv);
        }
    }

    @Override
    public YZTransListAdapter.YZTransListViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.moneytrans_yzlist_item, parent, false);
        return new YZTransListAdapter.YZTransListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(YZTransListAdapter.YZTransListViewHolder holder, int position) {
        YZTransListAdapter.YZTransListViewHolder vh = holder;

        // A null entry skips the whole bind, leaving whatever the recycled holder showed last.
        EnumMap<FieldKey, Object> data = items.get(position);

        if (data != null) {
            //OccurDate
            Object value = data.get(FieldKey.YZTRANS_DATE);
            // Each null field clears its text, so a recycled holder does not keep that text from an
            // earlier row.
            if (value != null) {
                vh.dateText.setText(value.toString());
            } else {
                vh.dateText.setText("");
            }

            value = data.get(FieldKey.YZTRANS_TIME);
            if (value != null) {
                vh.timeText.setText(value.toString());
            } else {
                vh.timeText.setText("");
            }

            value = data.get(FieldKey.YZTRANS_YWLBDESC);
            if (value != null) {
                vh.digestText.setText(value.toString());
            } else {
                vh.digestText.setText("");
            }

            value = data.get(FieldKey.YZTRANS_MONEYTYPEDESC);
            if (value != null) {
                // The currency text is wrapped in brackets, so a value X appears as "[X]"; with no
                // value the view is cleared, not filled with empty brackets.
                vh.moneyTypeText.setText("[" + value.toString() + "]");
            } else {
                vh.moneyTypeText.setText("");
            }

            value = data.get(FieldKey.YZTRANS_ORDERAMOUNT);
            if (value != null) {
                vh.amountText.setText(value.toString());
            } else {
                vh.amountText.setText("");
            }

            // The balance here comes from FUNDBAL, a different key from FUNDBAL1, which
            // MoneyTransListAdapter reads.
            value = data.get(FieldKey.FUNDBAL);
            if (value != null) {
                vh.balanceText.setText(value.toString());
            } else {
                vh.balanceText.setText("");
            }

            value = data.get(FieldKey.YZTRANS_STATUSDESC);
            if (value != null) {
                vh.statusText.setText(value.toString());
            } else {
                vh.statusText.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null items, the state before the fragment's first reply, counts as zero rows.
        return items == null ? 0 : items.size();
    }
}
