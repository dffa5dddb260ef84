/*
 * Base screen for editing a selectable list. It holds a RecyclerView, a select-all checkbox with
 * its label, and a delete button in a bottom bar. Subclasses supply the adapter and the delete
 * action. The adapter reports every change in the selected count to onSelectionChanged, which
 * restyles the bar and keeps the checkbox in step. The views and the adapter exist only after
 * onViewCreated, so setTip and the click handlers depend on it having run.
 */
package cn.com.ralvilix.talent.mine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;

public abstract class FocusEditFragment<T> extends android.support.v4.app.Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SelectableAdapter.SelectionListener {
    protected TextView tipView;
    protected RecyclerView recyclerView;
    protected SelectableAdapter<T> adapter;
    protected CheckBox selectAllBox;
    protected View bottomBar;
    protected TextView selectAllText;
    protected TextView deleteButton;
    /**
     * Set while the checkbox is changed from code, so that onCheckedChanged ignores that change.
     */
    protected boolean suppressListener;

    @Override
    public final void onSelectionChanged(int cnt) {
        deleteButton.setText("删除(" + cnt + ")");
        if (cnt == 0) {
            deleteButton.setEnabled(false);
            bottomBar.setBackgroundColor(ResUtil.getAttrColor(getContext(), R.attr.global_background_darkgrey));
            // Without this guard, setChecked would call clearSelection or selectAll and change the
            // selection the user just made.
            suppressListener = true;
            selectAllBox.setChecked(false);
            selectAllText.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
            suppressListener = false;
        } else {
            deleteButton.setEnabled(true);
            bottomBar.setBackgroundColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2));
            if (cnt == adapter.getItemCount()) {
                suppressListener = true;
                selectAllBox.setChecked(true);
                selectAllText.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_blue));
                suppressListener = false;
            } else {
                suppressListener = true;
                selectAllBox.setChecked(false);
                selectAllText.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
                suppressListener = false;
            }
        }
    }

    protected final void setTip(String tip) {
        tipView.setText(tip);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!suppressListener) {
            if (isChecked) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(deleteButton)) {
            onDelete(adapter.getSelectedItems());
        } else if (v.equals(selectAllText)) {
            // The label toggles according to the checkbox. A checked box means everything is
            // selected, so a click clears the selection.
            if (selectAllBox.isChecked()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
        }
    }

    protected abstract void onDelete(ArrayList<T> list);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_focus_edit_fragment, container, false);
    }

    protected abstract SelectableAdapter<T> createAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        selectAllBox = view.findViewById(R.id.selectAl);
        selectAllBox.setOnCheckedChangeListener(this);
        bottomBar = view.findViewById(R.id.background);
        selectAllText = view.findViewById(R.id.selectAllText);
        selectAllText.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rclView);

        // The adapter is built after the bottom-bar views are found, so onSelectionChanged can
        // restyle them as soon as the adapter reports a count.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        tipView = view.findViewById(R.id.tip);

    }
}
