/*
 * Binds one row per IssueDetail, each with an editable amount field. Typed amounts are not stored
 * here. AmountTextWatcher sends them to SgMoreListener with the row position read from the
 * EditText tag. The caller returns them through setData: amountMap is keyed by that position, and
 * maxAmountMap by subscribeCode. marketInfoMap, keyed by market, gives each row's quota. Every
 * bind attaches the volume keyboard to the amount field.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.trade.order3.MaxQtyInfo;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;
import java.util.HashMap;

public final class SgMoreAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Keyed by adapter position, so the amounts belong to positions and not to issues if items
     * change order.
     */
    private HashMap<Integer, String> amountMap;
    private HashMap<String, MaxQtyInfo> maxAmountMap;
    ArrayList<IssueDetail> items;
    HashMap<String, CustomerLimit> marketInfoMap;
    SgMoreListener listener;

    KeyboardAttacher keyboard;

    public SgMoreAdapter(final Activity activity, final SgMoreListener l) {
        this.activity = activity;
        keyboard = new KeyboardAttacher(activity);
        listener = l;
    }

    /**
     * Both maps replace the old ones and every row is rebound; a null map is treated as empty.
     */
    public final void setData(final HashMap<Integer, String> amountMap, final HashMap<String, MaxQtyInfo> maxAmountMap) {
        this.amountMap = amountMap;
        this.maxAmountMap = maxAmountMap;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SgMoreViewHolder holder = (SgMoreViewHolder) viewHolder;
        IssueDetail issueDetail = items.get(i);
        if (issueDetail == null) {
            return;
        }
        // The tag must be set before setText below. Setting the text fires AmountTextWatcher,
        // which reads this tag, so each bind reports the restored amount for this position.
        holder.amountEdit.setTag(i);

        holder.stockCodeView.setText(issueDetail.subscribeCode);
        holder.stockNameView.setText(issueDetail.name);
        holder.priceView.setText(issueDetail.issuePrice);

        if (marketInfoMap != null && marketInfoMap.size() > 0) {

            // The quota is looked up by the issue's market; a missing or empty quota shows the
            // nonechar string.
            CustomerLimit limit = marketInfoMap.get(issueDetail.market);
            if (limit != null && limit.quota != null && limit.quota.length() > 0) {
                holder.lastPriceView.setText(limit.quota);
            } else {
                holder.lastPriceView.setText(holder.itemView.getResources().getString(R.string.nonechar));
            }
        }

        // 申购上限
        holder.sgsxView.setText(issueDetail.subscribeLimit);

        // 申购数量
        String amount = amountMap == null ? "" : amountMap.get(i);
        if (amount != null && amount.length() > 0) {
            holder.amountEdit.setText(amount);
        } else {
            holder.amountEdit.setText(null);
        }

        // 最大可申购数量
        if (maxAmountMap != null && maxAmountMap.size() > 0) {
            MaxQtyInfo maxQtyInfo = maxAmountMap.get(issueDetail.subscribeCode);
            if (maxQtyInfo != null) {
                if (maxQtyInfo.errorInfo != null && maxQtyInfo.errorInfo.length() > 0) {
                    holder.maxAmountErrorView.setText(maxQtyInfo.errorInfo);
                    holder.maxAmountErrorView.setVisibility(View.VISIBLE);
                    holder.maxAmountView.setText(holder.itemView.getResources().getString(R.string.nonechar));
                } else {
                    String maxAmount = maxQtyInfo.maxQty;
                    holder.maxAmountView.setText(maxAmount);
                    holder.maxAmountErrorView.setVisibility(View.GONE);
                }
            } else {
                holder.maxAmountErrorView.setVisibility(View.GONE);
                holder.maxAmountView.setText(holder.itemView.getResources().getString(R.string.nonechar));
            }
        } else {
            holder.maxAmountErrorView.setVisibility(View.GONE);
            holder.maxAmountView.setText(holder.itemView.getResources().getString(R.string.nonechar));
        }

        // Attached on every bind, since the holder may now show a different row.
        keyboard.attach(activity, holder.amountEdit, KeyboardType.KEYBOARD_TYPE_VOLUME, null, null, false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_sgmore_item, viewGroup, false);
        return new SgMoreViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One watcher per holder, created with it, so the tag read at change time decides which
     * position is reported.
     */
    private final class AmountTextWatcher implements TextWatcher {
        private SgMoreViewHolder holder;

        public AmountTextWatcher(SgMoreViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            Object tag = holder.amountEdit.getTag();
            int pos = -1;
            try {
                // A missing or non-Integer tag throws here; the catch leaves pos at -1, and -1 is
                // still sent to the listener.
                pos = (Integer) tag;
            } catch (Exception e) {
            }
            if (listener != null) {
                listener.onAmountChanged(pos, s.toString());
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public final class SgMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView stockCodeView;
        private TextView stockNameView;
        private TextView priceView;
        private TextView lastPriceView;
        private TextView sgsxView;
        private TextView maxAmountView;
        private TextView maxAmountErrorView;
        private EditText amountEdit;

        public SgMoreViewHolder(View view) {
            super(view);
            stockCodeView = (TextView) view.findViewById(R.id.stockCodeTv);
            stockNameView = (TextView) view.findViewById(R.id.stockNameTv);
            priceView = (TextView) view.findViewById(R.id.sgPriceTv);
            lastPriceView = (TextView) view.findViewById(R.id.sgedTv);
            sgsxView = (TextView) view.findViewById(R.id.sgsxTv);
            maxAmountView = (TextView) view.findViewById(R.id.maxAmountTv);
            maxAmountErrorView = (TextView) view.findViewById(R.id.maxAmountErrorTv);
            amountEdit = (EditText) view.findViewById(R.id.amountEt);
            // Added once when the holder is made; because binds reuse the holder, the watcher
            // depends on the tag and not on a stored position.
            amountEdit.addTextChangedListener(new AmountTextWatcher(this));
        }
    }

    public interface SgMoreListener {
        /**
         * position is the adapter index from the tag, or -1 when the tag is missing or not an
         * Integer; amount is the field's full text, and it may be empty.
         */
        void onAmountChanged(int position, String amount);
    }
}
