/*
 * Binds a list of viewpoints to rows with avatar, author, relative time, first content line, view
 * and praise counts and an optional tag. Each row click is passed to a ViewItemClickListener
 * together with the row holder. Because the holder is also a FocusDataCallback, updated counts for
 * the same gid can be written back into the row through onDataReceived.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.image.ImageLoader;

public final class ConsultListAdapter extends RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder> {
    /**
     * Read only in the ViewHolder constructor, so it must be set before rows are created; existing
     * holders keep the tag visibility they were built with.
     */
    public boolean showTag = true;
    /**
     * May be null; onClick then does nothing beyond the base handling.
     */
    ContentViewHolder.ViewItemClickListener itemClickListener;

    public ConsultListAdapter(ContentViewHolder.ViewItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.talent_view_list_item, parent, false);

        return new ViewHolder(contactView);
    }

    public final class ViewHolder extends ItemHolder implements FocusDataCallback {
        ImageView headView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView watchView;
        TextView praiseView;
        TextView tagView;

        public ViewHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.head);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            contentView = (TextView) itemView.findViewById(R.id.content);
            watchView = (TextView) itemView.findViewById(R.id.watch);
            praiseView = (TextView) itemView.findViewById(R.id.assist);
            tagView = (TextView) itemView.findViewById(R.id.tag);
            if (!showTag) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void update(int p) {
            super.update(p);

            TalentDetail detail = getItem(p);
            if (detail != null) {
                ImageLoader.display(headView, detail.photo, R.drawable.default_head);
                nameView.setText(detail.name);
                timeView.setText(MessageFormatter.formatRelativeTime(detail.publishDate));
                // Only the first non-blank line of the content is shown, further clipped by the
                // max-lines rule below.
                contentView.setText(MessageFormatter.firstNonBlankLine(detail.content));
                // zType "1" limits the preview to one line and any other value to three; zType
                // must not be null here.
                if (detail.zType.equals("1")) {
                    contentView.setMaxLines(1);
                } else {
                    contentView.setMaxLines(3);
                }
                watchView.setText("浏览 " + NumberFormatter.format(detail.lls));
                praiseView.setText("赞 " + NumberFormatter.format(detail.zs));
                tagView.setText(detail.zTypeDesc);
            }
        }

        @Override
        public final void onClick(View v) {
            super.onClick(v);
            if (v.equals(itemView) && itemClickListener != null) {
                // Passes the holder along with the item, so the listener can later push fresh
                // counts back through onDataReceived.
                itemClickListener.onItemUpdated(ConsultListAdapter.this.getItem(position),this);
            }
        }

        @Override
        public final void onDataReceived(TalentDetail item) {
            TalentDetail detail = getItem(position);
            // Counts are copied only when the item has the same gid as the row's current item, so
            // data meant for a row since rebound to another item is dropped; a null item is
            // ignored.
            if (detail.gid != null && item != null && detail.gid.equals(item.gid)) {
                detail.lls = item.lls;
                detail.zs = item.zs;
                watchView.setText("浏览 " + NumberFormatter.format(detail.lls));
                praiseView.setText("赞 " + NumberFormatter.format(detail.zs));
            }
        }

    }
}
