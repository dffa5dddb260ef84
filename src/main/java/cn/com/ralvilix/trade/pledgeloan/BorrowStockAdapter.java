/*
 * Binds one BorrowTrailResult.BorrowTrailItem per row, with the check box hidden. The title joins
 * the name at the same index in names with the stock code. The detail lists quantity, fundable
 * amount, warning line and closing line, in that order.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.com.ralvilix.pledgeloan.BorrowTrailResult;

/**
 * The stocks of a loan trial: quantity, amount each raises, and warning and closing lines.
 */
public final class BorrowStockAdapter extends RecyclerView.Adapter<ListItemRow> {
    private final List<BorrowTrailResult.BorrowTrailItem> items;
    private final List<String> names;

    public BorrowStockAdapter(List<BorrowTrailResult.BorrowTrailItem> items, List<String> names) {
        this.items = items;
        this.names = names;
    }

    @Override
    public ListItemRow onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemRow(parent);
    }

    @Override
    public void onBindViewHolder(ListItemRow row, int position) {
        BorrowTrailResult.BorrowTrailItem item = items.get(position);
        row.check.setVisibility(View.GONE);
        // A position at or past names.size() shows only the code; for example, three items and two
        // names leave the third row without a name.
        row.title.setText((position < names.size() ? names.get(position) + " " : "") + item.stockCode);
        // The values are joined as they come, with no number formatting, and two spaces separate
        // each labelled pair.
        row.detail.setText("质押数量 " + item.underlyingQty + "  可借金额 " + item.canFinAmount + "  预警线 " + item.warnLine + "  平仓线 " + item.triggerLine);
    }

    @Override
    public int getItemCount() {
        // A null item list gives no rows, so onBindViewHolder is never called for it.
        return items == null ? 0 : items.size();
    }
}
