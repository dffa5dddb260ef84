/*
 * RecyclerView adapter listing TalentDetail rows, with an optional title row at position 0 that
 * shows a count. fill sets the items and the count text and turns the title on, after which
 * getItem shifts positions down by one. A row click passes the item and its holder to the item
 * click listener, and a title click reports the first item's uid to ListListener.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class ConsultantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public interface ListListener {
		public void onFocusClick(String consultUid);
	}

	ArrayList<TalentDetail> items;
	/**
	 * Starts false and is set true only by fill, so no title row is shown before fill.
	 */
	boolean hasTitle;
	String countText;

	ListListener listener;
	ContentViewHolder.ViewItemClickListener itemClickListener;

	public ConsultantListAdapter(ListListener listener, ContentViewHolder.ViewItemClickListener itemClickListener) {
		this.listener = listener;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		final Context context = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		switch (viewType) {
		case 0: {
			final View itemView = inflater.inflate(R.layout.consultant_view_listtitle, parent, false);
			holder = new TitleViewHolder(itemView);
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
		if (holder instanceof TitleViewHolder) {
			TitleViewHolder thv = (TitleViewHolder) holder;
			thv.countView.setText(NumberFormatter.format(countText) + "人");
			thv.itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void dispatchClick(View v) {
					if (listener != null) {
						// With the title present, getItem(1) reads items.get(0), so the title
						// click reports the first item's uid.
						TalentDetail item = getItem(1);
						listener.onFocusClick(item.uid);
					}
				}
			});
		} else if (holder instanceof ContentViewHolder) {
			final TalentDetail item = getItem(i);
			ContentViewHolder.bindItem(holder, item);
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

	@Override
	public int getItemViewType(int i) {
		int type = 0;
		// Position 0 is the title only while hasTitle is true; every other position uses content
		// type 2, the other type that onCreateViewHolder builds.
		if (hasTitle && i == 0) {
			type = 0;
		} else {
			type = 2;
		}
		return type;
	}

	@Override
	public int getItemCount() {
		int count = 0;
		// A null or empty list gives zero rows, which hides the title too. For example, 3 items
		// with a title give 4 rows.
		if (items != null && items.size() != 0) {
			count = items.size() + (hasTitle ? 1 : 0);
		}
		return count;
	}

	/**
	 * Shows the views under a title row with the follower count of the adviser's views.
	 */
	public final void fill(ArrayList<TalentDetail> items, String countText) {
		this.items = items;
		this.countText = countText;
		this.hasTitle = true;
		notifyDataSetChanged();
	}

	final TalentDetail getItem(int i) {
		// Subtracts one for the title row: with hasTitle, position 3 reads items.get(2), and
		// without it, position 3 reads items.get(3).
		return items.get(i - (hasTitle ? 1 : 0));
	}

	public static final class TitleViewHolder extends RecyclerView.ViewHolder {

		private TextView countView;

		public TitleViewHolder(final View itemView) {
			super(itemView);
			countView = (TextView) itemView.findViewById(R.id.focusCountTv);
		}
	}
}
