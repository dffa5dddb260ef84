/*
 * A dialog docked at the right edge with five period rows, two candle-style buttons, a reset
 * button and a close button. onCreate sizes the row array. onViewCreated inflates and loads each
 * row, chains their number fields for the keyboard's previous/next keys, wires the buttons and
 * then resizes the window. A candle-style click changes the shared config without saving it. The
 * config is saved on close, and only when a listener was given, after that listener is told the
 * settings are confirmed. The keyboard helper made in onViewCreated is released in onDestroyView.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.util.ResUtil;
import com.ralvilix.softkeyboard.KeyboardAttacher;

public final class KLineSettingLandscapeDialog extends ImmersiveDialogFragment implements View.OnClickListener {
    private KLineSettingItem[] rows;
    private KeyboardAttacher softKeyboard;
    private View closeView;
    private View resetView;
    private View solidView;
    private View hollowView;
    /**
     * Assigned only in show(); onClick checks it for null before use.
     */
    private SettingListener listener;

    public static void show(Fragment parent, SettingListener onDismissListener) {
        KLineSettingLandscapeDialog kLineSettingLandscapeDialog = new KLineSettingLandscapeDialog();
        kLineSettingLandscapeDialog.listener = onDismissListener;
        // Shown through the parent's child fragment manager with no tag.
        kLineSettingLandscapeDialog.show(parent.getChildFragmentManager(), null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Five rows, indexes 0–4. update(i) binds each one to that slot of config.periods and
        // config.periodFlags, so those arrays need at least five entries.
        this.rows = new KLineSettingItem[5];
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kline_setting_landscape_dialog_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.softKeyboard = new KeyboardAttacher(getActivity());
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.list);
        for (int i = 0; i < this.rows.length; i++) {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kline_setting_landscape_item, viewGroup, false);
            // The cast selects the DialogFragment constructor, so each field's keyboard is
            // attached to this dialog instead of to the activity.
            KLineSettingItem kLineSettingItem = new KLineSettingItem(rowView, (ImmersiveDialogFragment) this, this.softKeyboard);
            this.rows[i] = kLineSettingItem;
            kLineSettingItem.update(i);
            viewGroup.addView(rowView);
        }
        // Links each pair of neighbours in both directions. With five rows the pairs are (0,1),
        // (1,2), (2,3) and (3,4). When next reaches 5, the else branch runs once, finishes the
        // setup and returns.
        int current = 0;
        while (true) {
            int next = current + 1;
            if (next < this.rows.length && this.rows[next] != null) {
                this.softKeyboard.setPrevField(this.rows[next].valueEdit, this.rows[current].valueEdit);
                this.softKeyboard.setNextField((EditText) this.rows[current].valueEdit, (EditText) this.rows[next].valueEdit);
                current = next;
            } else {
                this.closeView = view.findViewById(R.id.close);
                this.closeView.setOnClickListener(this);
                this.resetView = view.findViewById(R.id.reset);
                this.resetView.setOnClickListener(this);
                this.solidView = view.findViewById(R.id.solid);
                this.solidView.setOnClickListener(this);
                this.hollowView = view.findViewById(R.id.hollow);
                this.hollowView.setOnClickListener(this);
                // Exactly one style button starts selected; any style other than SOLID shows
                // hollow as selected.
                if (AppConfig.getConfig().candleStyle == CandleStyle.SOLID) {
                    this.solidView.setSelected(true);
                } else {
                    this.hollowView.setSelected(true);
                }
                // Full height, 250 dp wide, gravity right, and decor padding removed, so the
                // panel sits flush against the right edge.
                WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.width = (int) ResUtil.dpToPx(getContext(), 250.0f);
                attributes.gravity = Gravity.RIGHT;
                getDialog().getWindow().setAttributes(attributes);
                getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
                return;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.softKeyboard.release();
    }

    @Override
    public final void onClick(View view) {
        // The rows save their own period edits. This save is what stores a candle style chosen
        // here, and it runs only when a listener was supplied.
        if (view.equals(this.closeView)) {
            dismiss();
            if (this.listener != null) {
                this.listener.onSettingConfirmed();
                AppConfig.save();
            }
        } else if (view.equals(this.resetView)) {
            // Each row reads the config again after resetPeriods, so its seek bar, field and
            // toggle show the reset values.
            AppConfig.getConfig().resetPeriods();
            for (int i = 0; i < this.rows.length; i++) {
                this.rows[i].update(i);
            }
        } else if (view.equals(this.solidView)) {
            IndicatorConfig config = AppConfig.getConfig();
            // Acts only on a real change and does not save; the change is written on close.
            if (config.candleStyle != CandleStyle.SOLID) {
                config.candleStyle = CandleStyle.SOLID;
                this.solidView.setSelected(true);
                this.hollowView.setSelected(false);
            }
        } else if (view.equals(this.hollowView)) {
            IndicatorConfig config = AppConfig.getConfig();
            if (config.candleStyle != CandleStyle.HOLLOW) {
                config.candleStyle = CandleStyle.HOLLOW;
                this.solidView.setSelected(false);
                this.hollowView.setSelected(true);
            }
        }
    }
}
