/*
 * Lists CustomerLimit entries, one row each. Each label is built from the entry's market code, and
 * each value is its quota. Package code sets items directly. A null entry is skipped without
 * binding.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.subscription.CustomerLimit;

import java.util.ArrayList;

public final class SgLimitAdapter extends RecyclerView.Adapter {
    ArrayList<CustomerLimit> items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SgLimitViewHolder holder = (SgLimitViewHolder) viewHolder;
        CustomerLimit item = items.get(i);
        if (item == null) {
            return;
        }
        // Markets that match neither the SH_A nor the SZ_A code get no market text, so the label
        // reads "我的额度".
        String tail = "";
        if (item.market != null && item.market.equals(MarketType.SH_A.code))
            tail = "上海市场";
        else if (item.market != null && item.market.equals(MarketType.SZ_A.code))
            tail = "深圳市场";
        holder.labelView.setText("我的" + tail + "额度");
        // A null or empty quota shows "--", so recycled rows never keep an old value.
        if (item.quota != null && item.quota.length() != 0) {
            holder.valueView.setText(item.quota);
        } else {
            holder.valueView.setText("--");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newstock_sglimit_item, viewGroup, false);
        return new SgLimitViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static final class SgLimitViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView valueView;

        public SgLimitViewHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(R.id.limitLabelTv);
            valueView = (TextView) view.findViewById(R.id.limitValueTv);
        }
    }
}
