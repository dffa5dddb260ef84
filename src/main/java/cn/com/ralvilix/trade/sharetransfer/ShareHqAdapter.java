/*
 * Recycler adapter that shows each share-transfer quote row as one item. Every row is a list of
 * QueryField, which is turned into a name-keyed map when bound and written field by field into the
 * item's text views. Holders are created from one item layout and cache their views, so binding
 * only looks up values.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.HashMap;

public final class ShareHqAdapter extends RecyclerAdapterBase {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        final View vItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharetransfer_hq_item, parent, false);
        return new ShareHqViewHolder(vItem);
    }

    /**
     * Holds the eight text views of one row, found once when the holder is made.
     */
    public final class ShareHqViewHolder extends RecyclerAdapterBase.ItemHolder {
        TextView stockName;
        TextView stockCode;
        TextView bsFlag;
        TextView orderTime;
        TextView orderPrice;
        TextView conferNum;
        TextView orderQty;
        TextView seat;

        public ShareHqViewHolder(View view) {
            super(view);
            stockName = view.findViewById(R.id.stockName);
            stockCode = view.findViewById(R.id.stockCode);
            bsFlag = view.findViewById(R.id.bsFlag);
            orderTime = view.findViewById(R.id.time);
            orderPrice = view.findViewById(R.id.wtjg);
            orderQty = view.findViewById(R.id.wtsl);
            conferNum = view.findViewById(R.id.ydh);
            seat = view.findViewById(R.id.dfxw);
        }

        @Override
        public final void update(int position) {
            super.update(position);

            // Fields are matched by name, not by position, so each view shows the field of that
            // name wherever it sits in the list. The ~bsflag key is used as it stands.
            HashMap<String, QueryField> usableFieldMap = FieldMapUtil.toFieldMap((ArrayList) getItem(position));

            FieldMapUtil.bindFieldByName(stockName, usableFieldMap, "stkname");
            FieldMapUtil.bindFieldByName(stockCode, usableFieldMap, "stkcode");
            FieldMapUtil.bindFieldByName(bsFlag, usableFieldMap, "~bsflag");
            FieldMapUtil.bindFieldByName(orderTime, usableFieldMap, "ordertime");
            FieldMapUtil.bindFieldByName(orderPrice, usableFieldMap, "orderprice");
            FieldMapUtil.bindFieldByName(conferNum, usableFieldMap, "confernum");
            FieldMapUtil.bindFieldByName(orderQty, usableFieldMap, "orderqty");
            FieldMapUtil.bindFieldByName(seat, usableFieldMap, "seat");
        }
    }
}
