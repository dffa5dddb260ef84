/*
 * Adapter that shows each contract Notice as one row holding its title. ContractFragment supplies
 * the items and receives row clicks through the base adapter's listener.
 */
package cn.com.ralvilix.talent.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public final class ContractListAdapter extends RecyclerAdapterBase<Notice, RecyclerAdapterBase.ItemHolder> {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pan = LayoutInflater.from(parent.getContext()).inflate(R.layout.elicons_contract_item, parent, false);
        return new ContractViewHolder(pan);
    }

    public final class ContractViewHolder extends ItemHolder {
        TextView titleView;

        public ContractViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public final void update(int pos) {
            super.update(pos);
            // Rows are reused, so the title is set again from the item at the given position on
            // every bind.
            Notice item = getItem(pos);
            titleView.setText(item.title);
        }
    }
}
