/*
 * Side panel for editing the numeric parameters of one K-line indicator type. show passes the type
 * through the fragment arguments and keeps the listener in a field. onCreate reads the type back
 * and sizes one row holder per line name, and onViewCreated docks the window to the right, builds
 * the rows and links their number fields for keyboard next/previous navigation. Each row keeps a
 * seek bar and a number field in step and writes changes into the shared AppConfig settings. Reset
 * restores the defaults and redraws every row; closing saves and notifies the listener.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.CommonSeekBar;
import cn.com.ralvilix.widget.NumberEditText;
import com.ralvilix.softkeyboard.KeyboardAttacher;

/**
 * K线指标参数设置浮层
 */
public final class KLineSettingDialog extends ImmersiveDialogFragment implements View.OnClickListener {
    private static final String ARG_TYPE = "kline";
    private IndicatorType kline;
    private View resetView;
    private SettingItemHolder[] items;
    private KeyboardAttacher keyboard;
    private SettingListener callback;
    private View closeView;

    /**
     * The dialog is shown in the given fragment's child fragment manager, with no tag.
     */
    public static void show(Fragment fa, SettingListener l, IndicatorType type) {
        KLineSettingDialog dialog = new KLineSettingDialog();
        dialog.callback = l;
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        dialog.setArguments(args);
        dialog.show(fa.getChildFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed even when there is no callback, but saving and notifying happen
        // only when a callback was given.
        if (v.equals(closeView)) {
            this.dismiss();
            if (callback != null) {
                AppConfig.save();
                callback.onSettingConfirmed();
            }
        } else if (v.equals(resetView)) {
            // After the reset, each holder reloads its row from the settings. items is null for
            // volume types, hence the check.
            AppConfig.getSettings().resetParams(kline);
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    items[i].update(i);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kline = (IndicatorType) getArguments().getSerializable(ARG_TYPE);
        // Volume types, or a missing type, get no rows: items stays null, and every later use
        // checks for that.
        if (kline != null && kline.isNotVolume()) {
            items = new SettingItemHolder[kline.lineNames.length];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktec_setting_landscape_dialog_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboard != null) {
            keyboard.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (kline != null) {
            // Full height, a width of 250dp and gravity RIGHT make a panel along the right edge.
            // The decor padding is cleared so the content fills that panel.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.width = (int) ResUtil.dpToPx(getContext(), 250);
            attrs.gravity = Gravity.RIGHT;
            getDialog().getWindow().setAttributes(attrs);
            getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);

            // The keyboard must exist before the holders are built, because each holder binds its
            // number field to it.
            keyboard = new KeyboardAttacher(getActivity());
            ((TextView) view.findViewById(R.id.title)).setText(kline.mName);
            closeView = view.findViewById(R.id.close);
            closeView.setOnClickListener(this);
            resetView = view.findViewById(R.id.reset);
            resetView.setOnClickListener(this);
            if (items != null) {
                ViewGroup list = (ViewGroup) view.findViewById(R.id.list);
                for (int i = 0; i < items.length; i++) {
                    // Each row is inflated against the list to get layout params, but it is
                    // attached only after update(i) has filled it.
                    View item = LayoutInflater.from(list.getContext()).inflate(R.layout.ktec_setting_item, list, false);
                    SettingItemHolder holder = new SettingItemHolder(this, item);
                    items[i] = holder;
                    holder.update(i);
                    list.addView(item);
                }
                // Row i is chained to row i+1: next in row i moves to row i+1, and previous in row
                // i+1 returns to row i. The last row has no next field.
                for (int i = 0; i < items.length; i++) {
                    int prev = i + 1;
                    if (prev < items.length && items[prev] != null) {
                        keyboard.setPrevField(items[prev].valueView, items[i].valueView);
                        keyboard.setNextField((EditText) items[i].valueView, (EditText) items[prev].valueView);
                    }
                }
            }
        }
    }

    /**
     * Row controller bound to one index of the indicator's parameter array. position is set only
     * by update, which must run before any listener callback reads it.
     */
    protected final class SettingItemHolder implements CommonSeekBar.ProgressListener, NumberEditText.OnNumberChangeListener {
        CommonSeekBar seekBar;
        TextView nameView;
        public NumberEditText valueView;
        int position;

        public SettingItemHolder(DialogFragment owner, View item) {
            seekBar = (CommonSeekBar) item.findViewById(R.id.seek);
            seekBar.setOnProgressChangedListener(this);
            nameView = (TextView) item.findViewById(R.id.name);
            valueView = (NumberEditText)item.findViewById(R.id.value);
            valueView.bindSupportKeyboard(owner, keyboard);
            // The bounds of 1 to 200 are defaults; update replaces them with the indicator's own
            // range.
            valueView.setMin(1);
            valueView.setMax(200);
            valueView.setOnNumberChangeListener(this);
        }

        @Override
        public void onProgress(int progress) {
            valueView.setText(String.valueOf(progress));
        }

        @Override
        public void onProgressCommitted(int progress) {
            IndicatorConfig setting = AppConfig.getSettings();
            int[] param = setting.getParams(kline);
            // An unchanged value is skipped. Otherwise a copy of the parameter array with one slot
            // changed is stored and saved at once. For example, params {12, 26, 9} with position 1
            // and progress 30 store {12, 30, 9}.
            if (param[position] != progress) {
                int[] p = new int[param.length];
                System.arraycopy(param, 0, p, 0, param.length);
                p[position] = progress;
                setting.setParams(kline, p);
                AppConfig.save();
            }
        }

        @Override
        public void onNumberChanged(int v) {
            IndicatorConfig setting = AppConfig.getSettings();
            int[] param = setting.getParams(kline);
            // A typed value moves the seek bar and updates the settings, but unlike the seek-bar
            // path it is not saved here; the save on close covers it when a callback exists.
            if (param[position] != v) {
                seekBar.setCurrent(v);
                int[] p = new int[param.length];
                System.arraycopy(param, 0, p, 0, param.length);
                p[position] = v;
                setting.setParams(kline, p);
            }
        }

        public void update(int pos) {
            position = pos;
            IndicatorConfig setting = AppConfig.getSettings();
            int[][] range = IndicatorConfig.getRanges(kline);
            int[] value = setting.getParams(kline);
            String[] params = kline.lineNames;
            // A row is filled only when the line names, parameter values and ranges all have the
            // same length; otherwise it keeps its previous contents. range[pos] holds the minimum
            // first and the maximum second.
            if (params.length == value.length && params.length == range.length) {
                nameView.setText(params[pos]);
                valueView.setText(String.valueOf(value[pos]));
                seekBar.setMax(range[pos][1]);
                seekBar.setMin(range[pos][0]);
                valueView.setMax(range[pos][1]);
                valueView.setMin(range[pos][0]);
                seekBar.setCurrent(value[pos]);
            }
        }
    }
}
