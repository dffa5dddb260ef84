/*
 * Shows a titleless dialog listing repayment-priority strings and reports the one tapped. show
 * creates the dialog and gives it the items and a SelectListener. onCreateView inflates the list,
 * then onActivityCreated attaches a RepayPriorAdapter that targets this dialog for clicks. onStart
 * sizes the window to 40% of screen width. A tap dismisses the dialog first and then forwards the
 * string.
 */
package cn.com.ralvilix.trade.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

/** 还款优先设置对话框 */
public final class RepayPriorDialog extends DialogFragment implements RepayPriorAdapter.ItemClickListener {
    /**
     * Assigned in onCreateView and used in onActivityCreated, which relies on the fragment
     * lifecycle running the view creation first.
     */
    private ListView listView;
    /** 数据 */
    private ArrayList<String> items;
    /** 监听器 */
    private SelectListener listener;
    /** 参数键:数据 */
    private static final String ARG_ITEMS = "items";

    /**
     * 显示选择对话框
     *
     * @param activity activity
     * @param listener 监听器
     * @param items    数据
     */
    public static void show(final FragmentActivity activity, final SelectListener listener, final ArrayList<String> items) {
        // items and listener are kept in plain fields, and items are also put in the arguments
        // Bundle so a recreated dialog still has them; the caller's list instance is handed on to the adapter.
        final RepayPriorDialog dialog = new RepayPriorDialog();
        dialog.items = items;
        dialog.listener = listener;
        final Bundle args = new Bundle();
        args.putStringArrayList(ARG_ITEMS, items);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public final void onItemClick(final String content) {
        // Dismiss comes before the callback, and with no listener the tap only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onSelect(content);
        }
    }


    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // When the dialog did not come through show, the field is null and the copy in the
        // arguments fills it; items must be non-null by this point because the adapter calls
        // size() on it.
        if (items == null && getArguments() != null) {
            items = getArguments().getStringArrayList(ARG_ITEMS);
        }
        final RepayPriorAdapter adapter = new RepayPriorAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.rzrq_repayprior_dialogfragment, null, false);
        listView = (ListView) root.findViewById(R.id.list);
        // A window feature must be requested before the dialog's content is set, and onCreateView
        // runs before DialogFragment sets the content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The width is 40% of the display width, truncated to an int (1080 px gives 432 px);
            // the height wraps the list.
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.4), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 项目选择监听 */
    public interface SelectListener {
        void onSelect(String content);
    }
}
