/*
 * Binds watchlist rows into list items through the two-column base adapter, using a watchlist item
 * layout that adds a badges view. Each row is read by position from the paged quote list. A row
 * with data is bound and gets badges for its code and market. A missing row is purged, which also
 * hides the badges.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.watchlist.PagedQuoteList;
import cn.com.ralvilix.hq.list.TwoColumnListAdapter;
import cn.com.ralvilix.hq.widget.StockBadgesView;

import java.util.EnumMap;

public final class OptionalListAdapter extends TwoColumnListAdapter {

	public OptionalListAdapter(final Context context, final PagedQuoteList _data, final StockField[] _columns) {
		super(context, _data, _columns);
		// Set after the super call so that getView inflates the watchlist item layout.
		this.layoutRes = R.layout.optional_list_item;
	}

	@Override
	protected void bindRow(final ItemHolder _holder, final EnumMap<StockField, Object> _row) {
		super.bindRow(_holder, _row);

		String code = (String) _row.get(StockField.CODE);
		Object exchId = _row.get(StockField.EXCHID);
		if (code != null && exchId != null) {
			// EXCHID may be an Integer or a value whose text is an integer, e.g. the string "1"
			// gives market 1; non-numeric text throws NumberFormatException.
			int marketId = (exchId instanceof Integer) ? (Integer) exchId : Integer.parseInt(exchId.toString());

			final ViewHolder valueHolder = (ViewHolder) _holder;
			valueHolder.badges.updateBadges(code, marketId);
			valueHolder.badges.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected ItemHolder createHolder(View _item) {
		return new ViewHolder(_item);
	}

	@Override
	public int getCount() {
		// The count comes from the data source, so positions outside the loaded page can have no
		// row.
		return data.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder row;
		// A new item gets a holder stored in its tag; a recycled item reuses the holder from its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
			row = createHolder(convertView);
			convertView.setTag(row);
		} else {
			row = (ItemHolder) convertView.getTag();
		}
		EnumMap<StockField, Object> rowValues = getRow(position);
		if (rowValues != null) {
			bindRow(row, rowValues);
		} else {
			// With no row data, purge clears the item and hides the badges so a recycled item
			// shows no old values.
			row.purge();
		}

		return convertView;
	}

	protected static final class ViewHolder extends TwoColumnListAdapter.ItemHolder {
		public final StockBadgesView badges;

		public ViewHolder(final View _item) {
			super(_item);
			badges = (StockBadgesView) _item.findViewById(R.id.stockBadges);
		}

		@Override
		public void purge() {
			super.purge();
			badges.setVisibility(View.GONE);
		}
	}
}
