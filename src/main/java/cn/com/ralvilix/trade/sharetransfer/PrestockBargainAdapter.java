/*
 * Turns each row of a share-transfer match (bargain) result into a list item. onCreateViewHolder
 * inflates the item layout and wraps it in a BargainViewHolder. The holder's update fetches the
 * row for its index from the enclosing adapter, indexes the row's QueryField list by field name,
 * and writes six named fields into six TextViews.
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

public final class PrestockBargainAdapter extends RecyclerAdapterBase {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        final Context ctx = viewGroup.getContext();
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // while leaving the RecyclerView to attach it.
        final View v = LayoutInflater.from(ctx).inflate(R.layout.sharetransfer_prestk_bargain_item, viewGroup, false);
        return new BargainViewHolder(v);
    }

    /**
     * An inner, not static, class so that update can call the enclosing adapter's getItem.
     */
    public final class BargainViewHolder extends RecyclerAdapterBase<ArrayList<QueryField>, RecyclerAdapterBase.ItemHolder>.ItemHolder {
        TextView stockName;
        TextView stockCode;
        TextView time;
        TextView matchPrice;
        TextView matchQty;
        TextView matchCode;

        public BargainViewHolder(View v) {
            super(v);

            // The six views are looked up once per holder, so rebinding a recycled item only sets
            // text.
            stockName = (TextView) v.findViewById(R.id.stockName);
            stockCode = (TextView) v.findViewById(R.id.stockCode);
            time = (TextView) v.findViewById(R.id.time);
            matchPrice = (TextView) v.findViewById(R.id.cjjg);
            matchQty = (TextView) v.findViewById(R.id.cjsl);
            matchCode = (TextView) v.findViewById(R.id.cjxh);
        }

        @Override
        public void update(int index) {
            super.update(index);

            // The row is a list of QueryField; converting it to a map lets each bind below find
            // its field by key.
            final HashMap<String, QueryField> row = FieldMapUtil.toFieldMap((ArrayList) PrestockBargainAdapter.this.getItem(index));

            FieldMapUtil.bindFieldByName(stockName, row, "stkname");
            FieldMapUtil.bindFieldByName(stockCode, row, "stkcode");
            FieldMapUtil.bindFieldByName(time, row, "matchtime");
            FieldMapUtil.bindFieldByName(matchPrice, row, "matchprice");
            FieldMapUtil.bindFieldByName(matchQty, row, "matchqty");
            FieldMapUtil.bindFieldByName(matchCode, row, "matchcode");
        }
    }
}
