package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.trade.R;

/**
 * A row of pledgeloan_list_item (a check box, a title and a detail line), the row of every pledge-loan
 * list adapter.
 */
final class ListItemRow extends RecyclerView.ViewHolder {
    final CheckBox check;
    final TextView title, detail;

    ListItemRow(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.pledgeloan_list_item, parent, false));
        check = (CheckBox) itemView.findViewById(R.id.checkBox);
        title = (TextView) itemView.findViewById(R.id.title);
        detail = (TextView) itemView.findViewById(R.id.detail);
    }
}
