/*
 * List adapter for subscription query records. The owning fragment assigns the records field
 * directly and then calls notifyDataSetChanged. Each row shows seven fields of one record through
 * a ViewHolder kept in the row's tag, so reused rows skip the view lookups.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;

import java.util.EnumMap;
import java.util.List;

public final class SubscribeQueryAdapter extends BaseAdapter{

    /**
     * Null until the fragment first assigns it; getCount then reports zero.
     */
    List<EnumMap<FieldKey, Object>> records;

    /**
     * Returns null for a missing list or a position past the end, and getView then leaves that row
     * unbound.
     */
    private EnumMap<FieldKey, Object> recordAt(int position) {
        if (records == null || position >= records.size()) {
            return null;
        } else {
            return records.get(position);
        }
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int i) {
        return recordAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are inflated once and reused; later calls get the holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.subscribe_query_item, viewGroup, false);
            view.setTag(new ViewHolder(view));
        }
        SubscribeQueryAdapter.ViewHolder vh = (SubscribeQueryAdapter.ViewHolder) view.getTag();
        EnumMap<FieldKey, Object> record = recordAt(i);
        if (record != null) {
            vh.position = i;
            ViewHolder.bindText(record, FieldKey.OF_NAME, vh.nameView);
            ViewHolder.bindText(record, FieldKey.OF_CODE, vh.codeView);
            ViewHolder.bindText(record, FieldKey.YY_SATUS, vh.statusView);
            ViewHolder.bindText(record, FieldKey.OF_SNO, vh.numberView);
            ViewHolder.bindText(record, FieldKey.CPTLAMT, vh.moneyView);
            ViewHolder.bindText(record, FieldKey.OCCURDATE, vh.subtimeView);
            ViewHolder.bindText(record, FieldKey.RESERVEDATE, vh.timeView);
        }
        return view;
    }

    private static final class ViewHolder {

        View itemView;
        TextView nameView;
        TextView codeView;
        TextView statusView;
        TextView numberView;
        TextView moneyView;
        TextView subtimeView;
        TextView timeView;
        int position;

        public ViewHolder(View view) {
            this.itemView = view;
            nameView = (TextView) view.findViewById(R.id.name);
            codeView = (TextView) view.findViewById(R.id.code);
            statusView = (TextView) view.findViewById(R.id.status);
            numberView = (TextView) view.findViewById(R.id.number);
            moneyView = (TextView) view.findViewById(R.id.money);
            subtimeView = (TextView) view.findViewById(R.id.subtime);
            timeView = (TextView) view.findViewById(R.id.time);
        }

        /**
         * A null record or a missing value clears the text, so a reused row never shows a value
         * from its previous record.
         */
        static void bindText(EnumMap<FieldKey, Object> rec, FieldKey key, TextView textView) {
            if (rec == null) {
                textView.setText(null);
            } else {
                Object value = rec.get(key);
                if (value == null) {
                    textView.setText(null);
                } else {
                    textView.setText(value.toString());
                }
            }
        }
    }
}
