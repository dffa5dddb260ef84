/*
 * Lists plain strings in a ListView, one title per row, and reuses recycled rows through an
 * ItemHolder stored in the view's tag.
 */
package cn.com.ralvilix.talent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterPopAdapter extends BaseAdapter {
    private List<String> items = new ArrayList<>();
    private LayoutInflater inflater;

    public FilterPopAdapter(Context context, List<String> items) {
        // The caller's list replaces the empty default. It must not be null, since getCount calls
        // size on it.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            // Inflating without a parent means the item root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.widget_menu_filterpop_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id
                    .tv_common_listpop_title);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position));
        return convertView;
    }

    public final class ItemHolder {
        TextView titleView;
    }
}
