/*
 * Binds a list of RecordInfo shareholder accounts to RecyclerView rows. Each row shows the masked
 * account number and a status text, and a tap hands the row's record to the OnItemClickListener
 * given to the constructor. Rows are read from the package-visible items list, which a null value
 * turns into an empty list.
 */
package cn.com.ralvilix.trade.cybzq.information;

import cn.com.ralvilix.trade.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

/**
 * 创业板信息核查列表adapter，主股东账户附加标注
 */
public final class ShareholderAdapter extends RecyclerView.Adapter {
    OnItemClickListener listener;
    /**
     * getItemCount reports 0 while this is null, so RecyclerView does not ask getItem for a row
     * until a list is set.
     */
    ArrayList<RecordInfo> items;

    public ShareholderAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ShareholderViewHolder shareholderHolder = (ShareholderViewHolder) holder;
        final RecordInfo item = getItem(position);
        if (item != null) {
            // A unit of "0" marks the main shareholder account and appends the label after the
            // masked number, while any other unit, including null, shows only the masked number.
            if (item.unit != null && item.unit.equals("0"))
                shareholderHolder.secuidTv.setText(TextFormatter.maskString(item.secuid) + " (" + "主股东)");
            else
                shareholderHolder.secuidTv.setText(TextFormatter.maskString(item.secuid));
            // The status column is filled from the record's price field.
            shareholderHolder.statusTv.setText(item.price);


            // Views are recycled, so each bind replaces the row's click listener, and the record
            // is looked up again by the bound position when the tap arrives.
            shareholderHolder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View view) {
                    if (listener != null) {
                            listener.onItemClick(getItem(position));
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.cybzq_information_check_item, parent, false);
        return new ShareholderViewHolder(v);
    }

    final RecordInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(RecordInfo item);
    }

    public static final class ShareholderViewHolder extends RecyclerView.ViewHolder {
        TextView secuidTv;
        TextView statusTv;

        public ShareholderViewHolder(View itemView) {
            super(itemView);
            secuidTv = (TextView) itemView.findViewById(R.id.secuid);
            statusTv = (TextView) itemView.findViewById(R.id.status);
        }
    }
}
