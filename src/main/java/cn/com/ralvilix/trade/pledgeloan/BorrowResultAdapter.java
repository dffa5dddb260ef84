package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.trade.R;

import java.util.List;

import cn.com.ralvilix.pledgeloan.ResultSummary;

/**
 * The result of a loan, one row per pledged stock.
 */
public final class BorrowResultAdapter extends RecyclerView.Adapter<BorrowResultAdapter.Row> {
    private final List<ResultSummary.ResultItem> items;
    private final List<String> names;

    public BorrowResultAdapter(List<ResultSummary.ResultItem> items, List<String> names) {
        this.items = items;
        this.names = names;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.pledgeloan_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        ResultSummary.ResultItem item = items.get(position);
        row.check.setVisibility(View.GONE);
        row.title.setText((names != null && position < names.size() ? names.get(position) + " " : "") + item.stockCode);
        row.detail.setText(item.result + (item.remark == null ? "" : " " + item.remark));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title, detail;

        Row(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.checkBox);
            title = (TextView) view.findViewById(R.id.title);
            detail = (TextView) view.findViewById(R.id.detail);
        }
    }
}
