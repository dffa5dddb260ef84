/*
 * Binds an array of SettingType values to RecyclerView rows and creates one holder per setting:
 * LIMIT_LOT gets a RefreshRateHolder with its own layout, and every other setting gets a
 * SettingValueViewHolder. Clickable holders report their setting to the SelectionListener.
 * settingItems must be assigned before the list lays out; SettingsFragment assigns it and then
 * calls notifyDataSetChanged.
 */
package cn.com.ralvilix.home.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import cn.com.ralvilix.home.R;

public final class SettingAdapter extends RecyclerView.Adapter {
    SelectionListener listener;
    SettingType[] settingItems;

    public SettingAdapter(SelectionListener settingSelectedListener) {
        this.listener = settingSelectedListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((SettingViewHolder) viewHolder).update();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final SettingViewHolder settingValueViewHolder;
        switch (this.settingItems[i]) {
            case LIMIT_LOT:
                settingValueViewHolder = new RefreshRateHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_limit_lot, viewGroup, false), this.settingItems[i]);
                break;
            default:
                settingValueViewHolder = new SettingValueViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_item, viewGroup, false), this.settingItems[i]);
                break;
        }
        // Holders whose isClickable returns false get no listener.
        if (settingValueViewHolder.isClickable()) {
            settingValueViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SettingAdapter.this.listener.onSelected(settingValueViewHolder.getSetting());
                }
            });
        }
        return settingValueViewHolder;
    }

    @Override
    public final int getItemCount() {
        // A null array is treated as an empty list.
        return this.settingItems == null ? 0 : this.settingItems.length;
    }

    // Every row gets its own view type so each is created for its own setting
    @Override
    public final int getItemViewType(int i) {
        return i;
    }
}
