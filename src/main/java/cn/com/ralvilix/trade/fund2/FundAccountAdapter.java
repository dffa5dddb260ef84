/*
 * Renders each fund-account result row into a list item with four text fields. onCreateViewHolder
 * inflates the item layout and wraps it in an AccountHolder, which looks up its four TextViews
 * once. onBindViewHolder fetches the row's EnumMap through BaseListAdapter.getRowData and gives
 * each view and its FieldKey to EnumTextBinder.
 */
package cn.com.ralvilix.trade.fund2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.format.EnumTextBinder;

public final class FundAccountAdapter extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View itemView = inflater.inflate(R.layout.trade_fund_account_query_item, parent, false);
        return new AccountHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AccountHolder h = (AccountHolder)holder;
        final EnumMap<FieldKey, Object> fieldMap = getRowData(position);
        // A null row binds nothing, so a recycled holder keeps the text it last showed.
        if (fieldMap != null) {
            EnumTextBinder.bindField(h.companyView, fieldMap, FieldKey.DJGSJC);
            EnumTextBinder.bindField(h.accountView, fieldMap, FieldKey.TA_ACC);
            EnumTextBinder.bindField(h.statusView, fieldMap, FieldKey.ACCSTATUS_DESC);
            EnumTextBinder.bindField(h.timeView, fieldMap, FieldKey.OPENDATE);
        }
    }

    /**
     * Caches the four view lookups so that binding a row does no findViewById calls.
     */
    public final class AccountHolder extends RecyclerView.ViewHolder {

        TextView companyView, accountView, statusView;
        TextView timeView;

        public AccountHolder(final View view) {
            super(view);
            companyView = (TextView) view.findViewById(R.id.company);
            accountView = (TextView) view.findViewById(R.id.account);
            statusView = (TextView) view.findViewById(R.id.status);
            timeView = (TextView) view.findViewById(R.id.time);
        }
    }
}
