/*
 * Binds rows of the vote order query. Each row's QueryField list becomes a key map. The header
 * shows the name, code and market mark, and the body shows the flag, order time, meeting seq,
 * resolution number, vote suggestion, quantity and status. Fields that have no FieldKey constant
 * here are read by raw key names such as vid and voteresult. The rows have no click handling.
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

public final class VotingQueryAdapter extends BaseNestedAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rh, int row) {
        final QueryItemHolder holder = (QueryItemHolder)rh;
        final ArrayList<QueryField> fields = getRow(row);
        final HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(fields);

        // for header
        FieldMapUtil.bindField(holder.nameView, map, FieldKey.NAME);
        FieldMapUtil.bindField(holder.codeView, map, FieldKey.CODE);
        // for body
        FieldMapUtil.bindFieldByName(holder.flagView, map, "bsflag");
        // One view shows two fields, the order date key and reporttime, joined by bindFieldPair.
        FieldMapUtil.bindFieldPair(holder.dateView, map, FieldKey.ORDERDATE.key, "reporttime");
        FieldMapUtil.bindField(holder.meetingSeqView, map, FieldKey.MEETINGSEQ);
        FieldMapUtil.bindFieldByName(holder.meetingNoView, map, "vid");
        FieldMapUtil.bindFieldByName(holder.suggestView, map, "voteresult");
        FieldMapUtil.bindFieldByName(holder.countView, map, "voteqty");
        FieldMapUtil.bindFieldByName(holder.statusView, map, "orderstatus");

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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_networkvoting_query_item, parent, false);
        return new QueryItemHolder(v);
    }

    /**
     * Looks up each view once per inflated item, so binding only sets values.
     */
    public final class QueryItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView marketView;

        TextView flagView; // 买卖标志
        TextView dateView; // 委托时间
        TextView meetingSeqView; // 会议序号
        TextView meetingNoView; // 决议编号
        TextView suggestView; // 投票建议
        TextView countView; // 委托数量
        TextView statusView; // 委托状态

        public QueryItemHolder(View v2) {
            super(v2);

            nameView = (TextView) v2.findViewById(R.id.name);
            codeView = (TextView) v2.findViewById(R.id.stockCode);
            marketView = (TextView) v2.findViewById(R.id.hs);

            flagView = (TextView) v2.findViewById(R.id.flag);
            dateView = (TextView) v2.findViewById(R.id.date);
            meetingSeqView = (TextView) v2.findViewById(R.id.meetingseq);
            meetingNoView = (TextView) v2.findViewById(R.id.meetingno);
            suggestView = (TextView) v2.findViewById(R.id.suggest);
            countView = (TextView) v2.findViewById(R.id.count);
            statusView = (TextView) v2.findViewById(R.id.status);
        }
    }
}
