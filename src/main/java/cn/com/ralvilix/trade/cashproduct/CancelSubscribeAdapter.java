/*
 * Backs a ListView of cancellable subscription orders, where each order is an EnumMap from
 * FieldKey to value. The owning fragment assigns the orders list directly and then calls
 * notifyDataSetChanged. getView reuses row views through a tagged ViewHolder, which fills six text
 * fields and remembers the row position. A tap on a row's cancel view is debounced and passed to
 * the OnCancelClickListener given at construction, along with that row's order and position.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.EnumMap;
import java.util.List;

public final class CancelSubscribeAdapter extends BaseAdapter{
	/**
	 * Package-private so the fragment can swap in query results directly; null means there are no
	 * rows.
	 */
	List<EnumMap<FieldKey, Object>> orders;
	private OnCancelClickListener listener;

	private final class ViewHolder{
		View itemView;
		TextView nameText;
		TextView codeText;
		TextView numberText;
		TextView moneyText;
		TextView subtimeText;
		TextView timeText;
		/**
		 * Set in getView on each bind, so the cancel click reports the row currently shown, not
		 * the row this recycled view was first created for.
		 */
		int position;

		public ViewHolder(View itemView){
			this.itemView = itemView;

			nameText = (TextView) itemView.findViewById(R.id.name);
			codeText = (TextView) itemView.findViewById(R.id.code);
			numberText = (TextView) itemView.findViewById(R.id.number);
			moneyText = (TextView) itemView.findViewById(R.id.money);
			subtimeText = (TextView) itemView.findViewById(R.id.subtime);
			timeText = (TextView) itemView.findViewById(R.id.time);

			View cancelView = itemView.findViewById(R.id.cancel);
			// Attached once per inflated view; it reads position and orders at click time rather
			// than at creation.
			cancelView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public final void dispatchClick(View v) {
					listener.onCancelClick(orders.get(position), position);
				}
			});
		}

		/**
		 * Shows the value's toString for key, or clears the text when the map or the value is
		 * null, so a reused row never keeps text from an earlier order.
		 */
		static void bindText(EnumMap<FieldKey, Object> data, FieldKey key, TextView textView){
			if (data == null)
			{
				textView.setText(null);
				return;
			}

			Object value = data.get(key);
			if (value == null)
			{
				textView.setText(null);
			}
			else
			{
				textView.setText(value.toString());
			}
		}
	}

	public interface OnCancelClickListener{
		//点击撤销
		void onCancelClick(EnumMap<FieldKey, Object> data, int position);
	}

	public CancelSubscribeAdapter(OnCancelClickListener listener){
		this.listener = listener;
	}

	/**
	 * Returns null when no list is set or the position is at or past the end, e.g. position 3 with
	 * 3 orders.
	 */
	private EnumMap<FieldKey, Object> getOrder(int position){
		if (orders == null || position >= orders.size()){
			return null;
		}
		return orders.get(position);
	}

	@Override
	public final int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public final Object getItem(int position) {
		return getOrder(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are simply positions, so they shift when an order is removed from the list.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and tags a new holder only when there is no recycled view; otherwise it reuses
		// the holder stored in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancel_subscribe_item, parent, false);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EnumMap<FieldKey, Object> order = getOrder(position);
		// When no order exists at this position, the row keeps whatever the recycled view last
		// showed.
		if (order != null) {
			viewHolder.position = position;

			ViewHolder.bindText(order, FieldKey.OF_NAME, viewHolder.nameText);
			ViewHolder.bindText(order, FieldKey.OF_CODE, viewHolder.codeText);
			ViewHolder.bindText(order, FieldKey.OF_SNO, viewHolder.numberText);
			ViewHolder.bindText(order, FieldKey.CPTLAMT, viewHolder.moneyText);
			ViewHolder.bindText(order, FieldKey.OCCURDATE, viewHolder.subtimeText);
			ViewHolder.bindText(order, FieldKey.RESERVEDATE, viewHolder.timeText);
		}

		return convertView;
	}
}
