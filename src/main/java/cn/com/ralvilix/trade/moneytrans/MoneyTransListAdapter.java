/*
 * Binds a list of field maps, one per money-flow record, to RecyclerView rows. setItems replaces
 * the whole list and triggers a full rebind. getItemCount treats a null list as empty, so the
 * adapter can be attached before any data arrives. Each row shows a combined date and time, a
 * digest, an amount, a balance and a masked account id, and each missing field clears its text
 * view.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;
import java.util.List;

public final class MoneyTransListAdapter extends RecyclerView.Adapter<MoneyTransListAdapter.MoneyTransListViewHolder> {
    private List<EnumMap<FieldKey, Object>> items;

    /**
     * The reference is stored as given, not copied; passing null leaves zero rows.
     */
    public void setItems(List<EnumMap<FieldKey, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public MoneyTransListAdapter() {
    }

    /**
     * Holds the five text views of one row so binding does not look them up again.
     */
    public static final class MoneyTransListViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView digestText;
        TextView amountText;
        TextView balanceText;
        TextView fundIdText;

        public MoneyTransListViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.dateTv);
            digestText = (TextView) view.findViewById(R.id.ywlbTv);
            amountText = (TextView) view.findViewById(R.id.transAmtTv);
            balanceText = (TextView) view.findViewById(R.id.availTv);
            fundIdText = (TextView) view.findViewById(R.id.fundIdTv);
        }
    }

    @Override
    public MoneyTransListAdapter.MoneyTransListViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.moneytrans_list_item, parent, false);
        return new MoneyTransListAdapter.MoneyTransListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoneyTransListAdapter.MoneyTransListViewHolder holder, int position) {
        MoneyTransListAdapter.MoneyTransListViewHolder vh = holder;

        // A null map at a position skips the whole bind, leaving the holder's previous texts in
        // place.
        EnumMap<FieldKey, Object> data = items.get(position);

        if (data != null) {
            //OccurDate
            StringBuilder sb = new StringBuilder();
            Object date = data.get(FieldKey.BIZDATE4);
            Object time = data.get(FieldKey.ORDERTIME1);
            // The two parts are joined by one space only when a time exists: date A and time B
            // give "A B", only A gives "A", only B gives " B", and neither gives an empty string.
            if (date != null) {
                sb.append(date.toString());
            }
            if (time != null) {
                sb.append(" ").append(time.toString());
            }

            vh.dateText.setText(sb.toString());

            Object value = data.get(FieldKey.DIGESTNAME);
            // A null field clears its text, so a recycled holder does not keep that text from an
            // earlier row.
            if (value != null) {
                vh.digestText.setText(value.toString());
            } else {
                vh.digestText.setText("");
            }

            // 发生金额
            value = data.get(FieldKey.FUNDEFFECT2);
            if (value != null) {
                vh.amountText.setText(value.toString());
            } else {
                vh.amountText.setText("");
            }

            // 资金结余
            value = data.get(FieldKey.FUNDBAL1);
            if (value != null) {
                vh.balanceText.setText(value.toString());
            } else {
                vh.balanceText.setText("");
            }

            // 资金账号，掩码显示
            value = data.get(FieldKey.YZTRANS_FUNDID);
            if (value != null) {
                // The account id goes through TextFormatter.maskString before display instead of
                // being shown as received.
                vh.fundIdText.setText(TextFormatter.maskString(value.toString()));
            } else {
                vh.fundIdText.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list, the state before the first setItems, counts as zero rows; the list fragment
        // checks this count to decide whether to query.
        return items == null ? 0 : items.size();
    }
}
