/*
 * RecyclerView adapter for the string choices of a pick list popup. Each row shows its item text
 * in the selected colour when its position equals selectedIndex, and in the normal colour
 * otherwise. Every row except the last shows a divider. A row click, debounced at 500 ms, reports
 * the row position to the OnItemSelectListener. setSelectedIndex moves the highlight by rebinding
 * every row.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public final class PickListAdapter extends RecyclerView.Adapter {
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dividerText;

        public ViewHolder(View view) {
            super(view);
            this.titleText = (TextView)view.findViewById(R.id.titleTv);
            this.dividerText = (TextView)view.findViewById(R.id.dividerTv);
        }
    }

    protected final LayoutInflater inflater;
    protected String[] items;
    protected int normalColor;
    protected int selectedColor;
    protected PickListPopup.OnItemSelectListener listener;
    protected final Context mContext;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    protected int selectedIndex = -1;

    public PickListAdapter(Context context, String[] items, int normalColor, int selectedColor, int selectedIndex, PickListPopup.OnItemSelectListener listener) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
        this.items = items;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PickListAdapter.ViewHolder viewHolder = (PickListAdapter.ViewHolder)holder;
        viewHolder.titleText.setText(this.items[position]);
        if (position == this.selectedIndex) {
            viewHolder.titleText.setTextColor(this.selectedColor);
        } else {
            viewHolder.titleText.setTextColor(this.normalColor);
        }

        // Only the last row hides its divider; a single-item list therefore shows none.
        if (position == this.getItemCount() - 1) {
            viewHolder.dividerText.setVisibility(View.GONE);
        } else {
            viewHolder.dividerText.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind and captures this bind's position, so a reused
        // row reports the position it was last bound to.
        viewHolder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                if (PickListAdapter.this.listener != null) {
                    PickListAdapter.this.listener.onItemSelected(position);
                }

            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed so layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picklist_item, parent, false);
        return new PickListAdapter.ViewHolder(view);
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null array counts as an empty list.
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }
}
