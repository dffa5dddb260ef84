/*
 * Turns each row of a share-transfer declaration result into a list item. onCreateViewHolder
 * inflates the declaration item layout into a DeclViewHolder. Its update takes the row at the
 * index from the enclosing adapter and indexes the fields by name. It then writes eight of them
 * into eight TextViews: stock name and code, side, time, price, quantity, confirmation number and
 * status.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.content.Context;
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

public final class PrestockDeclAdapter extends RecyclerAdapterBase {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        final Context ctx = viewGroup.getContext();
        final View v = LayoutInflater.from(ctx).inflate(R.layout.sharetransfer_prestk_decl_item, viewGroup, false);
        return new DeclViewHolder(v);
    }

    /**
     * An inner class so update can reach PrestockDeclAdapter.this.getItem; unlike the bargain
     * holder, it extends the raw ItemHolder type.
     */
    public final class DeclViewHolder extends RecyclerAdapterBase.ItemHolder {
        TextView stockName;
        TextView stockCode;
        TextView bsFlag;
        TextView time;
        TextView orderPrice;
        TextView orderQty;
        TextView confirmNum;
        TextView status;

        public DeclViewHolder(View v) {
            super(v);

            stockName = (TextView) v.findViewById(R.id.stockName);
            stockCode = (TextView) v.findViewById(R.id.stockCode);
            bsFlag = (TextView) v.findViewById(R.id.bsFlag);
            time = (TextView) v.findViewById(R.id.time);
            orderPrice = (TextView) v.findViewById(R.id.wtjg);
            orderQty = (TextView) v.findViewById(R.id.wtsl);
            confirmNum = (TextView) v.findViewById(R.id.ydh);
            status = (TextView) v.findViewById(R.id.status);
        }

        @Override
        public void update(int index) {
            super.update(index);

            // Same map lookup as the bargain list: each bind below finds its field by name in this
            // map.
            final HashMap<String, QueryField> row = FieldMapUtil.toFieldMap((ArrayList) PrestockDeclAdapter.this.getItem(index));

            FieldMapUtil.bindFieldByName(stockName, row, "stkname");
            FieldMapUtil.bindFieldByName(stockCode, row, "stkcode");
            // The side field is looked up under its key with the leading tilde as it stands.
            FieldMapUtil.bindFieldByName(bsFlag, row, "~bsflag");
            FieldMapUtil.bindFieldByName(time, row, "ordertime");
            FieldMapUtil.bindFieldByName(orderPrice, row, "orderprice");
            // Each bind writes a different view, so the order of these calls does not matter.
            FieldMapUtil.bindFieldByName(confirmNum, row, "confernum");
            FieldMapUtil.bindFieldByName(orderQty, row, "orderqty");
            FieldMapUtil.bindFieldByName(status, row, "status");
        }
    }
}
