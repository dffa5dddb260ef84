/*
 * An embedded fragment form of the same settings: five period rows, candle-style buttons and
 * adjustment-mode buttons for NOFQ and FORWARDFQ. Rows use the activity keyboard constructor and
 * are chained for previous/next navigation the same way as in the landscape dialog. Unlike the
 * landscape dialog, every style or mode click saves the config at once. This form has no close
 * button, reset button or listener.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import com.ralvilix.softkeyboard.KeyboardAttacher;

public final class KLineSettingPortraitDialog extends Fragment implements View.OnClickListener{
    /**
     * Public so a host can reach the rows. The array is created in onCreate, but its entries exist
     * only after onViewCreated.
     */
    public KLineSettingItem[] rows;
    private KeyboardAttacher softKeyboard;
    private View solidView;
    private View hollowView;
    private View bfqView;
    private View qfqView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rows = new KLineSettingItem[5];
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kline_setting_portrait_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.softKeyboard = new KeyboardAttacher(this.getContext());
        this.solidView = view.findViewById(R.id.solid);
        this.solidView.setOnClickListener(this);
        this.hollowView = view.findViewById(R.id.hollow);
        this.hollowView.setOnClickListener(this);
        this.bfqView = view.findViewById(R.id.bfq);
        this.bfqView.setOnClickListener(this);
        this.qfqView = view.findViewById(R.id.qfq);
        this.qfqView.setOnClickListener(this);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.list);
        for (int i = 0; i < this.rows.length; i++) {
            // Reuses the landscape row layout; KLineSettingItem needs only the button, seek and
            // value ids from it.
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kline_setting_landscape_item, viewGroup, false);
            KLineSettingItem kLineSettingItem = new KLineSettingItem(rowView, this.getActivity(), this.softKeyboard);
            this.rows[i] = kLineSettingItem;
            kLineSettingItem.update(i);
            viewGroup.addView(rowView);
        }
        // Same chaining as the landscape dialog: with five rows it links (0,1) through (3,4),
        // stopping at the last row or at the first null one.
        for (int i2 = 0; i2 + 1 < this.rows.length && this.rows[i2 + 1] != null; i2++) {
            this.softKeyboard.setPrevField(this.rows[i2 + 1].valueEdit, this.rows[i2].valueEdit);
            this.softKeyboard.setNextField((EditText) this.rows[i2].valueEdit, (EditText) this.rows[i2 + 1].valueEdit);
        }
        IndicatorConfig config = AppConfig.getConfig();
        if (config.candleStyle == CandleStyle.SOLID) {
            this.solidView.setSelected(true);
        } else {
            this.hollowView.setSelected(true);
        }
        // Any mode other than NOFQ shows qfq as selected.
        if (config.adjustMode == AdjustMode.NOFQ) {
            this.bfqView.setSelected(true);
        } else {
            this.qfqView.setSelected(true);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.softKeyboard.release();
    }

    @Override
    public final void onClick(View view) {
        // Each branch acts only when the choice differs from the config. It then saves before
        // updating the selection, so the stored value and the UI agree.
        IndicatorConfig config = AppConfig.getConfig();
        if (view.equals(this.solidView)) {
            if (config.candleStyle != CandleStyle.SOLID) {
                config.candleStyle = CandleStyle.SOLID;
                AppConfig.save();
                this.solidView.setSelected(true);
                this.hollowView.setSelected(false);
            }
        } else if (view.equals(this.hollowView)) {
            if (config.candleStyle != CandleStyle.HOLLOW) {
                config.candleStyle = CandleStyle.HOLLOW;
                AppConfig.save();
                this.solidView.setSelected(false);
                this.hollowView.setSelected(true);
            }
        } else if (view.equals(this.bfqView)) {
            if (config.adjustMode != AdjustMode.NOFQ) {
                config.adjustMode = AdjustMode.NOFQ;
                AppConfig.save();
                this.bfqView.setSelected(true);
                this.qfqView.setSelected(false);
            }
        } else if (view.equals(this.qfqView) && config.adjustMode != AdjustMode.FORWARDFQ) {
            config.adjustMode = AdjustMode.FORWARDFQ;
            AppConfig.save();
            this.bfqView.setSelected(false);
            this.qfqView.setSelected(true);
        }
    }
}
