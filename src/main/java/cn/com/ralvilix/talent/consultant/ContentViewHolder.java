/*
 * Shows one content item: its first non-blank line of text, a type tag, and a line with view and
 * like counts and a relative publish time. The holder keeps the bound item so that, as a
 * FocusDataCallback, it can update the counts in place when data with the same gid arrives later.
 */
package cn.com.ralvilix.talent.consultant;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consult2.FocusDataCallback;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.util.MessageFormatter;

public final class ContentViewHolder extends RecyclerView.ViewHolder implements FocusDataCallback {
    private TextView contentTextView;
    private TextView typeTagTextView;
    private TextView publishDateTextView;

    public ContentViewHolder(View itemView) {
        super(itemView);

        contentTextView = itemView.findViewById(R.id.contentTv);
        typeTagTextView = itemView.findViewById(R.id.typeTagTv);
        publishDateTextView = itemView.findViewById(R.id.publishDateTv);
    }

    private TalentDetail currentItem;

    public static void bindItem(RecyclerView.ViewHolder holder, TalentDetail item) {
        ContentViewHolder h = (ContentViewHolder) holder;
        h.currentItem = item;

        h.contentTextView.setText(MessageFormatter.firstNonBlankLine(item.content));

        // zType "1" limits the text to one line. Any other value, including null, allows three
        // lines.
        if (item.zType != null && item.zType.equals("1")) {
            h.contentTextView.setMaxLines(1);
        } else {
            h.contentTextView.setMaxLines(3);
        }

        h.typeTagTextView.setText(item.zTypeDesc);

        bindStats(h, item);
    }

    private static void bindStats(ContentViewHolder h, TalentDetail item) {
        // The view count, like count and relative time are joined by full-width spaces.
        String s = "浏览 " + NumberFormatter.format(item.lls);
        s = s + "　赞 " + NumberFormatter.format(item.zs);
        s = s + "　" + MessageFormatter.formatRelativeTime(item.publishDate);
        h.publishDateTextView.setText(s);
    }

    @Override
    public void onDataReceived(TalentDetail data) {
        // Updates apply only when the gids match. A null current gid or null data is ignored, so
        // data for an item the holder no longer shows cannot overwrite it.
        if (currentItem.gid == null) return;
        if (data == null) return;
        if (currentItem.gid.equals(data.gid)) {
            currentItem.zs = data.zs;
            currentItem.lls = data.lls;
            ContentViewHolder.bindStats(this, currentItem);
        }
    }

    /**
     * Receives an item together with a callback, such as this holder, that takes the updated data.
     */
    public interface ViewItemClickListener {
        void onItemUpdated(TalentDetail item, FocusDataCallback callback);
    }
}
