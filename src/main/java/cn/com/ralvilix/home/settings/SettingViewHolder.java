/*
 * Base row holder for one SettingType. It sets the row title from the setting's label at
 * construction, leaves update() to subclasses for showing current values, and is clickable by
 * default. The row layout must contain a TextView with the id name.
 */
package cn.com.ralvilix.home.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.com.ralvilix.home.R;

public abstract class SettingViewHolder extends RecyclerView.ViewHolder {
    protected SettingType setting;

    public SettingViewHolder(View view, SettingType setting) {
        super(view);
        this.setting = setting;
        ((TextView) view.findViewById(R.id.name)).setText(this.setting.name);
    }

    protected final String getString(int i) {
        return this.itemView.getResources().getString(i);
    }

    public SettingType getSetting() {
        return this.setting;
    }

    /**
     * Override this to return false, and SettingAdapter attaches no click listener to the row.
     */
    public boolean isClickable() {
        return true;
    }

    public abstract void update();
}
