/*
 * Binds fund position rows. Each bind reduces the inherited row to the PositionField keys and
 * fills the fund name, code, held amount and available amount. A debounced click handler passes
 * the row at the bound position to the adapter's inherited listener, when one is set.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Map;

public final class PositionAdapter extends BaseNestedAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.openfund_position_listitem, parent, false);
        return new PositionHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PositionHolder holderInternal = (PositionHolder) holder;
        // Fields outside PositionField are dropped before binding; a missing key is left to
        // bindFieldByName to handle.
        Map<String, QueryField> map = FieldMapUtil.filterFieldMap(getRow(position), PositionField.getKeys());
        FieldMapUtil.bindFieldByName(holderInternal.fundName, map, PositionField.FUNDNAME.key);
        FieldMapUtil.bindFieldByName(holderInternal.fundCode, map, PositionField.FUNDCODE.key);
        FieldMapUtil.bindFieldByName(holderInternal.amount, map, PositionField.AMOUNT.key);
        FieldMapUtil.bindFieldByName(holderInternal.available, map, PositionField.AVAILABLE.key);
        // Replaced on each bind, so a recycled view reports the row it currently shows.
        holderInternal.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    /**
     * Caches the four text views when the holder is created.
     */
    public static final class PositionHolder extends RecyclerView.ViewHolder {
        private TextView    fundName; //基金名称
        private TextView    fundCode; //基金代码
        private TextView    amount; //持仓数量
        private TextView    available; //可用数量

        public PositionHolder(View itemView) {
            super(itemView);
            this.fundName = itemView.findViewById(R.id.fundName);
            this.fundCode = itemView.findViewById(R.id.fundCode);
            this.amount = itemView.findViewById(R.id.amount);
            this.available = itemView.findViewById(R.id.available);
        }
    }
}
