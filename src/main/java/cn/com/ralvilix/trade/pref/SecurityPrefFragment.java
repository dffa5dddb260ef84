/*
 * Shows the first trade preference screen and edits part of the shared settings in place. The two
 * colour radio groups and the fingerprint toggle write straight into the TradePreferences object
 * from SettingsHolder. onPause then persists it under PrefKeys.tradePref and saves the lock
 * settings. The buy price, sell price, auto-lock and pattern rows, and the account protect toggle,
 * change nothing here; they forward taps to the host through SecurityPrefListener, which the host
 * context must implement. onResume reloads every shown value each time, so changes made on other
 * screens appear on return.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.f.l.quotecache.TradePreferences;
import cn.com.ralvilix.f.l.quotecache.TradeLockSettings;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.trade.R;

/**
 * 交易首选项第一个界面
 */
public final class SecurityPrefFragment extends android.support.v4.app.Fragment implements CompoundButton.OnCheckedChangeListener {

    private TextView autoLockText;
    private TextView buyPriceText;
    private TextView sellPriceText;
    /**
     * Maps to profitColorMode in onResume; the order group below maps to orderColorMode.
     */
    private RadioGroup ccykRadioGroup;
    private RadioButton ccykDefaultRadio;
    private RadioButton ccykYhklRadio;
    private RadioButton ccykYlkhRadio;
    private RadioGroup orderColorRadioGroup;
    private RadioButton orderDefaultRadio;
    private RadioButton orderBhslRadio;
    private RadioButton orderShblRadio;
    private LinearLayout buyPriceLayout;
    private LinearLayout sellPriceLayout;

