/*
 * RecyclerView adapter for the news bar that exposes only the items whose isValid() is true.
 * getItemCount counts those items, and getNewsAt maps a position onto them. The root view of each
 * row is the title TextView. A click looks the item up again by the position saved at bind time
 * and passes it to clickListener.
 */
package cn.com.ralvilix.home.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.common.news.NewsItem;

import java.util.List;

public final class NewsAdapter extends RecyclerView.Adapter {
    private List<NewsItem> newsItems;
    /**
     * Set through HomeFirstNews.setFirstNewsListener; clicks are ignored while it is null.
     */
    HomeFirstNews.OnNewsClickListener clickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        NewsItem item = getNewsAt(position);

        if (item != null) {
            // The position is stored for the click handler only when an item was found.
            holder.position = position;
            holder.titleView.setText(item.title);
        }
    }

    /**
     * Walks the raw list, counting pos down by one for each valid item passed, so positions match
     * getItemCount. Once pos is 0, it returns the next valid item. It returns null if the list is
     * null or runs out.
     */
    NewsItem getNewsAt(int pos) {
        if (newsItems != null) {
            for (NewsItem item : newsItems) {
                if (pos == 0) {
                    if (item.isValid()) {
                        return item;
                    }
                } else if (item.isValid()) {
                    pos--;
                }
            }
        }

        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_first_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * For the list valid A, invalid B, valid C, this returns 2, and getNewsAt(1) yields C.
     */
    @Override
    public final int getItemCount() {
        int count = 0;
        if (newsItems != null) {
            for (NewsItem item : newsItems) {
                if (item.isValid()) {
                    count++;
                }
            }
        }

        return count;
    }

    public final void setNews(List<NewsItem> newsItems) {
        // The list is kept by reference and every bound row is refreshed. Validity is checked
        // again on each count or lookup rather than stored.
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }

    public final class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        int position = 0;

        public NewsViewHolder(View view) {
            super(view);
            // The root of the item layout must be a TextView for this cast to succeed.
            titleView = (TextView) view;
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                // The item is looked up against the current list, so the listener receives null
                // when the stored position no longer reaches a valid item.
                clickListener.onNewsClicked(getNewsAt(position));
            }
        }
    }
}
