/*
 * Adapter that backs a list with the items of a ListLoader. Until the loader has any items it
 * reports 30 rows, and each of them is drawn blank. Rows are recycled through a holder stored in
 * each view's tag.
 */
package cn.com.ralvilix.bbi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.article.ListLoader;
import cn.com.ralvilix.home.R;

/**
 * 文章列表适配器，数据来自ListLoader
 */
public final class DigestListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ListLoader articleList;

    public DigestListAdapter(Context context, ListLoader list) {
        inflater = LayoutInflater.from(context);
        articleList = list;
    }

    private ListLoader.ListItem getItemAt(int i) {
        // An index past the end gives null, which marks a placeholder row; with no items,
        // positions 0 to 29 all return null.
        return i < articleList.items.size() ? articleList.items.get(i) : null;
    }

    @Override
    public final int getCount() {
        // 尚无数据时先显示30个空白项目
        return articleList.items.size() == 0 ? 30 : articleList.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are simply positions, so they change whenever items shift.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DigestItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bbi_list_item, null);

            holder = new DigestItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (DigestItemHolder) convertView.getTag();
        }

        // Placeholder rows clear both texts, so a recycled view never shows an earlier item.
        if (getItemAt(position) != null) {
            holder.titleView.setText(getItemAt(position).title);
            holder.dateView.setText(getItemAt(position).publishTime);
        } else {
            holder.titleView.setText("");
            holder.dateView.setText("");
        }
        return convertView;
    }

    private static final class DigestItemHolder {
        TextView titleView;
        TextView dateView;
    }
}
