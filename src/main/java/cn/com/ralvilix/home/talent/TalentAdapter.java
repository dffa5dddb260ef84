/*
 * Binds talent entries into a RecyclerView list, where each row shows an avatar, a name, a
 * relative publish time and the first non-blank line of the content. The click callback given to
 * the constructor is handed to RecyclerAdapterBase through setListener, and item lookup goes
 * through the base class's getItem. TalentViewHolder caches the row's views once and fills them
 * again in update for each position it is bound to.
 */
package cn.com.ralvilix.home.talent;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import cn.com.ralvilix.widget.image.ImageLoader;

public final class TalentAdapter extends RecyclerAdapterBase {
    public TalentAdapter(ValueCallback<TalentDetail> talentClickListener) {
        setListener(talentClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_view_item, parent, false);
        return new TalentViewHolder(view);
    }

    public final class TalentViewHolder extends RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder>.ItemHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        /**
         * Max-line limit of the content view as inflated from the layout, kept so a recycled
         * holder can drop a one-line limit set for an earlier item.
         */
        int defaultMaxLines;

        public TalentViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.head);
            nameView = (TextView) view.findViewById(R.id.name);
            timeView = (TextView) view.findViewById(R.id.time);
            contentView = (TextView) view.findViewById(R.id.content);
            defaultMaxLines = contentView.getMaxLines();
        }

        @Override
        public final void update(int pos) {
            super.update(pos);
            final TalentDetail talent = (TalentDetail) TalentAdapter.this.getItem(pos);

            // When no item exists at pos, the views keep whatever an earlier binding left in them.
            if (talent != null) {
                ImageLoader.display(avatarView, talent.photo, R.drawable.default_head);
                nameView.setText(talent.name);
                timeView.setText(MessageFormatter.formatRelativeTime(talent.publishDate));
                contentView.setText(MessageFormatter.firstNonBlankLine(talent.content));

                // Items whose zType is "1" are cut to a single content line. Every other item gets
                // the layout's default back, because holders are reused across items and would
                // otherwise keep the limit.
                if (talent.zType.equals("1")) {
                    contentView.setMaxLines(1);
                } else {
                    contentView.setMaxLines(defaultMaxLines);
                }
            }
        }
    }
}
