/*
 * Table section with a title, a date, a header of columnCount column names and a list of rows
 * through ItemListAdapter. Both the section layout and the row layout are passed in, and header
 * cells are found by the tags "0" to columnCount-1. StockInfoFragment uses it for several tables
 * with three or four columns.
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

import java.util.ArrayList;

public final class ReportSection extends DetailItem {

    private TextView[] columns;
    private TextView titleView;
    private TextView timeView;
    private int layoutRes;
    private ItemListAdapter adapter;
    private int columnCount;
    private int itemLayoutRes;

    /**
     * columnCount sizes the header array here and each row's cell array in ItemListAdapter.
     */
    public ReportSection(String title, int layoutRes, int itemLayout, int columnCount) {
        super(title);
        this.layoutRes = layoutRes;
        itemLayoutRes = itemLayout;
        this.columnCount = columnCount;
        this.columns = new TextView[columnCount];
    }

    @Override
    public final View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(layoutRes, container, false);
        // A null view makes StockInfoFragment leave this section out.
        if (view == null) {
            return null;
        }
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        for (int i = 0; i < columnCount; i++) {
            columns[i] = (TextView) view.findViewWithTag(String.valueOf(i));
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ItemListAdapter(itemLayoutRes, columnCount);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void bind(DataSet result) {
        if (result == null) {
            return;
        }
        titleView.setText(result.getTitle());
        timeView.setText(result.getDate());
        adapter.dataSet = result;
        adapter.notifyDataSetChanged();
        ArrayList<String> columnNames = result.getColumnNames();
        // Header names are set only when the set has at least columnCount names; e.g. with 4
        // columns and 3 names the header keeps its layout text.
        if (columnNames != null && columnNames.size() >= columnCount) {
            for (int i = 0; i < columnCount; i++) {
                columns[i].setText(columnNames.get(i));
            }
        }
    }
}
