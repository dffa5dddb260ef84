/*
 * Lists vote declaration records in a RecyclerView. onCreateViewHolder inflates one item layout
 * and caches its views in a VoteViewHolder, and onBindViewHolder copies nine fields of the row map
 * from BaseListAdapter into text views, then shows or hides a remark block.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.EnumTextBinder;
import cn.com.ralvilix.trade.query.BaseListAdapter;

import java.util.EnumMap;

public final class VoteDeclarationAdapter extends BaseListAdapter {

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final VoteViewHolder voteHolder = (VoteViewHolder) holder;
        EnumMap<FieldKey, Object> data = getRowData(i);
        // With a null row nothing is rebound, so a recycled holder keeps both the values and the
        // remark visibility of its previous row.
        if (data != null) {

            EnumTextBinder.bindField(voteHolder.stockCodeText, data, FieldKey.STK_CODE);
            EnumTextBinder.bindField(voteHolder.timeText, data, FieldKey.OCCUR_TIME);
            EnumTextBinder.bindField(voteHolder.buyFlagText, data, FieldKey.OF_SATUS);
            EnumTextBinder.bindField(voteHolder.publishNoText, data, FieldKey.PUB_NO);
            EnumTextBinder.bindField(voteHolder.upNoText, data, FieldKey.UP_NO);
            EnumTextBinder.bindField(voteHolder.billNoText, data, FieldKey.BILL_NO);

            EnumTextBinder.bindField(voteHolder.downNoText, data, FieldKey.DOWN_NO);
            EnumTextBinder.bindField(voteHolder.serialNoText, data, FieldKey.SERIAL_NO);
            EnumTextBinder.bindField(voteHolder.freeNoText, data, FieldKey.FREE_NO);

            // The remark is read from the map directly so its text can also decide the visibility
            // of the surrounding block.
            Object remarkObj = data.get(FieldKey.REMARK1);
            // A missing value and one whose toString is empty both hide the block; for example an
            // empty StringBuilder stored under REMARK1 is hidden, while a single space is shown.
            if (remarkObj == null || remarkObj.toString().length() == 0)
                voteHolder.remarkContainer.setVisibility(View.GONE);
            else {
                // Visibility is set back to VISIBLE on each non-empty bind because a recycled
                // holder may have been hidden by an earlier row.
                voteHolder.remarkContainer.setVisibility(View.VISIBLE);
                voteHolder.remarkText.setText(remarkObj.toString());
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.trade_hksc_vote_declaration_item,
                        viewGroup, false);
        return new VoteViewHolder(v);
    }

    public final class VoteViewHolder extends RecyclerView.ViewHolder {

        private TextView stockNameText;
        private TextView stockCodeText;
        private TextView buyFlagText;
        private TextView timeText;
        private TextView publishNoText;
        private TextView upNoText;
        private TextView billNoText;
        private TextView downNoText;
        private TextView serialNoText;
        private TextView freeNoText;
        private TextView remarkText;
        private View remarkContainer;

        /**
         * Looks up each view once per holder so binding needs no repeated findViewById calls;
         * remarkContainer is kept as a plain View since only its visibility changes.
         */
        public VoteViewHolder(View itemView) {
            super(itemView);
            stockNameText = (TextView) itemView.findViewById(R.id.stockName);
            stockCodeText = (TextView) itemView.findViewById(R.id.stockCode);
            buyFlagText = (TextView) itemView.findViewById(R.id.buyFlag);
            timeText = (TextView) itemView.findViewById(R.id.time);
            publishNoText = (TextView) itemView.findViewById(R.id.ggbh);
            upNoText = (TextView) itemView.findViewById(R.id.zcsl);
            billNoText = (TextView) itemView.findViewById(R.id.yabh);
            downNoText = (TextView) itemView.findViewById(R.id.fdsl);
            serialNoText = (TextView) itemView.findViewById(R.id.lsh);
            freeNoText = (TextView) itemView.findViewById(R.id.qqsl);
            remarkText = (TextView) itemView.findViewById(R.id.remarkText);
            remarkContainer = itemView.findViewById(R.id.remark);
        }
    }
}
