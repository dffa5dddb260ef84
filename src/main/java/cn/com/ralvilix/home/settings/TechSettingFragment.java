/*
 * Builds one editable row per line of the indicator type passed in the "kline" argument, each with
 * a seek bar and a number field bound to that type's parameters in the shared config. onCreate
 * reads the type and sizes the holder array, onCreateView makes the keyboard helper, onViewCreated
 * fills the rows and chains their fields, and onDestroyView releases the helper. Edits copy the
 * parameter array, change one slot, store it with setParams and save; refresh re-reads every row.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvilix.softkeyboard.KeyboardAttacher;

import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.widget.CommonSeekBar;
import cn.com.ralvilix.widget.NumberEditText;

public final class TechSettingFragment extends Fragment implements
        Refreshable {
    private KeyboardAttacher keyboard;

    private IndicatorType kline;
    private TechItemHolder[] items;

    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The fragment must be created with a "kline" IndicatorType argument, and the row count
        // equals the number of its line names.
        kline = (IndicatorType) args.getSerializable("kline");
        items = new TechItemHolder[kline.lineNames.length];
    }

    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.setting_scroll_linear_layout_fragment, container, false);
        keyboard = new KeyboardAttacher(getContext());
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        keyboard.release();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup content = view.findViewById(R.id.list);
        //动态添加遍历
        for (int i = 0; i < items.length; i++) {
            final View itemView = LayoutInflater.from(content.getContext()).inflate(R.layout.kline_tech_list_item, content, false);
            final TechItemHolder holder = new TechItemHolder(itemView);
            items[i] = holder;
            holder.update(i);
            content.addView(itemView);
        }

        //绑定键盘
        for (int i = 0; i < items.length; i++) {
            // Each field gets the next row's field as its next field and is set as that field's
            // previous one; the last row has no next.
            if (i + 1 < items.length && items[i + 1] != null) {
                keyboard.setPrevField(items[i + 1].valueEdit, items[i].valueEdit);
                keyboard.setNextField(items[i].valueEdit, items[i + 1].valueEdit);
            }
        }
    }

    @Override
    public final void refresh() {
        // Holders are filled in onViewCreated, so refresh expects the view to exist.
        for (int i = 0; i < items.length; i++)
            items[i].update(i);
    }

    /**
     * Binds one row to slot position of the type's parameter array; update sets position and
     * applies that line's range.
     */
    protected final class TechItemHolder implements CommonSeekBar.ProgressListener, NumberEditText.OnNumberChangeListener {
        CommonSeekBar seekBar;
        TextView titleView;
        public NumberEditText valueEdit;

        int position;

        public TechItemHolder(final View itemView) {
            seekBar = itemView.findViewById(R.id.seek);
            seekBar.setOnProgressChangedListener(this);

            titleView = itemView.findViewById(R.id.name);
            valueEdit = itemView.findViewById(R.id.value);
            valueEdit.bindActivityKeyboard(getActivity(), keyboard);
            // The range starts at 1 to 200 and holds only until update applies the per-line range
            // from IndicatorConfig.getRanges.
            valueEdit.setMin(1);
            valueEdit.setMax(200);
            valueEdit.setOnNumberChangeListener(this);
        }

        @Override
        public final void onProgress(final int progress) {
            // Dragging only updates the text; the parameter is saved in onProgressCommitted.
            valueEdit.setText(String.valueOf(progress));
        }

        @Override
        public final void onProgressCommitted(final int progress) {
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[] params = settings.getParams(kline);
            // Only a changed value is saved. For example, with params {12,26,9}, committing 30 at
            // position 1 stores a new array {12,30,9}.
            if (params[position] != progress) {
                final int[] newParams = new int[params.length];
                System.arraycopy(params, 0, newParams, 0, params.length);
                newParams[position] = progress;
                settings.setParams(kline, newParams);
                AppConfig.saveIndicatorConfig();
            }
        }

        @Override
        public final void onNumberChanged(int newNumber) {
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[] params = settings.getParams(kline);
            if (params[position] != newNumber) {
                // The seek bar moves to the typed value before saving, so both widgets agree.
                seekBar.setCurrent(newNumber);
                final int[] newParams = new int[params.length];
                System.arraycopy(params, 0, newParams, 0, params.length);
                newParams[position] = newNumber;
                settings.setParams(kline, newParams);
                AppConfig.saveIndicatorConfig();
            }
        }

        public final void update(final int index) {
            position = index;
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[][] ranges = IndicatorConfig.getRanges(kline);
            final int[] params = settings.getParams(kline);
            final String[] lineNames = kline.lineNames;
            // Line names, params and ranges must have equal lengths. Otherwise the row keeps its
            // untitled defaults, although position is already set.
            if (lineNames.length != params.length || lineNames.length != ranges.length) {
                return;
            }

            titleView.setText(lineNames[index]);
            valueEdit.setText(String.valueOf(params[index]));
            // ranges[index] holds {min, max}. The current value is set after both bounds, so it is
            // placed within the new range.
            seekBar.setMax(ranges[index][1]);
            seekBar.setMin(ranges[index][0]);

            valueEdit.setMax(ranges[index][1]);
            valueEdit.setMin(ranges[index][0]);
            seekBar.setCurrent(params[index]);
        }
    }
}
