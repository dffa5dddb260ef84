/*
 * Inflates the position section into the parent, finds its RecyclerView and installs a
 * PositionAdapter over the given list. Code in this package pushes quotes through the adapter
 * field.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.zxg.ZxgProfitCalculator;

import java.util.ArrayList;

public final class PositionListHolder {
    PositionAdapter adapter;
    private RecyclerView positionList;
    private ArrayList<ZxgProfitCalculator> positions;

    PositionListHolder(ArrayList<ZxgProfitCalculator> positions, Context context, ViewGroup parent) {
        this.positions = positions;
        // Inflate attaches to the parent and returns it, so the list is looked up within the
        // parent.
        positionList = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.stockdetail_position_view, parent)
                .findViewById(R.id.positionList);
        // The adapter holds the same list instance as this holder.
        adapter = new PositionAdapter(this.positions);
        positionList.setAdapter(adapter);
    }
}
