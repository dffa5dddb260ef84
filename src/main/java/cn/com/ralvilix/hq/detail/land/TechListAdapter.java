/*
 * Adapts a string array to list rows and colours one selected row differently from the rest. Rows
 * are recycled through a ViewHolder kept in the view tag, and each bind resets both text and
 * colour.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;


public final class TechListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    protected final Context mContext;
    protected String[] items;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    protected int selectedPosition = -1;
    protected int normalColor;
    protected int selectedColor;

    public TechListAdapter(Context context, String[] items, int normalColor, int selectedColor) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.items = items;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    protected static final class ViewHolder {
        TextView titleText;

        public ViewHolder(View viewItem) {
            super();

            titleText = viewItem.findViewById(R.id.title);
        }
    }

    /**
     * Only stores the position. Call notifyDataSetChanged for visible rows to repaint.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null array yields an empty list instead of failing.
        return items == null ? 0 : items.length;
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // A new row is inflated only when nothing is recycled, and its holder is stored in the tag
        // for later reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.stockdetail_kline_tech_listitem, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.titleText.setText(items[position]);
        // Both branches set a colour because a recycled row may still carry the highlight from its
        // previous position.
        if (position == selectedPosition) {
            holder.titleText.setTextColor(selectedColor);
        } else {
            holder.titleText.setTextColor(normalColor);
        }
        return view;
    }
}
