/*
 * Section that shows a title, a date and the cells of its DataSet's first row as a list through
 * SubItemAdapter. createView must run before bind, because bind writes to the views and adapter
 * created there. When a TextCallback is given, tapping the header bar passes the subtitle and the
 * last bound title back to it.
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

public final class FinanceItem extends DetailItem {

    /**
     * May be null; then the show-all marker is hidden and no click is wired.
     */
    TextCallback callback;
    private TextView titleView;
    private TextView timeView;
    private SubItemAdapter adapter;
    String title;
    private int layoutRes;
    private boolean showMore;

    public FinanceItem(TextCallback callback, int layoutRes, String subtitle, boolean showMore) {
        super(subtitle);
        this.layoutRes = layoutRes;
        this.callback = callback;
        this.showMore = showMore;
    }

    @Override
    public final View createView(Context context, ViewGroup container) {
        // Always inflates the same item layout; layoutRes is used only for the list rows.
        View view = LayoutInflater.from(context).inflate(R.layout.stock_cwfx_item, container, false);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SubItemAdapter(layoutRes, showMore);
        recyclerView.setAdapter(adapter);
        if (callback == null) {
            view.findViewById(R.id.showAll).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.clickBar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // title holds the latest bind's title, and is null before the first bind.
                    callback.onResult(subtitle, title);
                }
            });
        }
        return view;
    }

    @Override
    public final void bind(DataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        titleView.setText(dataSet.getTitle());
        timeView.setText(dataSet.getDate());
        title = dataSet.getTitle();
        // With no rows, the title and date still update but the list keeps its previous row.
        if (dataSet.getCount() > 0) {
            DataSet.Row row = dataSet.getRow(0);
            // A null or empty row also replaces the old one, and the list is refreshed either way.
            adapter.row = row;
            adapter.notifyDataSetChanged();
        }
    }
}
