/*
 * Shows the K-line settings screen: two radio buttons choose the adjust mode, a TypeListAdapter
 * list chooses the indicator type, and two rows pass MA and candle style clicks to the host. The
 * host is captured as a KLineSettingListener in onAttach and views are bound in onCreateView.
 * onViewCreated and onResume refresh the candle style label from AppConfig. Every change is
 * written into the shared object from AppConfig.getIndicatorConfig() and saved at once with
 * AppConfig.saveIndicatorConfig().
 */
package cn.com.ralvilix.home.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.hq.TypeListAdapter;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class KLineSettingFragment extends Fragment implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        TypeListAdapter.OnTypeSelectedListener {
    /**
     * Host activity, set in onAttach. The click handlers and onTypeSelected call it without a null
     * check, so they rely on the fragment being attached.
     */
    private KLineSettingListener listener;
    /**
     * Kept so onItemClick can look up the clicked IndicatorType and redraw the list after saving.
     */
    private BaseAdapter adapter;

    private RadioButton noFqButton;
    private RadioButton forwardFqButton;
    private TextView klineStyleValue;

    private View klineStyleView;
    private View maButton;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails at attach time when the host does not implement the interface, rather
        // than on the first click.
        try {
            listener = (KLineSettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnKLineSetClickListener");
        }
    }

    /**
     * Maps the stored candle style to a label: SOLID shows kline_solid and any other value shows
     * kline_hollow. The null check skips the update while the view is not bound.
     */
    private void updateStyleText() {
        if (klineStyleValue != null) {
            if (AppConfig.getIndicatorConfig().candleStyle == CandleStyle.SOLID)
                klineStyleValue.setText(getResources().getString(R.string.kline_solid));
            else
                klineStyleValue.setText(getResources().getString(R.string.kline_hollow));
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs again on resume so the label reflects a style chosen on another screen in the
        // meantime.
        updateStyleText();
    }

    @Override
    public final View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.kline_setting_fragment, container, false);
        noFqButton = view.findViewById(R.id.bfq);
        forwardFqButton = view.findViewById(R.id.qfq);
        klineStyleValue = view.findViewById(R.id.klineStyleValue);
        // Sets the initial radio state from the stored mode: NOFQ checks noFqButton and anything
        // else checks forwardFqButton. This runs before the listeners are attached below, so it
        // does not trigger a save.
        if (AppConfig.getIndicatorConfig().adjustMode == AdjustMode.NOFQ)
            noFqButton.setChecked(true);
        else
            forwardFqButton.setChecked(true);

        noFqButton.setOnCheckedChangeListener(this);
        forwardFqButton.setOnCheckedChangeListener(this);
        maButton = view.findViewById(R.id.ma);
        maButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                listener.onMaSettingClick();
            }
        });
        klineStyleView = view.findViewById(R.id.klineStyle);
        klineStyleView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                listener.onKLineStyleClick();
            }
        });
        final ListView listView = view.findViewById(R.id.list);
        final TypeListAdapter adapter = new TypeListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.adapter = adapter;
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateStyleText();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items directly, so selectedType becomes whatever the
        // adapter returns for that row. notifyDataSetChanged then redraws the rows against the new
        // selection.
        final IndicatorType type = (IndicatorType) adapter.getItem(position);
        AppConfig.getIndicatorConfig().selectedType = type;
        AppConfig.saveIndicatorConfig();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onTypeSelected(IndicatorType type) {
        listener.onKLineSettingChanged(type);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button that becomes checked acts; an uncheck event is ignored, so one change
        // writes the config once.
        if (isChecked) {
            if (buttonView.equals(noFqButton)) {
                AppConfig.getIndicatorConfig().adjustMode = AdjustMode.NOFQ;
                AppConfig.saveIndicatorConfig();
            } else if (buttonView.equals(forwardFqButton)) {
                AppConfig.getIndicatorConfig().adjustMode = AdjustMode.FORWARDFQ;
                AppConfig.saveIndicatorConfig();
            }
        }
    }
}
