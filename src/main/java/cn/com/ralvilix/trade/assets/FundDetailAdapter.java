/*
 * Lists fund account records in a ListView, each record being a map from FieldKey to a value. The
 * owning fragment sets entries directly and then calls notifyDataSetChanged. getView inflates a
 * row or reuses one, keeping its ViewHolder in the row's tag. It fills the row through bindField,
 * which prints "--" for missing fields and masks the fund id.
 */
package cn.com.ralvilix.trade.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;
import java.util.List;

public final class FundDetailAdapter extends BaseAdapter {

    /**
     * Set directly by the owning fragment; null means an empty list.
     */
    List<EnumMap<FieldKey, Object>> entries;

    private EnumMap<FieldKey, Object> getEntry(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public final int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so an id does not follow its record when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder viewHolder;
        if (ret == null) {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            ret = inflater.inflate(R.layout.fund_detail_item, parent, false);
            viewHolder = new ViewHolder(ret);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups.
            ret.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) ret.getTag();
        }

        final EnumMap<FieldKey, Object> rowData = getEntry(position);
        ViewHolder.bindField(rowData, FieldKey.YZTRANS_FUNDID, viewHolder.fundIdView);

        // The money type is wrapped in brackets, e.g. "abc" shows as "[abc]"; a missing value
        // clears the text instead of showing "--".
        Object token = rowData.get(FieldKey.YZTRANS_MONEYTYPEDESC);
        if (token != null)
            viewHolder.moneyTypeView.setText("[" + token.toString() + "]");
        else
            viewHolder.moneyTypeView.setText("");

        // The main view is shown only when FUNDSEQ reads "0"; INVISIBLE keeps its space so the
        // rows stay aligned. The token variable is reused for this lookup.
        viewHolder.mainView.setVisibility((((token = rowData.get(FieldKey.FUNDSEQ)) != null) && (token.toString().equals("0"))) ? View.VISIBLE : View.INVISIBLE);

        ViewHolder.bindField(rowData, FieldKey.MARKETVALUE, viewHolder.assetView);
        ViewHolder.bindField(rowData, FieldKey.STKVALUE, viewHolder.stockValueView);
        ViewHolder.bindField(rowData, FieldKey.FUND_AVL, viewHolder.availableView);
        ViewHolder.bindField(rowData, FieldKey.MAXDRAW, viewHolder.withdrawableView);
        return ret;
    }

    private static final class ViewHolder {
        TextView fundIdView, moneyTypeView, assetView, stockValueView, availableView, withdrawableView;
        View mainView;

        static void bindField(EnumMap<FieldKey, Object> data, FieldKey key, TextView tv) {
            final Object token = data.get(key);
            // A missing value shows "--". The fund id alone goes through TextFormatter.maskString
            // before display, and every other field is shown via toString.
            if (token == null) {
                tv.setText("--");
            } else if (key == FieldKey.YZTRANS_FUNDID) {
                final String fundIdString = token.toString();
                tv.setText(TextFormatter.maskString(fundIdString));
            } else {
                tv.setText(token.toString());
            }
        }

        public ViewHolder(View row) {
            fundIdView = (TextView) row.findViewById(R.id.fundId);
            moneyTypeView = (TextView) row.findViewById(R.id.moneyType);
            mainView = row.findViewById(R.id.main);
            assetView = (TextView) row.findViewById(R.id.zc);
            stockValueView = (TextView) row.findViewById(R.id.sz);
            availableView = (TextView) row.findViewById(R.id.ky);
            withdrawableView = (TextView) row.findViewById(R.id.kq);
        }
    }

}
