/*
 * Binds one row of period controls to one slot of the shared indicator config from AppConfig: a
 * seek bar limited to 1–200, a number field with the same limits, and an on/off toggle.
 * update(position) picks the slot, attaches the toggle listener and loads the stored values; until
 * then toggle changes are not heard and position is 0. Dragging the seek bar copies the value into
 * the field and turns the toggle on. Committing a drag, typing a number or flipping the toggle
 * builds a changed copy of the array, hands it to the config and saves, but only when the new
 * value differs from the stored one.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.widget.CommonSeekBar;
import cn.com.ralvilix.widget.NumberEditText;
import com.ralvilix.softkeyboard.KeyboardAttacher;

/**
 * One period row: a seek bar, number field and toggle bound to slot position of config.periods and
 * config.periodFlags. Those arrays are replaced through setPeriods/setEnabled, never edited in place.
 */
public final class KLineSettingItem implements CompoundButton.OnCheckedChangeListener, CommonSeekBar.ProgressListener, NumberEditText.OnNumberChangeListener {
    public View rootView;
    public NumberEditText valueEdit;
    ToggleButton toggle;
    CommonSeekBar seekBar;
    /**
     * Index into config.periods and config.periodFlags for every read and write in this row.
     */
    int position;

    public KLineSettingItem(View view, Activity activity, KeyboardAttacher keyboardAttacher) {
        bindViews(view);
        valueEdit.bindActivityKeyboard(activity, keyboardAttacher);
    }

    /**
     * Same binding as the Activity constructor, but the field's soft keyboard is attached through
     * a support DialogFragment, as the landscape dialog does.
     */
    public KLineSettingItem(View view, DialogFragment fragment, KeyboardAttacher keyboardAttacher) {
        bindViews(view);
        valueEdit.bindSupportKeyboard(fragment, keyboardAttacher);
    }

    private void bindViews(View view) {
        this.rootView = view;
        this.toggle = (ToggleButton) view.findViewById(R.id.button);
        this.seekBar = (CommonSeekBar) view.findViewById(R.id.seek);
        this.seekBar.setOnProgressChangedListener(this);
        // The seek bar and the field share the 1–200 range, so a value from one is always in range
        // for the other.
        this.seekBar.setMax(200);
        this.seekBar.setMin(1);
        this.valueEdit = (NumberEditText) view.findViewById(R.id.value);
        this.valueEdit.setMin(1);
        this.valueEdit.setMax(200);
        this.valueEdit.setOnNumberChangeListener(this);
        this.valueEdit.clearFocus();
    }

    @Override
    public final void onProgress(int progress) {
        // bindViews registers the seek bar listener before it assigns valueEdit, so this check
        // covers a callback that arrives in between.
        if (this.valueEdit != null) {
            this.valueEdit.setText(String.valueOf(progress));
            // Moving the slider enables the period. Once update has attached the listener, this
            // goes through onCheckedChanged, which saves the flag only if it was off.
            this.toggle.setChecked(true);
        }
    }

    @Override
    public final void onProgressCommitted(int progress) {
        IndicatorConfig config = AppConfig.getConfig();
        // The equality check skips the copy and the save when a drag ends on the stored value. For
        // example, releasing at 30 in slot 1 that holds 20 saves periods with index 1 set to 30.
        if (config.periods[this.position] != progress) {
            int[] newPeriods = new int[config.periods.length];
            System.arraycopy(config.periods, 0, newPeriods, 0, config.periods.length);
            newPeriods[this.position] = progress;
            config.setPeriods(newPeriods);
            AppConfig.save();
        }
    }

    @Override
    public final void onNumberChanged(int value) {
        IndicatorConfig config = AppConfig.getConfig();
        // For example, typing 20 into slot 2 that holds 10 moves the bar to 20 and saves periods
        // with index 2 set to 20. Retyping the stored value changes nothing.
        if (config.periods[this.position] != value) {
            this.seekBar.setCurrent(value);
            int[] newPeriods = new int[config.periods.length];
            System.arraycopy(config.periods, 0, newPeriods, 0, config.periods.length);
            newPeriods[this.position] = value;
            config.setPeriods(newPeriods);
            AppConfig.save();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        IndicatorConfig config = AppConfig.getConfig();
        // For example, switching off slot 3 copies periodFlags, sets index 3 to false and saves. A
        // change event that matches the stored flag is ignored.
        if (isChecked != config.periodFlags[this.position]) {
            boolean[] newEnabled = new boolean[config.periodFlags.length];
            System.arraycopy(config.periodFlags, 0, newEnabled, 0, config.periodFlags.length);
            newEnabled[this.position] = isChecked;
            config.setPeriodFlags(newEnabled);
            AppConfig.save();
        }
    }

    public final void update(int position) {
        this.position = position;
        this.toggle.setTag(position);
        // The listener is attached before setChecked below. The resulting callback finds the flag
        // equal to the stored one and saves nothing.
        this.toggle.setOnCheckedChangeListener(this);
        // Slot 0 has no visible toggle, so that period cannot be switched off from its row. No
        // branch here sets the toggle visible again.
        if (position == 0) {
            this.toggle.setVisibility(View.INVISIBLE);
        }
        IndicatorConfig config = AppConfig.getConfig();
        int current = config.periods[this.position];
        boolean enabled = config.periodFlags[this.position];
        // Both controls are loaded from the config. If either one reports the change back, the
        // stored value matches and nothing is saved.
        this.seekBar.setCurrent(current);
        this.valueEdit.setText(String.valueOf(current));
        this.toggle.setChecked(enabled);
    }
}
