/*
 * Binds a settings row with a seek bar to the value read and written through AppConfig's
 * HqLargeHandLimit accessors, and the row itself is not clickable. Dragging shows the value
 * rounded down to a multiple of 100, and only the committed value is stored.
 */
package cn.com.ralvilix.home.settings;

import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.widget.CommonSeekBar;

public class RefreshRateHolder extends SettingViewHolder implements
        CommonSeekBar.ProgressListener {
    private TextView valueText;
    private CommonSeekBar seekBar;

    public RefreshRateHolder(final View itemView, final SettingType settingType) {
        super(itemView, settingType);
        valueText = itemView.findViewById(R.id.value);
        seekBar = itemView.findViewById(R.id.seek);
        seekBar.setMinMaxVisible(false);
        seekBar.setOnProgressChangedListener(this);
        // The range is 500 to 10000, and the seek bar's own min and max labels are hidden.
        seekBar.setMax(10000);
        seekBar.setMin(500);
    }

    @Override
    public final void onProgress(final int progress) {
        // round down to a multiple of 100
        final int newRate = progress/100*100;
        valueText.setText(String.valueOf(newRate));
    }

    @Override
    public final void onProgressCommitted(final int progress) {
        // Uses the same rounding as the label, so 1234 becomes 1200 and the stored value matches
        // what was shown.
        final int newRate = progress/100*100;
        AppConfig.setHqLargeHandLimit(newRate);
    }

    @Override
    public final boolean isClickable() {
        return false;
    }

    @Override
    public final void update() {
        seekBar.setCurrent(AppConfig.getHqLargeHandLimit());
        // Shows the stored value as it is, without rounding.
        valueText.setText(String.valueOf(AppConfig.getHqLargeHandLimit()));
    }
}
