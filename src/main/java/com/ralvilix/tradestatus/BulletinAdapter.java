/*
 * Renders bulletin messages in a RecyclerView and picks each row's layout from the item's content
 * type and the total item count. Items without a content type show their title and full text and
 * cannot be clicked. A lone item shows its full text and is marked read when bound; if its type is
 * "X", "L" or "TB" it is also reported to the listener as a link. When there are several items,
 * each row shows a one-line summary and an arrow, and a tap marks the message read and asks the
 * listener for its detail.
 */
package com.ralvilix.tradestatus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import cn.com.ralvilix.jl.R;

public final class BulletinAdapter extends RecyclerView.Adapter {
    /**
     * Assigned directly by the owner before notifyDataSetChanged. A null list counts as empty.
     */
    ArrayList<MessageRecord> bulletins;
    /**
     * May be null, in which case every listener callback is skipped.
     */
    BulletinListener listener;

    public interface BulletinListener {
        void onLinkFound(MessageRecord bulletin);
        void onDetailRequested(MessageRecord bulletin);
    }

    public BulletinAdapter(BulletinListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.tradestatus_bulletin_listitem, parent, false);
        return new BulletinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BulletinViewHolder viewHolder = (BulletinViewHolder) holder;
        final MessageRecord message = bulletins.get(position);

        // Null entries are skipped without touching the holder.
        if (message == null) {
            return;
        }

        // No content type means a plain bulletin: full text, no summary, no arrow. The click
        // listener is cleared because a recycled holder may still carry one from the multi-item
        // branch.
        if (message.contentType == null || message.contentType.length() == 0) {
            viewHolder.titleView.setText(message.title);
            viewHolder.fullContentView.setText(message.content);
            viewHolder.fullContentView.setVisibility(View.VISIBLE);
            viewHolder.summaryView.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }

        // The layout depends on list size, so the same message binds differently alone than among
        // others. For example, 1 item shows its full text, while each of 3 items shows a summary.
        int count = getItemCount();
        if (count == 1) {
            viewHolder.titleView.setText(message.title);
            viewHolder.fullContentView.setText(message.content);
            viewHolder.fullContentView.setVisibility(View.VISIBLE);
            viewHolder.summaryView.setVisibility(View.GONE);
            // onLinkFound runs on every bind of the single item, but only for these three types.
            // The arrow is hidden in both branches.
            if (message.contentType.equals("X") || message.contentType.equals("L") || message.contentType.equals("TB")) {
                viewHolder.arrowView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLinkFound(message);
                }
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
            }

            // mark as read
            SystemMessageStore.getInstance().markAsRead(SystemMessageStore.getInstance().findById(message.id));
        } else if (count > 1) {
            // With several items, the row shows the title plus the first non-blank line of content
            // as a summary, and the full text is hidden.
            viewHolder.titleView.setText(message.title);
            viewHolder.summaryView.setText(MessageFormatter.firstNonBlankLine(message.content));
            viewHolder.summaryView.setVisibility(View.VISIBLE);

            viewHolder.fullContentView.setVisibility(View.GONE);

            viewHolder.arrowView.setVisibility(View.VISIBLE);
            // The debounced click marks the message read and then requests its detail. Both steps
            // happen only when a listener is set.
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (listener != null) {
                        // mark as read
                        SystemMessageStore.getInstance().markAsRead(SystemMessageStore.getInstance().findById(message.id));
                        listener.onDetailRequested(message);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound before the owner assigns data.
        return bulletins == null ? 0 : bulletins.size();
    }

    /**
     * Caches the four views of one row, looked up once when the holder is created.
     */
    public static final class BulletinViewHolder
            extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView summaryView;
        ImageView arrowView;
        TextView fullContentView;

        public BulletinViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTv);
            summaryView = (TextView) view.findViewById(R.id.contentTv);
            arrowView = (ImageView) view.findViewById(R.id.arrowIv);
            fullContentView = (TextView) view.findViewById(R.id.allContentTv);
        }
    }
}
