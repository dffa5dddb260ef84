/*
 * RecyclerView adapter whose position 0 is always a follow header and whose later positions show
 * TalentDetail rows. fill stores the items, the owner uid and a check key. Each bind of the header
 * passes it the owner uid and that key and attaches the FundCallback for its clicks. A row click
 * passes the item and its holder to the item click listener.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.widget.ConsultViewFocusView;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class FocusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private FundCallback focusClickListener;
	ContentViewHolder.ViewItemClickListener itemClickListener;

	ArrayList<TalentDetail> items;
	String focusText;
	String ownerUid;

	public FocusAdapter(ContentViewHolder.ViewItemClickListener itemClickListener, FundCallback focusClickListener) {
		this.itemClickListener = itemClickListener;
		this.focusClickListener = focusClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		final Context context = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
		case 0: {
			final View itemView = inflater.inflate(R.layout.consultant_view_focus, parent, false);
			holder = new FocusViewHolder(itemView);
			break;
		}
		case 2: {
			final View itemView = inflater.inflate(R.layout.consultant_view_listitem, parent, false);
			holder = new ContentViewHolder(itemView);
			break;
		}
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
		if (holder instanceof FocusViewHolder) {
			String focusText = this.focusText;
			FocusViewHolder fvh = (FocusViewHolder) holder;
			fvh.focusView.bind(ownerUid, focusText);
			fvh.focusView.setFocusViewClickListener(focusClickListener);
		} else if (holder instanceof ContentViewHolder) {
			// Rows are offset by the header, so position 1 shows items.get(0).
			final TalentDetail item = items.get(i - 1);
			ContentViewHolder.bindItem(holder, item);
			// A new listener is set on every bind, so a recycled holder reports the item it shows
			// now, not one it showed before.
			holder.itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void dispatchClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemUpdated(item, (ContentViewHolder) holder);
					}
				}
			});
		}
	}

	/**
	 * Shows one adviser's views under the follow header; checkKey is the signed account that
	 * the follow state is checked for.
	 */
	public final void fill(ArrayList<TalentDetail> items, String ownerUid, String checkKey) {
		this.items = items;
		this.ownerUid = ownerUid;
		this.focusText = checkKey;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int i) {
		int type = 0;
		// Only position 0 uses header type 0; all other positions use type 2, matching the two
		// cases in onCreateViewHolder.
		if (i == 0) {
			type = 0;
		} else {
			type = 2;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		// Once the list is non-null the header always counts, so an empty list still shows one
		// row; before fill the list is null and no rows show.
		return items == null ? 0 : items.size() + 1;
	}

	public static final class FocusViewHolder extends RecyclerView.ViewHolder {

		private ConsultViewFocusView focusView;

		public FocusViewHolder(final View itemView) {
			super(itemView);
			focusView = (ConsultViewFocusView) itemView.findViewById(R.id.focusView);
		}
	}
}
