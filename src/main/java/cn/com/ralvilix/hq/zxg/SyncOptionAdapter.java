/*
 * Supplies the three fixed sync options of the sync dialog as list rows, each with a title and a
 * check box. Only the row at selectedPosition is shown checked. Changing the choice by tapping a
 * check box or a row (handled by the host) updates selectedPosition and notifies
 * OnSyncModeListener with the new position, which the host maps to a sync mode.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;


/**
 * 自选股同步方式选择框的Adapter
 */
public final class SyncOptionAdapter extends BaseAdapter  {
    /**
     * Created once from the host's context and reused for every row inflation.
     */
    protected final LayoutInflater inflater;

    /**
     * 当前选择的哪个选项
     */
    int selectedPosition = 0;

    /**
     * 选中状态改变的监听器
     */
    private OnSyncModeListener listener;

    /**
     * 构造Adapter
     * @param context Context context
     * @param listener OnSyncModeListener listener
     */
    public SyncOptionAdapter(final Context context, final OnSyncModeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * 
     * @return int
     * @see BaseAdapter#getCount()
     */
    @Override
    public final int getCount() {
        // Always exactly three rows, matching positions 0–2 handled in getView and in the host's
        // onModeChanged.
        return 3;
    }

    /**
     * 
     * @param position int
     * @return Object
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public final Object getItem(final int position) {
        // Rows have no data object; the position alone selects the title.
        return null;
    }

    /**
     * 
     * @param position int
     * @return long
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public final long getItemId(final int position) {
        return position;
    }

    /**
     * 
     * @param position int
     * @param view View
     * @param parent ViewGroup
     * @return View
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.optional_sync_item, parent, false);
            holder = new ViewHolder(view);
            if (position == selectedPosition) {
                // The check state is set again at the end for every call, which also covers
                // recycled views.
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The click listener is attached only when a row view is first inflated, together with
            // its holder.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        // The listener is told first so the host updates its titles, then the
                        // redraw moves the check mark to this row.
                        listener.onModeChanged(position);
                        notifyDataSetChanged();
                    } else {
                        ((CheckBox) view).setChecked(true);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Titles are picked by position each time because a recycled view may have shown a
        // different option.
        switch (position) {
            case 0:
                holder.titleView.setText(view.getResources().getString(R.string.sync_local_and_net));
                break;
            case 1:
                holder.titleView.setText(view.getResources().getString(R.string.sync_local));
                break;
            case 2:
                holder.titleView.setText(view.getResources().getString(R.string.sync_net));
                break;
            default:
                break;
        }

        // Runs on every bind so exactly one row, the one at selectedPosition, shows as checked
        // after notifyDataSetChanged.
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return view;
    }

    /**
     * 选项Item的ViewHolder
     */
    protected final static class ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;

        /**
         * 初始化ViewHolder
         * @param v View
         */
        public ViewHolder(final View v) {
            // Looks up both views once per inflated row so later binds skip findViewById.
            this.titleView = (TextView) v.findViewById(R.id.text);
            this.checkBox = (CheckBox) v.findViewById(R.id.select);
        }
    }

    /**
     * 选项改变时触发的监听器
     */
    public interface OnSyncModeListener {
        /**
         * 处理选项改变事件
         * @param newMode int
         */
        void onModeChanged(final int newMode);
    }
}
