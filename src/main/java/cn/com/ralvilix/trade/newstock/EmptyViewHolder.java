package cn.com.ralvilix.trade.newstock;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder that binds no child views.
 */
public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keeps only the item view passed to the base holder.
     */
    public EmptyViewHolder(View view) {
        super(view);
    }
}
