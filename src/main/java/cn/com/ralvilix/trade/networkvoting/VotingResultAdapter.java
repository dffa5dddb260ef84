/*
 * Binds rows of the vote result query. Each row's QueryField list becomes a key map, which fills
 * the vote code, market mark, meeting seq, resolution number, motion text and the agree, against
 * and abstain quantities. Only meeting seq and market are read through FieldKey; the other fields
 * use raw key names. The rows have no click handling.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.util.MarketLabels;

import java.util.ArrayList;
import java.util.HashMap;

public final class VotingResultAdapter extends BaseNestedAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rh, int row) {
        final ResultItemHolder holder = (ResultItemHolder)rh;
        final ArrayList<QueryField> fields = getRow(row);
        final HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(fields);

        // for header
        FieldMapUtil.bindFieldByName(holder.codeView, map, "votecode");
        FieldMapUtil.bindField(holder.meetingSeqView, map, FieldKey.MEETINGSEQ);
        FieldMapUtil.bindFieldByName(holder.meetingNoView, map, "vid");
        FieldMapUtil.bindFieldByName(holder.motionView, map, "vinfo");
        FieldMapUtil.bindFieldByName(holder.agreeView, map, "voteagree");
        FieldMapUtil.bindFieldByName(holder.disagreeView, map, "voteagainst");
        FieldMapUtil.bindFieldByName(holder.abandonView, map, "votecancel");

        // The market view is hidden when the row has no market field.
        QueryField marketField = map.get(FieldKey.MARKET.key);
        if (marketField != null) {
            MarketLabels.setMarketMark(holder.marketView, marketField.fieldValue);
        } else {
            holder.marketView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_networkvoting_result_query_item, parent, false);
        return new ResultItemHolder(v);
    }

    /**
     * Looks up each view once per inflated item, so binding only sets values.
     */
    public final class ResultItemHolder extends RecyclerView.ViewHolder {
        TextView codeView;
        TextView marketView;

        TextView meetingSeqView; // 会议序号
        TextView meetingNoView; // 决议编号
        TextView motionView; // 决议内容
        TextView agreeView; // 同意数量
        TextView disagreeView; // 反对数量
        TextView abandonView; // 弃权数量

        public ResultItemHolder(View v2) {
            super(v2);

            codeView = (TextView)v2.findViewById(R.id.stockCode);
            marketView = (TextView)v2.findViewById(R.id.hs);

            meetingSeqView = (TextView) v2.findViewById(R.id.meetingseq);
            meetingNoView = (TextView) v2.findViewById(R.id.meetingno);
            motionView = (TextView) v2.findViewById(R.id.motion);
            agreeView = (TextView) v2.findViewById(R.id.agree);
            disagreeView = (TextView) v2.findViewById(R.id.disagree);
            abandonView = (TextView) v2.findViewById(R.id.abandon);
        }
    }
}
