/*
 * Renders rows of a holdings search: name, code, shareholder code, balance and market. Unlike the
 * other adapters, it overrides getRowData to index dataList directly and uses the position as the
 * item id. Text is filled through the holder's static setFieldText, which shows "--" for missing
 * values and masks SECUID.
 */
package cn.com.ralvilix.trade.query;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;

public final class WjjxsgSearchAdapter extends BaseListAdapter<RecyclerView.ViewHolder> {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        WjjxsgSearchHolder viewHolder = (WjjxsgSearchHolder) v;
        // Binding assumes a non-null row at every position, because fields are read from it
        // without a check.
        EnumMap<FieldKey, Object> dataRow = getRowData(position);

        WjjxsgSearchHolder.setFieldText(viewHolder.nameView, dataRow, FieldKey.NAME);
        WjjxsgSearchHolder.setFieldText(viewHolder.codeView, dataRow, FieldKey.CODE);
        WjjxsgSearchHolder.setFieldText(viewHolder.shareholderView, dataRow, FieldKey.SECUID);
        WjjxsgSearchHolder.setFieldText(viewHolder.balanceView, dataRow, FieldKey.STKBAL);

        // The market label is set only when both the value and its view exist. Otherwise the
        // recycled view keeps its earlier mark.
        Object marketObject = dataRow.get(FieldKey.MARKET);
        if (marketObject != null && viewHolder.marketView != null)
            MarketLabels.setMarketMark(viewHolder.marketView, marketObject.toString());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wjjxsg_search_item, parent, false);
        return new WjjxsgSearchHolder(view);
    }

    @Override
    public final EnumMap<FieldKey, Object> getRowData(int pPosition) {
        // Returns the row stored at the index, with no null handling.
        return dataList.get(pPosition);
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    public static final class WjjxsgSearchHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView marketView;
        TextView balanceView;
        TextView shareholderView;

        public WjjxsgSearchHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            codeView = (TextView) itemView.findViewById(R.id.code);
            marketView = (TextView) itemView.findViewById(R.id.hs);
            balanceView = (TextView) itemView.findViewById(R.id.gfye);
            shareholderView = (TextView) itemView.findViewById(R.id.gddm);
        }

        // Shareholder codes are shown masked; missing values show as "--".
        static void setFieldText(TextView view, EnumMap<FieldKey, Object> dataRow, FieldKey key) {
            // The null check comes first, so maskString never sees null. For example, an absent
            // STKBAL shows "--", while a present SECUID goes through maskString.
            Object object = dataRow.get(key);
            if (object == null)
                view.setText("--");
            else if (key == FieldKey.SECUID)
                view.setText(TextFormatter.maskString(object.toString()));
            else
                view.setText(object.toString());
        }
    }
}
