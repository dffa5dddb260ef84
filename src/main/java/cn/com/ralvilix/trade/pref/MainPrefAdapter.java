/*
 * Feeds a RecyclerView from one mixed list in which String entries are section titles and SecuItem
 * entries are holder rows. getItemViewType picks the row kind from the entry's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. A tap on a bound
 * holder row passes its SecuItem to the OnHolderClickListener given to the constructor.
 */
package cn.com.ralvilix.trade.pref;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import cn.com.ralvilix.trade.R;

public final class MainPrefAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TITLE = 0;
    private static final int VIEW_ITEM = 1;

    public interface OnHolderClickListener{
        void onHolderClick(SecuItem holder);
    }

    /**
     * Keeps the SecuItem last bound to it, so a tap reports the item currently shown.
     */
    private static final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView idView;
        TextView setView;
        private OnHolderClickListener clickListener;
        SecuItem holder;

        private ItemHolder(View v, OnHolderClickListener onClickListener){
            super(v);
            this.clickListener = onClickListener;
            this.idView = (TextView)v.findViewById(R.id.holderId);
            this.setView = (TextView)v.findViewById(R.id.set);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Before the first bind, holder is null and the tap is ignored.
            if (this.holder!=null)
                this.clickListener.onHolderClick(this.holder);
        }
    }

    /**
     * Raw list filled by code in this package; Strings and SecuItems may appear in any order. The
     * adapter does not call notifyDataSetChanged when the list changes.
     */
    List items = new ArrayList();
    private OnHolderClickListener clickListener;

    public MainPrefAdapter(OnHolderClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a String is treated as a holder row.
        return items.get(position) instanceof String ? VIEW_TITLE : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pref_main_holder_item, parent, false);
            holder = new ItemHolder(view, clickListener);
        }else if (viewType == VIEW_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pref_main_holder_title, parent, false);
            holder = new TitleHolder(view);
        }
        // getItemViewType returns only the two types handled above, so a holder is built for each
        // type it reports.
        return holder;
    }

    private static final class TitleHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        private TitleHolder(View view){
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int i) {
        Object item = this.items.get(i);
        if (item instanceof SecuItem){
            ItemHolder holder = (ItemHolder) baseHolder;
            SecuItem secuItem = (SecuItem)item;
            // Stored so that the click handler reports this item.
            holder.holder = secuItem;
            // secuId is shown masked by TextFormatter.maskString.
            holder.idView.setText(TextFormatter.maskString(secuItem.secuId));
            // The item whose isSeqZero() is true gets its label in the tertiary text color. Every
            // other item gets the other label in the link text color.
            if (secuItem.isSeqZero()) {
                int color = ResUtil.getAttrColor(holder.setView.getContext(), R.attr.global_text_color_tertiary);
                holder.setView.setText("当前主股东");
                holder.setView.setTextColor(color);
            } else {
                int color = ResUtil.getAttrColor(holder.setView.getContext(), R.attr.global_text_color_link);
                holder.setView.setText("设置");
                holder.setView.setTextColor(color);
            }
        } else if (item instanceof String){
            TitleHolder holder = (TitleHolder)baseHolder;
            String tx = (String) item;
            holder.titleView.setText(tx);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
