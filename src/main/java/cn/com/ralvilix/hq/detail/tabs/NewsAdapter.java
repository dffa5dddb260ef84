/*
 * Binds a list of NewsItem records to RecyclerView rows, with a title and time on every row and
 * also a source and a colored decision on research rows. The owner assigns newsList directly and
 * then calls notifyDataSetChanged; until then the adapter reports zero rows. When maxCount is
 * positive it caps the number of visible rows. A row click passes the type, the adapter position
 * and the whole list to the OnNewsClickListener.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.util.MessageFormatter;

import java.util.ArrayList;

/**
 * 股票详情、消息面、资讯列表适配器
 */
public final class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private InfoType type;
    /**
     * Zero or a negative value means no cap.
     */
    private int maxCount;
    ArrayList<NewsItem> newsList;
    OnNewsClickListener listener;

    public NewsAdapter(InfoType type, OnNewsClickListener listener, int maxCount) {
        this.type = type;
        this.listener = listener;
        this.maxCount = maxCount;
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int i) {
        final NewsItem news = newsList.get(i);
        // Only the first non-blank line of a multi-line title is shown.
        holder.titleView.setText(MessageFormatter.firstNonBlankLine(news.title));
        holder.dateView.setText(MessageFormatter.formatRelativeTime(news.url));
        if (type == InfoType.RESEARCH) {
            holder.orgView.setText(news.source);
            QuoteTextBinder.setColoredText(news.date, holder.decisionView);
        }
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time instead of being captured from i, so it
                    // stays right if rows shift after binding; it can be RecyclerView.NO_POSITION
                    // while the row is being removed.
                    int pos = holder.getAdapterPosition();
                    // The full list is passed, including items beyond the maxCount cap.
                    listener.onNewsClick(type, pos, newsList);
                }
            });
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View listItemView = inflater.inflate(R.layout.stock_news_list_item, viewGroup, false);
        return new NewsViewHolder(listItemView, type);
    }

    @Override
    public int getItemCount() {
        if (newsList == null) {
            return 0;
        } else if (maxCount > 0 && newsList.size() > maxCount) {
            return maxCount;
        }
        return newsList.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final static class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        TextView orgView;
        TextView decisionView;

        public NewsViewHolder(View listItemView, InfoType type) {
            super(listItemView);
            titleView = listItemView.findViewById(R.id.tvTitle);
            dateView = listItemView.findViewById(R.id.tvDate);
            orgView = listItemView.findViewById(R.id.tvOrg);
            decisionView = listItemView.findViewById(R.id.tvDecision);
            // The org and decision views are made visible only for research; for other types they
            // keep the visibility set in the layout.
            if (type == InfoType.RESEARCH) {
                orgView.setVisibility(View.VISIBLE);
                decisionView.setVisibility(View.VISIBLE);
            }
        }
    }
}
