/*
 * Holds a title row with one TextView. The static setName takes the holder explicitly and writes
 * the text, as ConsultantAdapter does for its first row.
 */
package cn.com.ralvilix.talent.consultant;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;

public final class NameViewHolder extends RecyclerView.ViewHolder {
    private TextView nameTextView;

    public NameViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameTv);
    }

    public static void setName(NameViewHolder h, String name) {
        h.nameTextView.setText(name);
    }
}
