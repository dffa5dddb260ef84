/*
 * Binds fund list rows to a card layout. For each position, the adapter reduces the inherited row
 * to the fields named in FundListField, writes five of them into the holder's text views, and
 * wires a click handler. The click handler reports the row at the bound position to the adapter's
 * inherited listener, and the DebouncedClickListener wrapper handles repeated taps.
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

public final class FundListAdapter extends BaseNestedAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.openfund_fundlist_listitem, parent, false);
        return new FundListHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FundListHolder holderInternal = (FundListHolder) holder;
        // The map is narrowed to FundListField keys; TACODE and TANAME pass the filter but are not
        // bound to any view.
        Map<String, QueryField> map = FieldMapUtil.filterFieldMap(getRow(position), FundListField.getKeys());
        FieldMapUtil.bindFieldByName(holderInternal.fundName, map, FundListField.FUNDNAME.key);
        FieldMapUtil.bindFieldByName(holderInternal.fundCode, map, FundListField.FUNDCODE.key);
        FieldMapUtil.bindFieldByName(holderInternal.fundValue, map, FundListField.FUNDVALUE.key);
        FieldMapUtil.bindFieldByName(holderInternal.riskType, map, FundListField.RISKTYPE.key);
        FieldMapUtil.bindFieldByName(holderInternal.status, map, FundListField.STATUSDESC.key);
        // A new listener is set on each bind, so a recycled item view always reports the row it
        // currently shows.
        holderInternal.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                // No listener means clicks are ignored.
                if (listener != null) {
                    listener.onRowsChanged(getRow(position));
                }
            }
        });
    }

    /**
     * Looks up its text views once, when the holder is created, so binding only sets text.
     */
    public static final class FundListHolder extends RecyclerView.ViewHolder {
        private TextView    fundName; //基金名称
        private TextView    fundCode; //基金代码
        private TextView    fundValue; //基金净值
        private TextView    riskType; //风险类型
        private TextView status; //基金状态类型

        public FundListHolder(View itemView) {
            super(itemView);
            this.fundName = itemView.findViewById(R.id.fundName);
            this.fundCode = itemView.findViewById(R.id.fundCode);
            this.fundValue = itemView.findViewById(R.id.fundValue);
            this.riskType = itemView.findViewById(R.id.riskType);
            this.status = itemView.findViewById(R.id.status);
        }
    }
}
