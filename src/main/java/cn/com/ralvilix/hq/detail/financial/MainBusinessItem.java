/*
 * Section that shows a title, a date, a two-cell header and a name/value list of every row through
 * MainPriceAdapter. createView must run before bind, because bind writes into the views and
 * adapter created there.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;

public final class MainBusinessItem extends DetailItem {

    private TextView titleView;
    private TextView timeView;
    private MainPriceAdapter adapter;
    /**
     * Header cells, filled from the first two cells of the first row.
     */
    private TextView[] columns = new TextView[2];

    public MainBusinessItem(String subTitle) {
        super(subTitle);
    }

    @Override
    public final View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.stock_zygc_item, container, false);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        columns[0] = (TextView) view.findViewById(R.id.tvCol1);
        columns[1] = (TextView) view.findViewById(R.id.tvCol2);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MainPriceAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void bind(DataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        titleView.setText(dataSet.getTitle());
        timeView.setText(dataSet.getDate());
        // The adapter lists every row, including row 0, which also feeds the header.
        adapter.dataSet = dataSet;
        adapter.notifyDataSetChanged();
        if (dataSet.getCount() > 0) {
            DataSet.Row row = dataSet.getRow(0);
            // A first row with fewer than two cells leaves the header text unchanged; here each
            // cell goes to the binder's first view slot, whereas the list puts it in the second.
            if (row != null && row.size() >= 2) {
                QuoteTextBinder.bindValue(row.getCell(0), columns[0], null);
                QuoteTextBinder.bindValue(row.getCell(1), columns[1], null);
            }
        }
    }
}
