/*
 * Binds declaration rows to list cards and reports cancel taps. onCreateViewHolder inflates the
 * item layout, and the holder looks up its ten views once. onBindViewHolder writes nine row fields
 * through EnumTextBinder and records the bound position in the holder. A tap on the cancel button
 * reads the row at that stored position and hands a HashMap copy of it to the listener given at
 * construction.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.HashMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

public final class DeclarationQueryAdapter extends BaseListAdapter {
    /**
     * Shared by every holder this adapter creates; each cancel tap goes here.
     */
    DeclarationFragment.DeclarationCancelListener listener;

    public DeclarationQueryAdapter(DeclarationFragment.DeclarationCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeclarationHolder dHolder = (DeclarationHolder) holder;
        // Recorded before the null check, so a later tap acts on the row this holder now shows.
        // When a holder is recycled, it gets its new position on the next bind.
        dHolder.position = position;
        EnumMap<FieldKey, Object> rowData = getRowData(position);
        // When no row exists at this position, no text is written, but the position is still
        // recorded above.
        if (rowData != null) {
            EnumTextBinder.bindField(dHolder.stockCodeView, rowData, FieldKey.STK_CODE);
            EnumTextBinder.bindField(dHolder.statusView, rowData, FieldKey.OF_SATUS);
            EnumTextBinder.bindField(dHolder.hkTypeView, rowData, FieldKey.HK_TYPEDESC);
            EnumTextBinder.bindField(dHolder.declareQuanView, rowData, FieldKey.DECLARE_QUAN);
            EnumTextBinder.bindField(dHolder.orgNoView, rowData, FieldKey.ORG_NO);
            EnumTextBinder.bindField(dHolder.trdacctView, rowData, FieldKey.TRDACCT);
            EnumTextBinder.bindField(dHolder.marketView, rowData, FieldKey.MARKETDESC);
            EnumTextBinder.bindField(dHolder.trustTypeView, rowData, FieldKey.TRUST_TYPEDESC);
            EnumTextBinder.bindField(dHolder.serialNoView, rowData, FieldKey.SERIAL_NO);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the item layout's params are resolved against parent, and
        // RecyclerView adds the view itself.
        View holderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trade_hksc_other_declaration_query_item, parent, false);
        return new DeclarationHolder(holderView);
    }

    public final class DeclarationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stockCodeView;
        private TextView statusView;
        private TextView hkTypeView;
        private TextView declareQuanView;
        private TextView orgNoView;
        private TextView trdacctView;
        private TextView marketView;
        private TextView trustTypeView;
        private TextView serialNoView;
        /**
         * The only view in the card with a click listener; taps elsewhere on the card do nothing.
         */
        private View cancelButton;

        private int position;

        public DeclarationHolder(View holderView) {
            super(holderView);

            stockCodeView = holderView.findViewById(R.id.stockCode);
            statusView = holderView.findViewById(R.id.buyFlag);
            hkTypeView = holderView.findViewById(R.id.ywlx);
            declareQuanView = holderView.findViewById(R.id.sbsl);
            orgNoView = holderView.findViewById(R.id.xwdm);
            trdacctView = holderView.findViewById(R.id.gddm);
            marketView = holderView.findViewById(R.id.market);
            trustTypeView = holderView.findViewById(R.id.sblx);
            serialNoView = holderView.findViewById(R.id.lsh);
            cancelButton = holderView.findViewById(R.id.cancelBtn);

            // The holder is its own listener, so onClick can use the position stored at bind time.
            cancelButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            listener.onCancelClick(adaptOrderField());
        }

        /**
         * Builds a new HashMap holding every key and value of the row at the stored position. The
         * listener can change the map without altering the adapter's EnumMap, although the value
         * objects themselves are shared. If the row is missing, the map is empty.
         */
        private HashMap<FieldKey, Object> adaptOrderField() {
            HashMap<FieldKey, Object> orderField = new HashMap<>();
            EnumMap<FieldKey, Object> rowData = getRowData(position);
            if (null != rowData) {
                for (FieldKey key : rowData.keySet()) {
                    orderField.put(key, rowData.get(key));
                }
            }
            return orderField;
        }
    }
}
