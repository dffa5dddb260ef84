/*
 * A list adapter that shows shareholder accounts, one row each: masked account ids, holder name
 * and market name. StockHolderFragment assigns the list directly to stockHolders and calls
 * notifyDataSetChanged; a null list counts as empty. Each inflated row keeps a ViewHolder in its
 * tag, so recycled rows skip the lookups.
 */
package cn.com.ralvilix.trade.margin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;

public final class StockHolderAdapter extends BaseAdapter {

    /**
     * Package-private so the fragment can replace the whole list; null means no rows.
     */
    ArrayList<SecuItem> stockHolders;

    private SecuItem getHolder(int position) {
        // Returns null instead of reading past the end of the list or from a null list.
        return stockHolders != null && position < stockHolders.size() ?
                stockHolders.get(position) : null;
    }

    @Override
    public final int getCount() {
        return stockHolders == null ? 0 : stockHolders.size();
    }

    @Override
    public final Object getItem(int position) {
        return getHolder(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id; rows carry no stable key.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh row is inflated once and its ViewHolder stored in the tag; recycled rows read
        // the holder back.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.rzrq_stock_holder_item, parent, false);
            convertView = view;
            view.setTag(new ViewHolder(view));
        } else {
            view = convertView;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        SecuItem holder = getHolder(position);

        // Both the secuid and the account id go through TextFormatter.maskString, while the name
        // and market are shown as stored.
        viewHolder.secuidView.setText(TextFormatter.maskString(holder.secuId));
        viewHolder.nameView.setText(holder.secuName);
        viewHolder.custidView.setText(TextFormatter.maskString(holder.accountId));
        viewHolder.marketView.setText(holder.marketName);

        return convertView;
    }

    private final class ViewHolder {
        TextView secuidView;
        TextView nameView;
        TextView custidView;
        TextView marketView;

        public ViewHolder(View view) {
            secuidView = view.findViewById(R.id.secuid);
            nameView = view.findViewById(R.id.name);
            custidView = view.findViewById(R.id.custid);
            marketView = view.findViewById(R.id.market);
        }
    }
}
