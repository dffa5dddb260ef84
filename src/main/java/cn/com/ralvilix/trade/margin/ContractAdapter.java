/*
 * Backs a ListView of contract records, each an EnumMap keyed by FieldKey. The owning fragment
 * assigns records directly and then calls notifyDataSetChanged. getCount, getItem and getView all
 * read that one list. getView recycles rows through a ViewHolder kept in the view tag, and
 * bindText writes "--" for any absent value.
 */
package cn.com.ralvilix.trade.margin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;
import java.util.List;

/**
 * listview adapter.
 */

public final class ContractAdapter extends BaseAdapter {

    // 数据项
    List<EnumMap<FieldKey, Object>> records;

    /**
     * Returns null instead of throwing when the list is unset or the position is past its end, so
     * getView can still bind placeholders.
     */
    private EnumMap<FieldKey, Object> getRecord(int position) {
        if (records == null || position >= records.size()) return null;
        return records.get(position);
    }

    @Override
    public int getCount() {
        if (records == null) return 0;
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot, not a particular record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied. The holder is stored as the tag so recycled rows skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_contract_query_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        EnumMap<FieldKey, Object> data = getRecord(position);
        ViewHolder.bindText(holder.snoView, data, FieldKey.OF_SNO);
        ViewHolder.bindText(holder.orderDateView, data, FieldKey.APPLYDATE);
        ViewHolder.bindText(holder.debtNoView, data, FieldKey.DEBTSNO);
        ViewHolder.bindText(holder.debtDateView, data, FieldKey.DEBTDATE);
        ViewHolder.bindText(holder.contractTimeView, data, FieldKey.DEFERDAYS);
        ViewHolder.bindText(holder.approvalTimeView, data, FieldKey.APPROVALDATE);
        ViewHolder.bindText(holder.statusView, data, FieldKey.RZRQSTATUS_DESC);

        // Both branches set visibility because a recycled row may still carry the other state; a
        // null remark hides the tip container, any other value shows it.
        Object tip = data == null ? null : data.get(FieldKey.CHREMARK);
        if (tip == null) {
            holder.tipBackView.setVisibility(View.GONE);
        } else {
            holder.tipBackView.setVisibility(View.VISIBLE);
            holder.tipView.setText(tip.toString());
        }

        return convertView;
    }

    private static final class ViewHolder {

        TextView snoView;
        TextView orderDateView;
        TextView debtNoView;
        TextView debtDateView;
        TextView contractTimeView;
        TextView approvalTimeView;
        TextView statusView;
        TextView tipView;
        View tipBackView;

        public ViewHolder(View parent) {
            // 编号
            snoView = (TextView) parent.findViewById(R.id.sno);
            // 申请日期
            orderDateView = (TextView) parent.findViewById(R.id.orderDate);
            // 债务单编号
            debtNoView = (TextView) parent.findViewById(R.id.debtNo);
            // 债务合约开始日期
            debtDateView = (TextView) parent.findViewById(R.id.debtDate);
            // 债务合约期限
            contractTimeView = (TextView) parent.findViewById(R.id.contractTime);
            // 审批完成日期
            approvalTimeView = (TextView) parent.findViewById(R.id.approvalTime);
            // 状态
            statusView = (TextView) parent.findViewById(R.id.status);
            // The tip text and its container are looked up separately so the whole container can
            // be hidden.
            tipView = (TextView) parent.findViewById(R.id.tip);
            tipBackView = parent.findViewById(R.id.tipBack);
        }

        /**
         * Writes "--" both when the record is missing and when the key is missing. Otherwise it
         * writes the value's toString, so Integer 30 shows as 30.
         */
        static void bindText(TextView view, EnumMap<FieldKey, Object> data, FieldKey key) {
            if (data == null) {
                view.setText("--");
            } else {
                Object o = data.get(key);
                if (o == null) {
                    view.setText("--");
                } else {
                    view.setText(o.toString());
                }
            }
        }
    }
}
