/*
 * Binds the pattern toggle, the trail row and the modify-pattern row to the shared settings
 * object. onCreateView reads settings.patternLockEnabled to set the toggle, then shows or hides
 * the dependent rows through setTrailVisible. The toggle's click handler reuses setTrailVisible
 * for later changes. Enabling is finished by the host through onPatternEnabled, while disabling is
 * written here directly. onSettingsReady and onModifyPatternClicked only notify the host.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.com.ralvilix.f.l.quotecache.TradeLockSettings;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.R;

/**
 * Settings screen for the pattern option. It reads and writes the TradeLockSettings instance from
 * SettingsHolder. The host context must implement OnPatternSettingListener.
 */
public final class EnablePatternFragment extends Fragment implements View.OnClickListener {

    public interface OnPatternSettingListener{
        void onSettingsReady();
        void onPatternEnabled();
        void onModifyPatternClicked();
    }

    /**
     * The views are looked up in onCreateView.
     */
    ToggleButton patternToggle;
    LinearLayout showTrailLayout;
    /**
     * Here it is only set from settings.patternTrailVisible; this class registers no listener on
     * it.
     */
    ToggleButton trailToggle;
    LinearLayout modifyPatternLayout;
    /**
     * The instance returned by SettingsHolder, so a write here is seen by every other holder of
     * that instance.
     */
    TradeLockSettings settings;
    OnPatternSettingListener listener;

    /**
     * Showing only syncs the trail toggle with settings.patternTrailVisible and writes nothing. Hiding also
     * hides the modify-pattern row and clears settings.patternLockEnabled.
     */
    final void setTrailVisible(boolean isVisible) {
        if (isVisible) {
            // Only the trail row is made visible; the modify-pattern row is left as it was on this
            // path.
            this.showTrailLayout.setVisibility(View.VISIBLE);
            this.trailToggle.setChecked(this.settings.patternTrailVisible);
        } else {
            this.showTrailLayout.setVisibility(View.GONE);
            this.modifyPatternLayout.setVisibility(View.GONE);
            this.settings.patternLockEnabled = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with the host named, so listener is set once attach
            // succeeds.
            this.listener = (OnPatternSettingListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSetPatternListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_enablepattern_fragment, container, false);
        this.patternToggle = (ToggleButton)root.findViewById(R.id.pattern_tb);
        this.showTrailLayout = (LinearLayout)root.findViewById(R.id.showTrailLL);
        this.trailToggle = (ToggleButton)root.findViewById(R.id.trail_tb);
        this.modifyPatternLayout = (LinearLayout)root.findViewById(R.id.modifyPatternLL);
        this.modifyPatternLayout.setOnClickListener(this);

        this.settings = SettingsHolder.getSettings();
        // Registered before setChecked below. setChecked does not fire an OnClickListener, so
        // restoring the stored state sends no onPatternEnabled.
        this.patternToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the toggle does not set patternLockEnabled here; the listener is told through
                // onPatternEnabled instead. Unchecking clears patternLockEnabled through
                // setTrailVisible(false).
                if (EnablePatternFragment.this.patternToggle.isChecked()) {
                    EnablePatternFragment.this.setTrailVisible(true);
                    if (EnablePatternFragment.this.listener != null)
                        EnablePatternFragment.this.listener.onPatternEnabled();
                } else {
                    EnablePatternFragment.this.setTrailVisible(false);
                }
            }
        });
        this.patternToggle.setChecked(this.settings.patternLockEnabled);
        // When the stored flag is false, this hides both rows and writes false to
        // patternLockEnabled again.
        this.setTrailVisible(this.settings.patternLockEnabled);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.listener != null) {
            this.listener.onSettingsReady();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the modify row is registered with this listener, and a View that is GONE receives
        // no clicks.
        if (v.equals(this.modifyPatternLayout)) {
            if (this.listener != null)
                this.listener.onModifyPatternClicked();
        }
    }
}