    /**
     * Listens through onCheckedChanged. accountProtectToggle below uses a click listener instead,
     * so restoring its state never notifies the host.
     */
    private ToggleButton fingerUnlockToggle;
    private LinearLayout patternLayout;
    private ToggleButton accountProtectToggle;
    private LinearLayout autoLockLayout;
    private ViewGroup fingerUnlockLayout;
    private SecurityPrefListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SecurityPrefListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTradePrefFirstFraListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_first_fragment, container, false);
        ccykRadioGroup = (RadioGroup) view.findViewById(R.id.ccykTL);
        ccykDefaultRadio = (RadioButton) view.findViewById(R.id.ccyk_defaultColor);
        ccykYhklRadio = (RadioButton) view.findViewById(R.id.ccyk_yhklColor);
        ccykYlkhRadio = (RadioButton) view.findViewById(R.id.ccyk_ylkhColor);

        orderColorRadioGroup = (RadioGroup) view.findViewById(R.id.orderColorTL);
        orderDefaultRadio = (RadioButton) view.findViewById(R.id.order_defaultColor);
        orderBhslRadio = (RadioButton) view.findViewById(R.id.order_bhslColor);
        orderShblRadio = (RadioButton) view.findViewById(R.id.order_shblColor);

        buyPriceLayout = (LinearLayout) view.findViewById(R.id.buyPriceLL);
        buyPriceLayout.setOnClickListener(clickListener);
        buyPriceText = (TextView) view.findViewById(R.id.buyPriceTv);

        sellPriceLayout = (LinearLayout) view.findViewById(R.id.sellPriceLL);
        sellPriceLayout.setOnClickListener(clickListener);
        sellPriceText = (TextView) view.findViewById(R.id.sellPriceTv);

        autoLockLayout = (LinearLayout) view.findViewById(R.id.autoLockLL);
        autoLockLayout.setOnClickListener(clickListener);
        autoLockText = (TextView) view.findViewById(R.id.autoLockTv);

        fingerUnlockLayout = (ViewGroup) view.findViewById(R.id.fingerUnlockLL);
        fingerUnlockToggle = (ToggleButton) view.findViewById(R.id.fingerUnlockButton);
        patternLayout = (LinearLayout) view.findViewById(R.id.patternLL);
        patternLayout.setOnClickListener(clickListener);

        accountProtectToggle = (ToggleButton) view.findViewById(R.id.accountprotect_tb);
        // A click listener fires only on user taps, not on the setChecked in onResume. The host
        // receives the new state, and this class does not store it.
        accountProtectToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (null != listener) {
                    listener.onAccountProtectChanged(accountProtectToggle.isChecked());
                }
            }
        });
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Runs on every pause, whether or not anything changed. The trade preferences are written
        // before the lock settings.
        LocalStorage.saveData(PrefKeys.tradePref, null, SettingsHolder.tradePreferences);
        SettingsHolder.saveSettings();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is attached before the check state is restored, so the setChecked below
        // writes the same value back. The mapping is default to 0, yhkl to 1 and ylkh to 2, stored
        // in profitColorMode.
        ccykRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the in-memory object is changed; it reaches storage on the next onPause.
                final TradePreferences tradePreferences = SettingsHolder.getTradePreferences();
                final int id = group.getCheckedRadioButtonId();
                if (id == R.id.ccyk_defaultColor) {
                    tradePreferences.profitColorMode = 0;
                } else if (id == R.id.ccyk_yhklColor) {
                    tradePreferences.profitColorMode = 1;
                } else if (id == R.id.ccyk_ylkhColor) {
                    tradePreferences.profitColorMode = 2;
                }
            }
        });

        // Any value other than 1 or 2 checks the default radio, so an unexpected stored value is
        // shown as the default.
        switch (SettingsHolder.getTradePreferences().profitColorMode) {
            case 1:
                ccykYhklRadio.setChecked(true);
                break;
            case 2:
                ccykYlkhRadio.setChecked(true);
                break;
            default:
                ccykDefaultRadio.setChecked(true);
                break;
        }

        // This follows the same pattern as above for the order colour: default to 0, bhsl to 1 and
        // shbl to 2, stored in orderColorMode.
        orderColorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                final TradePreferences tradePreferences = SettingsHolder.getTradePreferences();
                final int id = group.getCheckedRadioButtonId();
                if (id == R.id.order_defaultColor) {
                    tradePreferences.orderColorMode = 0;
                } else if (id == R.id.order_bhslColor) {
                    tradePreferences.orderColorMode = 1;
                } else if (id == R.id.order_shblColor) {
                    tradePreferences.orderColorMode = 2;
                }
            }
        });

        switch (SettingsHolder.getTradePreferences().orderColorMode) {
            case 1:
                orderBhslRadio.setChecked(true);
                break;
            case 2:
                orderShblRadio.setChecked(true);
                break;
            default:
                orderDefaultRadio.setChecked(true);
                break;
        }

        // The rows show the mName of the stored primary and secondary price types.
        final TradePreferences tradePreferences = SettingsHolder.getTradePreferences();
        buyPriceText.setText(tradePreferences.primaryPriceType.mName);
        sellPriceText.setText(tradePreferences.secondaryPriceType.mName);

        final TradeLockSettings settings = SettingsHolder.getSettings();
        // Five minutes is used when screenLockMinutes is null or not a number. For example, "0"
        // shows the never-lock text and "10" shows "10分钟".
        int minute = 5;
        try {
            minute = Integer.parseInt(settings.screenLockMinutes);
        } catch (Exception e) {
            // keep the default of 5 minutes
        }
        autoLockText.setText(minute == 0 ? "永不锁屏" : (minute + "分钟"));

        // The listener is removed while restoring, so setting true does not run the
        // enrolled-fingerprint check or its alert. It is added again afterwards for user changes.
        fingerUnlockToggle.setOnCheckedChangeListener(null);
        fingerUnlockToggle.setChecked(tradePreferences.fingerprintUnlockEnabled);
        fingerUnlockToggle.setOnCheckedChangeListener(this);
        // This toggle has no check-change listener, so no detach is needed.
        accountProtectToggle.setChecked(tradePreferences.accountProtectEnabled);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onPrefsLoaded();
        }
        // Without fingerprint hardware the row is hidden. onResume still restores the toggle
        // state, but the user cannot reach it.
        if (!android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(getContext()).isHardwareDetected()) {
            fingerUnlockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final TradePreferences settings = SettingsHolder.getTradePreferences();
        if (buttonView == fingerUnlockToggle) {
            if (isChecked) {
                android.support.v4.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(getContext());
                // Trace: with no enrolled fingerprints, setChecked(false) re-enters this method
                // with false while the listener is attached. That stores false, and then the alert
                // is shown.
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    fingerUnlockToggle.setChecked(false);
                    new DialogManager().showAlertMessage("使用提示", "请先在系统设置-指纹中开启", this);
                } else {
                    settings.fingerprintUnlockEnabled = true;
                }
            } else {
                settings.fingerprintUnlockEnabled = false;
            }
        }
    }

    /**
     * One debounced listener serves four rows and dispatches by view identity. The buy row sends
     * "B" and the sell row sends "S" as the direction.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            if (v.equals(buyPriceLayout)) {
                listener.onTradeDirectionSelected("B");
            } else if (v.equals(sellPriceLayout)) {
                listener.onTradeDirectionSelected("S");
            } else if (v.equals(autoLockLayout)) {
                listener.onAutoLockClicked();
            } else if (v.equals(patternLayout)) {
                listener.onPatternClicked();
            }
        }
    };

    /**
     * Implemented by the host context. onPrefsLoaded is called once the view exists; the other
     * methods are called on taps.
     */
    public interface SecurityPrefListener {
        void onTradeDirectionSelected(String direction);

        void onAutoLockClicked();

        void onPatternClicked();

        void onAccountProtectChanged(boolean isChecked);

        void onPrefsLoaded();
    }
}
