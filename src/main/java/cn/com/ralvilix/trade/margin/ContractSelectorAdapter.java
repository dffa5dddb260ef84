/*
 * Lists open credit contracts in a `RecyclerView`. Each row shows code, name, remaining amount and
 * end date on alternating theme backgrounds. `shortMode` chooses whether the remaining column
 * reads the stock remainder or the fund remainder. The fragment assigns `contracts` directly and
 * then asks for a full refresh, and a tap on a row sends the code shown in that row to the
 * listener.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ResUtil;

import java.util.EnumMap;
import java.util.List;

public final class ContractSelectorAdapter extends RecyclerView.Adapter {
    /**
     * Package-private so `ContractSelectorFragment` can assign it; null counts as an empty list.
     */
    List<EnumMap<FieldKey, Object>> contracts;
    private final ContractSelectorFragment.OnContractSelectedListener listener;
    private final boolean shortMode;
    /**
     * Both colours are resolved once from theme attributes at construction.
     */
    private final int evenRowColor;
    private final int oddRowColor;

    public ContractSelectorAdapter(final boolean shortMode, final Context context, final ContractSelectorFragment.OnContractSelectedListener listener) {
        this.shortMode = shortMode;
        this.listener = listener;
        this.evenRowColor = ResUtil.getAttrColor(context, R.attr.global_background2);
        this.oddRowColor = ResUtil.getAttrColor(context, R.attr.global_background1);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder v, final int position) {
        final ContractViewHolder holder = (ContractViewHolder) v;
        final EnumMap<FieldKey, Object> rawDataStore;
        // A position past the end of the list binds a blank row instead of throwing.
        if (contracts != null && position < contracts.size()) {
            rawDataStore = contracts.get(position);
        } else {
            rawDataStore = null;
        }

        // Row 0 and every other even row use `global_background2`; odd rows use
        // `global_background1`.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(evenRowColor);
        } else {
            holder.itemView.setBackgroundColor(oddRowColor);
        }
        // Every text is blanked so a recycled holder does not keep the previous row's values.
        if (rawDataStore == null) {
            holder.nameView.setText(null);
            holder.codeView.setText(null);
            holder.remainView.setText(null);
            holder.endDateView.setText(null);
        } else {
            holder.codeView.setText(ResultParser.getString(rawDataStore, FieldKey.CODE));
            holder.nameView.setText(ResultParser.getString(rawDataStore, FieldKey.NAME));
            // The holder copied `shortMode` from the adapter when it was created, so it matches
            // the column header.
            if (holder.shortMode) {
                holder.remainView.setText(ResultParser.getString(rawDataStore, FieldKey.STKREMAIN));
            } else {
                holder.remainView.setText(ResultParser.getString(rawDataStore, FieldKey.FUNDREMAIN));
            }
            holder.endDateView.setText(ResultParser.getString(rawDataStore, FieldKey.ENDDATE1));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trade_credit_open_contract_selector_item, parent, false);
        // Every holder shares the same listener and mode.
        return new ContractViewHolder(view, shortMode, listener);
    }

    @Override
    public final int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }

    /**
     * Caches the row's views and handles taps on the whole row.
     */
    public static final class ContractViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ContractSelectorFragment.OnContractSelectedListener listener;
        final boolean shortMode;
        final TextView nameView;
        final TextView codeView;
        final TextView remainView;
        final TextView endDateView;

        public ContractViewHolder(final View itemView, final boolean shortMode,
                                  final ContractSelectorFragment.OnContractSelectedListener listener) {
            super(itemView);
            this.shortMode = shortMode;
            this.listener = listener;
            this.itemView.setOnClickListener(this);
            this.nameView = (TextView) itemView.findViewById(R.id.stockName);
            this.codeView = (TextView) itemView.findViewById(R.id.stockCode);
            // The remaining amount is shown in the view with id `repayAmount`.
            this.remainView = (TextView) itemView.findViewById(R.id.repayAmount);
            this.endDateView = (TextView) itemView.findViewById(R.id.endDate);
        }

        @Override
        public final void onClick(final View v) {
            // The tap reports the text currently bound in the code view, so a blank row reports an
            // empty string.
            if (listener != null && codeView != null) {
                listener.onContractSelected(codeView.getText().toString());
            }
        }
    }
}
