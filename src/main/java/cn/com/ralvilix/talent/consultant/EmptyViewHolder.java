/*
 * A view holder that only wraps its row view and binds no data of its own.
 */
package cn.com.ralvilix.talent.consultant;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
