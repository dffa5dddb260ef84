/*
 * Binds TalentDetail items to recycled list rows showing avatar, name, relative publish time,
 * first content line, two counts and a type tag. The ValueCallback is handed to the base adapter
 * through setListener. Each ViewHolder looks its views up once and refills them from getItem on
 * every update.
 */
package cn.com.ralvilix.talent;

import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import cn.com.ralvilix.widget.image.ImageLoader;

public final class TalentListAdapter extends RecyclerAdapterBase {

    public TalentListAdapter(ValueCallback<TalentDetail> listener) {
        setListener(listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.elicons_main_pov_list_item, parent, false);
        return new ViewHolder(root);
    }

    public final class ViewHolder extends RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder>.ItemHolder {

        ImageView avatarIv;
        TextView  nameTv;
        TextView  timeTv;
        TextView  contentTv;
        TextView  watchTv;
        TextView  assistTv;
        TextView  tagTv;
        int       layoutMaxLines;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarIv = (ImageView) itemView.findViewById(R.id.head);
            nameTv = (TextView) itemView.findViewById(R.id.name);
            timeTv = (TextView) itemView.findViewById(R.id.time);
            contentTv = (TextView) itemView.findViewById(R.id.content);
            // Read from the layout before any update changes it, so rows whose zType is not "1"
            // can restore the original limit on a holder recycled from a one-line row.
            layoutMaxLines = TextViewCompat.getMaxLines(contentTv);
            watchTv = (TextView) itemView.findViewById(R.id.watch);
            assistTv = (TextView) itemView.findViewById(R.id.assist);
            tagTv = (TextView) itemView.findViewById(R.id.tag);
        }

        @Override
        public final void update(int position) {
            super.update(position);
            TalentDetail item = (TalentDetail) TalentListAdapter.this.getItem(position);
            // When getItem returns null the views are left as they were, so a recycled holder
            // keeps the previous row's contents.
            if (item != null) {
                ImageLoader.display(avatarIv, item.photo, R.drawable.default_head);
                nameTv.setText(item.name);
                timeTv.setText(MessageFormatter.formatRelativeTime(item.publishDate));
                contentTv.setText(MessageFormatter.firstNonBlankLine(item.content));
                // zType must not be null here, since equals is called on it.
                if (item.zType.equals("1")) {
                    contentTv.setMaxLines(1);
                } else {
                    contentTv.setMaxLines(layoutMaxLines);
                }
                watchTv.setText("浏览 " + NumberFormatter.format(item.lls));
                assistTv.setText("赞 " + NumberFormatter.format(item.zs));
                tagTv.setText(item.zTypeDesc);
            }
        }
    }
}
