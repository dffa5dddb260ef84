/*
 * Backs a ListView with a list of strings, inflating one row layout per item and recycling rows
 * through a ViewHolder kept in each view's tag. Tapping a row's text passes that row's current
 * string to the ItemClickListener given at construction.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

/** 数据适配器 */
public final class RepayPriorAdapter extends BaseAdapter {
    /** 数据 */
    private ArrayList<String> items;
    /** 点击监听 */
    private ItemClickListener listener;

    /**
     * 构造适配器
     *
     * @param listener 点击监听
     * @param items    数据
     */
    public RepayPriorAdapter(final ItemClickListener listener, final ArrayList<String> items) {
        this.listener = listener;
        // The list is kept by reference, not copied, so the caller's later changes appear after
        // notifyDataSetChanged; getCount calls size() on it, so it must not be null.
        this.items = items;
    }

    /**
     * 获取item
     *
     * @param position 条目定位
     */
    public final String getStringAt(final int position) {
        return items.get(position);
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getStringAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row position also serves as its id.
        return position;
    }

    @Override
    public final View getView(final int position, final View itemView, final ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // A null itemView means there is no recycled row, so a new row is inflated with
        // attachToRoot false, leaving the ListView to add it, and its holder is stored in the tag
        // for reuse.
        if (itemView == null) {
            final Context context = parent.getContext();
            view = LayoutInflater.from(context).inflate(R.layout.rzrq_repayprior_dialogfragment_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = itemView;
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(getStringAt(position));
        // A fresh listener is set on every bind, replacing the one from the row's previous
        // position, so a recycled row reports the string for the position it now shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(getStringAt(position));
                }
            }
        });
        return view;
    }


    /**
     * Caches the TextView with id number, so recycled rows skip the findViewById lookup.
     */
    public static final class ViewHolder {
        TextView textView;

        public ViewHolder(final View view) {
            textView = (TextView) view.findViewById(R.id.number);
        }
    }

    public interface ItemClickListener {
        void onItemClick(String content);
    }
}
