/*
 * Renders one cancellable order per row by copying fields from the row's EnumMap into cached
 * TextViews through EnumTextBinder, and ticks the row's CheckBox when its position is in the
 * inherited selection set. Rows are inflated from trade_order_cancel_item, and
 * CancelOrderViewHolder does the view lookups once per inflated row. The buy/sell column depends
 * on the login type of the inherited loginInfo, so setLoginInfo must have run before binding for
 * that column to be filled.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.format.EnumTextBinder;

import java.util.EnumMap;

public final class CancelOrderAdapter extends OrderListAdapter {
    public CancelOrderAdapter(OnSelectionChangedListener list) {
        super(list);
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder in this class only returns
        // CancelOrderViewHolder.
        final CancelOrderViewHolder holder = (CancelOrderViewHolder) viewHolder;
        final EnumMap<FieldKey, Object> order = getItem(position);
        if (order != null) {
            EnumTextBinder.bindField(holder.nameView, order, FieldKey.NAME);
            EnumTextBinder.bindField(holder.codeView, order, FieldKey.CODE);
            EnumTextBinder.bindFieldTriple(holder.timeView, order, FieldKey.OPERDATE, FieldKey.ORDERDATE, FieldKey.ORDERTIME);
            {
                TextView textView = holder.buyFlagView;
                // Without login info, or for a login type other than common or credit, buyFlagView
                // is not written and keeps whatever text it already holds.
                if (loginInfo != null) {
                    switch (loginInfo.loginType) {
                        case LOGIN_TYPE_COMMON:
                            EnumTextBinder.bindField(textView, order, FieldKey.BSFLAGDESC);
                            break;
                        case LOGIN_TYPE_CREDIT:
                            // Credit accounts show the credit flag description, with CREDITFLAG
                            // also passed to bindFieldWithIcon.
                            EnumTextBinder.bindFieldWithIcon(textView, order, FieldKey.CREDITFLAG_DESC, FieldKey.CREDITFLAG);
                            break;
                    }
                }
            }
            EnumTextBinder.bindMaskedField(holder.marketView, order, FieldKey.MARKET);
            EnumTextBinder.bindField(holder.priceView, order, FieldKey.ORDERPRICE);
            EnumTextBinder.bindField(holder.statusView, order, FieldKey.ORDERSTATUSDESC);
            EnumTextBinder.bindField(holder.orderQtyView, order, FieldKey.ORDERQTY);
            EnumTextBinder.bindField(holder.matchQtyView, order, FieldKey.MATCHQTY);

            // bindCheckBox replaces the listeners left by the row's previous binding before
            // setChecked runs. When restoring the box state fires the listener, it updates this
            // position's entry, which already matches the set.
            bindCheckBox(holder, holder.checkBox);
            holder.checkBox.setChecked(selectedPositions.contains(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_order_cancel_item, parent, false);
        return new CancelOrderViewHolder(view);
    }
    
    /**
     * Caches the row's views so that binding does no findViewById calls; each field matches one id
     * in trade_order_cancel_item.
     */
    public static final class CancelOrderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView buyFlagView;
        private TextView codeView;
        private TextView marketView;
        private TextView timeView;
        private TextView priceView;
        private TextView statusView;
        private TextView orderQtyView;
        private TextView matchQtyView;
        private CheckBox checkBox;

        public CancelOrderViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.stockName);
            buyFlagView = (TextView) view.findViewById(R.id.buyFlag);
            codeView = (TextView) view.findViewById(R.id.stockCode);
            marketView = (TextView) view.findViewById(R.id.hs);
            timeView = (TextView) view.findViewById(R.id.time);
            priceView = (TextView) view.findViewById(R.id.wtjg);
            statusView = (TextView) view.findViewById(R.id.cjzt);
            orderQtyView = (TextView) view.findViewById(R.id.wtsl);
            matchQtyView = (TextView) view.findViewById(R.id.cjsl);
            checkBox = (CheckBox) view.findViewById(R.id.select);
        }
    }
}
