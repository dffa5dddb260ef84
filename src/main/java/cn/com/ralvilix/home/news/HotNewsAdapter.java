/*
 * Binds a list of news articles into RecyclerView rows that show a title and a relative publish
 * time. The article list is shared through the package-visible news field: the owning fragment
 * replaces it and then calls notifyDataSetChanged. Each holder keeps the position it was last
 * bound to. Its debounced click handler uses that position to pass the whole list, the position
 * and the adapter's category to the click listener.
 */
package cn.com.ralvilix.home.news;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.hotnews.OnHotNewsClickListener;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class HotNewsAdapter extends RecyclerView.Adapter {

    OnHotNewsClickListener clickListener;
    /**
     * Null until the owner assigns it; while null, getItemCount reports zero and no rows are
     * bound.
     */
    ArrayList<NewsArticle> news;
    NewsCategory type;
    public HotNewsAdapter(final OnHotNewsClickListener clickListener, final NewsCategory type) {
        this.clickListener = clickListener;
        this.type = type;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final HotNewsViewHolder hotnewsHolder = (HotNewsViewHolder) holder;
        final NewsArticle article;
        // Guards against a position past the end of a list swapped in after layout; such a row
        // keeps the text from its previous binding.
        if(news != null && position < news.size()) {
            article = news.get(position);
        } else {
            article = null;
        }
        if(article != null) {
            // Stored on the holder for the click handler, which reads it when the row is tapped.
            hotnewsHolder.position = position;
            // Only the first non-blank line of the title is displayed.
            hotnewsHolder.title.setText(MessageFormatter.firstNonBlankLine(article.title));
            hotnewsHolder.publishDate.setText(MessageFormatter.formatRelativeTime(article.publishDate));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater vi = LayoutInflater.from(parent.getContext());
        final View view = vi.inflate(R.layout.hotnews_list_item, parent, false);
        return new HotNewsViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return news==null?0:news.size();
    }

    protected final class HotNewsViewHolder extends RecyclerView.ViewHolder {

        int position;
        TextView title;
        TextView publishDate;

        public HotNewsViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(final View view) {
                    clickListener.onArticleClick(news, position,type);
                }
            });
            title = (TextView) itemView.findViewById(R.id.title);
            publishDate = (TextView) itemView.findViewById(R.id.publishDate);
        }

    }
}
