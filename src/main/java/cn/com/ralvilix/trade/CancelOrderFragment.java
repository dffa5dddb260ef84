/*
 * Builds a shared order-cancel screen: a list of checkable rows, a select-all box and a cancel
 * button whose label shows the selection count. Subclasses supply the adapter, the rows for a
 * single-entry confirm and the cancel call itself. The button, or cancelAll, opens one of three
 * confirm dialogs chosen by selection size, each tagged with id 1, and onOk routes that id to
 * onCancelRequested. Results arrive through onFail, onNotify and onResult, and each of them first
 * dismisses the progress dialog; the alerts from onNotify carry id 2, which onConfirm maps to
 * executeCancel.
 */
package cn.com.ralvilix.trade;

import cn.com.ralvilix.jl.R;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade2.TradeResultListener;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

/**
 * 撤单 抽象 Fragment
 * 通用的列表、全选框和撤单按钮在本类中处理，具体的列表数据和确认内容由实现类提供。
 */

public abstract class CancelOrderFragment extends LegacyTradeFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, TradeResultListener,CheckableAdapter.OnSelectionChangedListener{
    protected RecyclerView listView;
    protected Button cancelButton;
    protected ViewGroup backContainer;
    protected CheckBox selectAllBox;
    protected DialogApi dialogHelper = new DialogManager();

    /**
     * Selection counts come from this object while the row total comes from listView's adapter, so
     * both must describe the same rows for the all-selected checks to hold.
     */
    protected abstract CheckableAdapter getCancelModel();
    protected abstract void executeCancel();
    protected abstract void onCancelRequested();

    /**
     * Resets only the button label, its enabled state and the checkbox; the adapter's selection
     * and the text colours set by onSelectionChanged are left as they are.
     */
    protected void clear() {
        cancelButton.setEnabled(false);
        cancelButton.setText(getString(R.string.cancelText)+ "(0)");
        selectAllBox.setChecked(false);
    }

    private int getSelectedCount() {
        return getCancelModel().getSelectedPositions().length;
    }

    /**
     * 只选中一笔时，撤单确认框中显示的各项标题和对应的值
     */
    protected abstract String[] getConfirmTitles();
    protected abstract String[] getConfirmValues();
    /**
     * Chooses the dialog by selection size: exactly one uses the subclass rows; all rows gets the
     * cancel-everything prompt; any other count above one gets a two-row summary, e.g. 3 of 5
     * selected shows 3笔. With nothing selected no dialog opens.
     */
    private void showCancelConfirm() {
        final int selected = getSelectedCount();
        if (selected == 1) {
            dialogHelper.showChoice(getString(R.string.cancel_confirm), getConfirmTitles(), getConfirmValues(), null, this, 1);
        } else if (selected > 1) {
            // Expects an adapter to be set on listView by the time this runs.
            if (selected == listView.getAdapter().getItemCount()) {
                dialogHelper.showConfirm(getString(R.string.cancel_confirm), "您确定要撤销全部委托吗？", null, null, this, 1);
            } else {
                final String[] titles = {getString(R.string.order_type),
                        getString(R.string.cancel_count)};
                final String[] values = {getString(R.string.cancel_num),
                        String.valueOf(selected) + "笔"};
                dialogHelper.showChoice(getString(R.string.cancel_confirm), titles, values, null, this, 1);
            }
        }

    }

    /**
     * Selects every row first, so a list of two or more rows gets the cancel-everything prompt and
     * a single row gets the one-entry dialog.
     */
    public final void cancelAll() {
        getCancelModel().selectAll(true);
        showCancelConfirm();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cancel_order_fragment, container, false);

        backContainer = (ViewGroup) rootView.findViewById(R.id.back);

        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new ThinDividerDecoration(getActivity()));

        selectAllBox = (CheckBox) rootView.findViewById(R.id.selectAll);
        cancelButton = (Button) rootView.findViewById(R.id.cancelBtn);

        // Starts disabled; onSelectionChanged enables it once something is selected.
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(cancelClickListener);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the box's new checked state into the adapter's selection.
                getCancelModel().selectAll(selectAllBox.isChecked());
            }
        });

        return rootView;
    }


    private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            showCancelConfirm();
        }
    };

    /**
     * Available to subclasses as a click handler that skips the confirm dialog and calls
     * executeCancel directly.
     */
    protected DebouncedClickListener confirmListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            CancelOrderFragment.this.executeCancel();
        }
    };


    @Override
    public final void onFail(String message) {
        dialogHelper.dismissProgress();
        // Alert id 0 matches neither onOk nor onConfirm, so closing it starts nothing.
        dialogHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    @Override
    public final void onNotify(String message) {
        dialogHelper.dismissProgress();

        // With one entry selected the plain success text is shown. For more, message is parsed as
        // a number, and non-numeric text counts as 0. A result of 0 gives the plain text; any
        // other number, e.g. "2", is put into the failure notice as the count of failed requests.
        if (getSelectedCount() == 1) {
            dialogHelper.showAlertMessageWithCode(null, getString(R.string.cancelOrdered), this, 2);
        } else {
            int successCount = 0;

            try {
                successCount = Integer.parseInt(message);
            } catch(NumberFormatException ignore) { }

            if (successCount == 0) {
                dialogHelper.showAlertMessageWithCode(null, getString(R.string.cancelOrdered), this, 2);
            } else {
                dialogHelper.showAlertMessageWithCode(null, "撤单请求已提交，其中有" + message + "笔请求提示失败，请核查。", this, 2);
            }
        }
    }


    @Override
    public final void onConfirm(int id) {
        // Id 2 is the tag on the alerts shown by onNotify.
        if (id == 2) {
            CancelOrderFragment.this.executeCancel();
        }
    }

    @Override
    public final void onOk(int id) {
        // Id 1 is the tag on every confirm dialog opened by showCancelConfirm.
        if (id == 1) {
            CancelOrderFragment.this.onCancelRequested();
        }
    }

    @Override
    public final void onCancelPressed(int id) {
        // do nothing
    }

    @Override
    public void onResult(ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), error);
    }

    @Override
    public final void onSelectionChanged() {
        // Enables and colours the button by whether anything is selected. It checks the box only
        // when the count equals the adapter's item count, then rewrites the label; e.g. 2 of 4
        // selected gives an enabled button reading the cancel text plus (2), with the box
        // unchecked. An empty list counts as all selected.
        int selectedCount = getSelectedCount();

        if (selectedCount == 0) {
            cancelButton.setEnabled(false);
            cancelButton.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
        } else {
            cancelButton.setEnabled(true);
            cancelButton.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary));
        }

        if (selectedCount == listView.getAdapter().getItemCount()) {
            selectAllBox.setChecked(true);
            selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_blue));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
        }

        cancelButton.setText(getString(R.string.cancelText) + "(" + selectedCount + ")");
    }


}
