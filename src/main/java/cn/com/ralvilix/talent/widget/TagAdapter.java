/*
 * Binds an array of tag strings to a RecyclerView, one text view per tag, all with the same text
 * color and background. The tags and listener fields are set directly by the owning view, which
 * must call a notify method before the list updates.
 */
package cn.com.ralvilix.talent.widget;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class TagAdapter extends RecyclerView.Adapter {
    String[] tags;           // tag字符
    /**
     * Read during binding, so rows already bound keep their old click handler until they are bound
     * again.
     */
    TagClickListener listener;

    private int textColor;
    private Drawable background;

    public TagAdapter(int textColor, Drawable background) {
        this.textColor = textColor;
        this.background = background;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View theView = LayoutInflater.from(parent.getContext()).inflate(R
                .layout.tag_item, parent, false);
        return new TagViewHolder(theView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        tagViewHolder.textView.setText(tags[position]);
        tagViewHolder.textView.setTextColor(textColor);
        if (background != null) {
            // Each tag view gets its own Drawable created from the shared constant state.
            Drawable.ConstantState state = background.getConstantState();
            // Falls back to the shared instance when the drawable has no constant state.
            tagViewHolder.textView.setBackgroundDrawable(state != null ? state.newDrawable() : background);
        }

        if (listener != null) {
            tagViewHolder.textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    // The position captured at bind time is looked up in tags when the tag is
                    // clicked.
                    listener.onTagClick(tags[position]);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // A null array shows no rows.
        return tags == null ? 0 : tags.length;
    }


    public final class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * tag点击监听
     */
    public interface TagClickListener{
        void onTagClick(String tag);
    }

}
