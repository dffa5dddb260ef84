/*
 * Binds a list of news articles to list rows, showing each article's first non-blank title line
 * and its publish time in relative form. Rows are recycled through a holder kept in the view's
 * tag. A tap hands the whole list, the row's index and the adapter's category to the click
 * listener.
 */
package cn.com.ralvilix.hotnews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class HotNewsAdapter extends BaseAdapter {

    /**
     * Created once per inflated row, so its click handler outlives many bindings; position is
     * rewritten on every bind so the tap reports the row currently shown.
     */
    protected final class ViewHolder {
        View itemView;
        TextView titleView;
        TextView dateView;
        int position;

        public ViewHolder(View rowView) {
            itemView = rowView;
            rowView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(final View view) {
                    // Reads the articles field at click time, so a list swapped in by setArticles
                    // is the one passed on.
                    listener.onArticleClick(articles, position, type);
                }
            });

            titleView = (TextView) rowView.findViewById(R.id.title);
            dateView = (TextView) rowView.findViewById(R.id.publishDate);
        }
    }

    private OnHotNewsClickListener listener;
    private ArrayList<NewsArticle> articles;
    private NewsCategory type;

    public HotNewsAdapter(OnHotNewsClickListener listener, NewsCategory type) {
        this.listener = listener;
        this.type = type;
    }

    private NewsArticle getArticle(int position) {
        // Null until setArticles is called; position must be within the list's range or get
        // throws.
        return articles == null ? null : articles.get(position);
    }

    @Override
    public final int getCount() {
        // Zero while no list is set, so the ListView asks for no rows.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public final Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Inflate only when there is no recycled row, and store the holder as the tag so recycled
        // rows skip the findViewById lookups.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.hotnews_list_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        NewsArticle hotNews = getArticle(position);
        if (hotNews != null) {
            holder.position = position;
            holder.titleView.setText(MessageFormatter.firstNonBlankLine(hotNews.title));
            holder.dateView.setText(MessageFormatter.formatRelativeTime(hotNews.publishDate));
        }

        return row;
    }

    public final void setArticles(ArrayList<NewsArticle> articles) {
        // Keeps the caller's list by reference; HotNewsLoader passes its own list and later
        // appends to it, so the adapter sees those additions on the next notify.
        this.articles = articles;
        notifyDataSetChanged();
    }
}
