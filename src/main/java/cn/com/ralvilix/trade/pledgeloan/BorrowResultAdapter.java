/*
 * Shows one ResultSummary.ResultItem per row, with the row's check box hidden. names is matched to
 * items by position, and it may be null or shorter than items.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.com.ralvilix.pledgeloan.ResultSummary;

/**
 * The result of a loan, one row per pledged stock.
 */
public final class BorrowResultAdapter extends RecyclerView.Adapter<ListItemRow> {
    private final List<ResultSummary.ResultItem> items;
    private final List<String> names;

    public BorrowResultAdapter(List<ResultSummary.ResultItem> items, List<String> names) {
        this.items = items;
        this.names = names;
    }

    @Override
    public ListItemRow onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemRow(parent);
    }

    @Override
    public void onBindViewHolder(ListItemRow row, int position) {
        // items is only read when getItemCount is above 0, which a null list never gives.
        ResultSummary.ResultItem item = items.get(position);
        row.check.setVisibility(View.GONE);
        // For example, with two names, position 2 shows only the stock code, with no leading
        // space.
        row.title.setText((names != null && position < names.size() ? names.get(position) + " " : "") + item.stockCode);
        // A null remark adds nothing; otherwise a single space separates it from the result.
        row.detail.setText(item.result + (item.remark == null ? "" : " " + item.remark));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
