/*
 * Supplies list rows of a title and content from a TalentItem list that the owner assigns to items
 * directly before calling notifyDataSetChanged.
 */
package cn.com.ralvilix.talent.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentItem;

import java.util.ArrayList;

public final class HelpAdapter extends BaseAdapter {

    ArrayList<TalentItem> items;

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list shows no rows before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Positions past the end give null instead of throwing; position must not be negative.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portfolio_help_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept in the tag so recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TalentItem item = (TalentItem) this.getItem(position);
        // A null item leaves the recycled row's old texts in place.
        if (item != null) {
            viewHolder.titleTv.setText(item.title);
            viewHolder.contentTv.setText(item.content);
        }

        return convertView;
    }

    private static final class ViewHolder {
        TextView titleTv;
        TextView contentTv;

        public ViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            contentTv = (TextView) view.findViewById(R.id.contentTv);
        }
    }
}
