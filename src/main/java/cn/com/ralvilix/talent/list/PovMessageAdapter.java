/*
 * Lists new-view notices from a PovManager cursor, turning each row into a NoticeDetail with
 * PovTable.fromCursor and keeping it in the cursor's cache, so a row is read from the cursor only
 * on its first bind. A tap builds a TalentDetail from the notice and opens the Detail page with
 * it. Rows reuse MessageAdapter.Holder.
 */
package cn.com.ralvilix.talent.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.message.NoticeDetail;
import cn.com.ralvilix.message.PovManager;
import cn.com.ralvilix.settings.PovTable;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentFunction;
import cn.com.ralvilix.talent.TalentNavigator;
import cn.com.ralvilix.talent.focus.TalentDetail;

/**
 * Rows of the new-view messages; a tap opens the view.
 */
final class PovMessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private final TalentNavigator navigator;
    private PovManager.PovCursor cursor;

    PovMessageAdapter(TalentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * The cursor must be a PovManager.PovCursor or the cast fails; because the cache belongs to
     * the cursor, swapping also leaves earlier cached notices behind.
     */
    final void swapCursor(Cursor cursor) {
        this.cursor = (PovManager.PovCursor) cursor;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final MessageAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elicons_message_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(MessageAdapter.Holder holder, int position) {
        // The cache is keyed by adapter position; on a miss the cursor is moved to that row,
        // converted, and the result stored for later binds.
        NoticeDetail pov = cursor.cache.get(position);
        if (pov == null) {
            cursor.moveToPosition(position);
            pov = PovTable.fromCursor(cursor);
            cursor.cache.put(position, pov);
        }
        final NoticeDetail item = pov;
        holder.titleTv.setText(item.consName + "  " + item.date);
        holder.contentTv.setText(item.content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only gid, uid, name and publishDate are filled; the Detail page receives the
                // rest of TalentDetail at its defaults under the "Pov" key.
                TalentDetail detail = new TalentDetail();
                detail.gid = item.povId;
                detail.uid = item.consId;
                detail.name = item.consName;
                detail.publishDate = item.date;
                Bundle args = new Bundle();
                args.putParcelable("Pov", detail);
                navigator.navigateTo(TalentFunction.Detail, args);
            }
        });
    }
}
