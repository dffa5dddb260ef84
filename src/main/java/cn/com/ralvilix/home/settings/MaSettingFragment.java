/*
 * Builds five moving-average rows, each with a toggle, a seek bar and a number field, and keeps
 * them in sync with periods and periodFlags of the shared indicator config. onCreateView creates
 * the keyboard helper and the holder array, onViewCreated inflates and fills the rows and chains
 * the number fields, and onDestroyView releases the helper. Each edit copies the current array,
 * changes one slot, passes the new array to the config setter and saves; refresh re-reads the
 * config into every row.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvilix.softkeyboard.KeyboardAttacher;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.widget.CommonSeekBar;
import cn.com.ralvilix.widget.NumberEditText;

public final class MaSettingFragment extends Fragment implements Refreshable {
    private KeyboardAttacher keyboard;
    /**
     * update indexes this by row, so its length caps how many rows can get a title.
     */
    private static final String[] CHINESE_NUMBERS = {"一", "二", "三", "四", "五"};
    private MaItemHolder[] items;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.setting_scroll_linear_layout_fragment, container, false);
        keyboard = new KeyboardAttacher(getContext());
        // update reads periods[i] and periodFlags[i] for each of the five rows, so both config
        // arrays need at least five entries.
        items = new MaItemHolder[5];
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Paired with the helper created in onCreateView, so each view lifetime gets its own.
        keyboard.release();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup content = view.findViewById(R.id.list);
        //动态添加遍历
        for (int i = 0; i < items.length; i++) {
            final View itemView = LayoutInflater.from(content.getContext()).inflate(R.layout.ma_list_item, content, false);
            final MaItemHolder holder = new MaItemHolder(itemView);
            items[i] = holder;
            holder.update(i);
            content.addView(itemView);
        }

        //绑定键盘
        for (int i = 0; i < items.length; i++) {
            // Links each field to the following one in both directions. With five rows this makes
            // four links, and the last field gets no next field.
            if (i + 1 < items.length && items[i + 1] != null) {
                keyboard.setPrevField(items[i + 1].valueEdit, items[i].valueEdit);
                keyboard.setNextField(items[i].valueEdit, items[i + 1].valueEdit);
            }
        }
    }

    @Override
    public final void refresh() {
        // Holders are filled only in onViewCreated, so refresh expects the view to have been
        // created.
        for (int i = 0; i < items.length; i++) {
            items[i].update(i);
        }
    }

    /**
     * Binds one row to one slot of the config arrays; position is set by update and chooses the
     * slot that every callback reads and writes.
     */
    protected final class MaItemHolder implements
            CompoundButton.OnCheckedChangeListener,
            CommonSeekBar.ProgressListener,
            NumberEditText.OnNumberChangeListener {

        ToggleButton toggle;
        CommonSeekBar seekBar;
        TextView titleView;
        public NumberEditText valueEdit;
        public View itemView;

        int position;

        public MaItemHolder(final View itemView) {
            this.itemView = itemView;
            toggle = itemView.findViewById(R.id.button);
            seekBar = itemView.findViewById(R.id.seek);
            seekBar.setOnProgressChangedListener(this);
            // Both the seek bar and the number field allow periods from 1 to 200.
            seekBar.setMax(200);
            seekBar.setMin(1);

            titleView = itemView.findViewById(R.id.title);
            valueEdit = itemView.findViewById(R.id.value);
            valueEdit.bindActivityKeyboard(getActivity(), keyboard);
            valueEdit.setMin(1);
            valueEdit.setMax(200);
            valueEdit.setOnNumberChangeListener(this);
            valueEdit.clearFocus();
        }

        @Override
        public final void onProgress(final int progress) {
            // Dragging shows the value live and switches the row on. Turning the toggle on runs
            // onCheckedChanged, which saves the flag. The period itself is stored only on commit.
            if (valueEdit != null) {
                valueEdit.setText(String.valueOf(progress));
                toggle.setChecked(true);
            }
        }

        @Override
        public final void onProgressCommitted(final int progress) {
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[] params = settings.periods;
            // Nothing is saved when the value is unchanged. For example, with periods
            // {5,10,20,30,60}, committing 25 at position 2 stores a new array {5,10,25,30,60}.
            if (params[position] != progress) {
                final int[] newParams = new int[params.length];
                System.arraycopy(params, 0, newParams, 0, params.length);
                newParams[position] = progress;
                settings.setPeriods(newParams);
                AppConfig.saveIndicatorConfig();
            }
        }

        @Override
        public final void onNumberChanged(int newNumber) {
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[] params = settings.periods;
            if (params[position] != newNumber) {
                // A typed value moves the seek bar to match before it is saved.
                seekBar.setCurrent(newNumber);
                final int[] newParams = new int[params.length];
                System.arraycopy(params, 0, newParams, 0, params.length);
                newParams[position] = newNumber;
                settings.setPeriods(newParams);
                AppConfig.saveIndicatorConfig();
            }
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final boolean[] flags = settings.periodFlags;
            // Comparing against the stored flag means that update's own setChecked with the stored
            // value causes no save.
            if (isChecked != flags[position]) {
                final boolean[] newFlags = new boolean[flags.length];
                System.arraycopy(flags, 0, newFlags, 0, flags.length);
                newFlags[position] = isChecked;
                settings.setPeriodFlags(newFlags);
                AppConfig.saveIndicatorConfig();
            }
        }

        public final void update(final int index) {
            position = index;
            titleView.setText("第" + CHINESE_NUMBERS[index] + "条均线");
            toggle.setTag(index);
            toggle.setOnCheckedChangeListener(this);
            // The first row's toggle is hidden, so the user cannot switch that line from here.
            if (index == 0) toggle.setVisibility(View.INVISIBLE);

            final IndicatorConfig settings = AppConfig.getIndicatorConfig();
            final int[] params = settings.periods;
            final boolean[] flags = settings.periodFlags;
            final int param = params[index];
            seekBar.setCurrent(param);
            valueEdit.setText(String.valueOf(param));
            toggle.setChecked(flags[index]);
        }
    }
}
