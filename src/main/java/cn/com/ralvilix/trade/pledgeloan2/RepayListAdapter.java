/*
 * Shows repayable pledge contracts as checkable rows with security name, stock code, buy-back
 * amount and a market mark. The selection lives in the selected list, not in the rows, so a
 * recycled row takes its check state from that list on each bind. Tapping a row or its checkbox
 * goes through the checkbox's change listener, which updates selected and then tells
 * selectionListener. The owning fragment sets items through setItems, and also reads, clears and
 * fills selected directly for select-all.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;

public final class RepayListAdapter extends RecyclerView.Adapter {

    //repay list items
    ArrayList<PledgeTradeItem> items;

    //currently selected items
    final ArrayList<PledgeTradeItem> selected = new ArrayList<>();

    //set when a selection of list changed
    public interface SelectionListener {
        void onSelectionChanged();
    }
    /**
     * Set by the owning fragment. It may be null, in which case selection changes update selected
     * without notifying anyone.
     */
    SelectionListener selectionListener;

    /**
     * Replaces the list and redraws every row but leaves selected as it is. selected holds the
     * same objects as items, without duplicates, and membership uses PledgeTradeItem's equals.
     */
    public final void setItems(ArrayList<PledgeTradeItem> list) {
        items = list; notifyDataSetChanged();
    }

    private static void setTextOrDash(final TextView textView, final String text) {
        if (text != null && text.length() > 0) {
            textView.setText(text);
        } else {
            textView.setText("--");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final RepayListItemHolder holder = (RepayListItemHolder)viewHolder;
        PledgeTradeItem item = items.get(position);
        if (item != null) {
            // The change listener reads holder.contract at click time, so it always acts on the
            // item bound last to this holder.
            holder.contract = item;

            setTextOrDash(holder.stockNameView, item.secName);
            setTextOrDash(holder.stockCodeView, item.stkCode);
            setTextOrDash(holder.amountView, item.buybackAmt);

            if (item.trdMktCode != null) {
                MarketLabels.setMarketMark(holder.marketView, item.market);
            } else {
                // Unlike GONE, INVISIBLE keeps the mark's space in the row layout.
                holder.marketView.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling through setChecked fires the change listener below, so row taps and
                    // checkbox taps update the selection the same way.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });

            //listener on selection status
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // This listener is installed before the sync at the end of onBindViewHolder. If a
                // recycled checkbox's state differs from selected, that sync fires it once for
                // this row's contract. The add or remove then changes nothing, but
                // onSelectionChanged still runs.
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
                    if (checked) {
                        // The contains check keeps selected free of duplicates when a checkbox is
                        // checked again.
                        if (!selected.contains(holder.contract)) {
                            selected.add(holder.contract);
                        }
                    } else {
                        // remove takes out the first equal entry, and an item not in the list is
                        // ignored.
                        selected.remove(holder.contract);
                    }
                    //notify selection changed
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                } //onCheckedChanged
            });

            //checked state follows the selection list
            holder.checkBox.setChecked(selected.contains(item));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View convertView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pledgeloan_repay_list_item, viewGroup, false);
        return new RepayListItemHolder(convertView);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final static class RepayListItemHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView stockNameView;
        TextView stockCodeView;
        TextView marketView;
        TextView amountView;

        /**
         * The item most recently bound to this holder, read by the row's checkbox listener.
         */
        PledgeTradeItem contract;

        public RepayListItemHolder(View view) {
            super(view);
            checkBox = (CheckBox)view.findViewById(R.id.selectCb);
            stockNameView = (TextView)view.findViewById(R.id.stockName);
            stockCodeView = (TextView)view.findViewById(R.id.stockCode);
            marketView = (TextView)view.findViewById(R.id.hs);
            amountView = (TextView)view.findViewById(R.id.repayAmount);
        }
    }
}
