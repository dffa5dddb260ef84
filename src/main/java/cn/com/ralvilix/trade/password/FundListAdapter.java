/*
 * Shows a list of fund accounts with each id masked, marks the one equal to selectedFund, and
 * reports the raw id of a tapped row to OnFundSelectListener. The owner sets funds and
 * selectedFund directly and then calls notifyDataSetChanged. Each FundViewHolder keeps the raw id
 * of its bound row, so a click reports that id rather than the masked text.
 */
package cn.com.ralvilix.trade.password;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.trade.fund.FundAccount;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;

public final class FundListAdapter extends RecyclerView.Adapter {
    /**
     * Set directly by the owning fragment; a null list counts as empty in getItemCount.
     */
    ArrayList<FundAccount> funds;
    String selectedFund;
    private OnFundSelectListener listener;

    public FundListAdapter(OnFundSelectListener onFundSelectListener) {
        this.listener = onFundSelectListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FundViewHolder fundViewHolder = (FundViewHolder) holder;
        FundAccount fundAccount = this.funds.get(position);
        // The last row hides its divider so the list does not end with a line.
        boolean isLast = position == getItemCount() - 1;
        // equals returns false when selectedFund is null, so then no row is marked.
        boolean equals = fundAccount.fundId.equals(this.selectedFund);
        if (isLast) {
            fundViewHolder.divider.setVisibility(View.GONE);
        } else {
            fundViewHolder.divider.setVisibility(View.VISIBLE);
        }
        if (equals) {
            fundViewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            fundViewHolder.selectedMark.setVisibility(View.GONE);
        }
        // Holders are reused across rows, so the id is rewritten on every bind to match the row
        // now shown.
        fundViewHolder.fundId = fundAccount.fundId;
        fundViewHolder.fundName.setText(TextFormatter.maskString(fundAccount.fundId));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_fund_item, viewGroup, false), this.listener);
    }

    @Override
    public final int getItemCount() {
        return this.funds == null ? 0 : this.funds.size();
    }

    public interface OnFundSelectListener {
        void onFundSelected(String fundId);
    }

    protected final class FundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String fundId;
        TextView fundName;
        View selectedMark;
        View divider;
        private OnFundSelectListener listener;

        public FundViewHolder(View view, OnFundSelectListener onFundSelectListener) {
            super(view);
            this.listener = onFundSelectListener;
            this.fundName = (TextView) view.findViewById(R.id.fund);
            this.selectedMark = view.findViewById(R.id.select);
            this.divider = view.findViewById(R.id.divider);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            this.listener.onFundSelected(this.fundId);
        }
    }
}
