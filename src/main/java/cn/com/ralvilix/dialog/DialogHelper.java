/*
 * Implements DialogPresenter with embedded pages and modal dialogs. Loading, empty and retry pages
 * are inflated into a caller's container and tracked as a view and container pair. A repeat show
 * first removes the old page, and a hide removes it and clears both. Every dialog is added under
 * the single shared dialogTag, and each show first dismisses any dialog still showing under that
 * tag. The activity subclass passes the result code in the CODE argument, while the fragment
 * subclass makes its fragment the dialog's target with the code as request code.
 */
package cn.com.ralvilix.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.MessageFormatter;
import com.net.task.ErrorCode;

/**
 * Package-private base; DialogFactory creates its two subclasses.
 */
abstract class DialogHelper implements DialogPresenter {
    /**
     * Shared by every helper instance; getDialogFragment looks dialogs up by this tag.
     */
    static String dialogTag = "DialogFragment";

    // =============== Loading页面 关联到容器中，嵌入式
    private View loadingView;
    /**
     * Both fields are set together after a successful add and cleared together by hideLoading; the
     * same pairing holds for the empty and retry fields below.
     */
    private ViewGroup loadingContainer;

    // =============== NODATA页面 关联到容器中，嵌入式
    private View noDataView;
    private ViewGroup noDataContainer;

    // =============== Retry页面 关联到容器中，嵌入式
    private View retryView;
    private ViewGroup retryContainer;

    // =============== ProgressDialog 关联到Fragment中
    ProgressDialogFragment noticeDialog;

    // 展示Loading过程中的错误提示
    @Override
    public final void showErrorView(ViewGroup container, ErrorCode error, View.OnClickListener listener) {
        if (container == null) {
            return;
        }
        // The formatted error becomes the retry page's message; passing a null btnStr keeps the
        // button's layout text.
        String strError = MessageFormatter.errorMessage(error);
        showRetryViewWithTitle(container, strError, null, listener);
    }

    @Override
    public final void showEmptyView(ViewGroup container, String title) {
        if (container == null) {
            return;
        }
        try {
            // Any earlier empty page is removed first, so one empty page stays per helper.
            if (noDataView != null) {
                hideEmpty();
            }
            // Inflated with the container for layout params but not attached; addView below
            // attaches it.
            noDataView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_nodata, container, false);
            // A null title keeps whatever tip text the layout defines.
            if (title != null) {
                TextView noDataTip = (TextView) noDataView.findViewById(R.id.noDataTip);
                noDataTip.setText(title);
            }
            // Match-parent size replaces the params from inflate, so the page covers the whole
            // container.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            noDataView.setLayoutParams(params);
            container.addView(noDataView);
            // Recorded only after addView succeeds, which is what lets hideEmpty find the page.
            noDataContainer = container;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 重试页面
    @Override
    public final void showRetryView(ViewGroup container, String btnStr, View.OnClickListener listener) {
        // A null title hides the message line and leaves only the button.
        showRetryViewWithTitle(container, null, btnStr, listener);
    }

    @Override
    public final void showRetryViewWithTitle(ViewGroup container, String title, String btnStr, View.OnClickListener listener) {
        if (container == null) {
            return;
        }

        try {
            // Any earlier retry page is removed first, so one retry page stays per helper.
            if (retryView != null) {
                hideRetry();
            }
            retryView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_retry, container, false);
            Button buttonView = (Button) retryView.findViewById(R.id.retryBtn);
            // The listener is attached as given; with a null listener the button does nothing on
            // click.
            buttonView.setOnClickListener(listener);
            if (btnStr != null && btnStr.length() > 0) {
                buttonView.setText(btnStr);
            }

            TextView msgView = (TextView) retryView.findViewById(R.id.message);
            // A null or empty title means GONE, so the message takes no space; showRetryView, for
            // example, passes null and shows just the button.
            if (title != null && title.length() > 0) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(title);
            } else {
                msgView.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            retryView.setLayoutParams(params);
            container.addView(retryView);
            retryContainer = container;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showWarning(String text) {
        // Warnings are shown as a toast, not as a dialog.
        showStatus(text);
    }

    @Override
    public final void showMessageWithCode(String text, String message, int confirm_code) {
        // The first argument becomes the dialog title and the second its body. A null button text
        // lets MessageDialogFragment fall back to the platform OK label.
        showConfirmWithCode(text, message, null, confirm_code);
    }

    /**
     * First removes any loading page this helper placed earlier,
     * then inflates a new one into container.
     */
    @Override
    public final void showLoadingIn(ViewGroup container) {
        if (container == null) {
            return;
        }

        // Removal happens before inflating, so calling this twice leaves one loading page, even
        // across different containers.
        if (loadingView != null) {
            hideLoading();
        }

        try {
            loadingView = LayoutInflater.from(container.getContext()).inflate(R.layout.page_loading, container, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            loadingView.setLayoutParams(params);
            container.addView(loadingView);
            // The container is remembered so hideLoading removes the page from the same parent it
            // was added to.
            loadingContainer = container;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void showErrorDialog(ErrorCode error) {
        // Despite the method name, the formatted error is shown through showStatus as a toast.
        String strError = MessageFormatter.errorMessage(error);
        showStatus(strError);
    }

    @Override
    public final void hideLoading() {
        // Does nothing unless a page is tracked. Both references are cleared even when removeView
        // throws, so the next show starts fresh.
        if (loadingContainer != null && loadingView != null) {
            try {
                loadingContainer.removeView(loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingView = null;
            loadingContainer = null;
        }
    }

    @Override
    public final void hideRetry() {
        // Same pattern as hideLoading, applied to the retry page.
        if (retryContainer != null && retryView != null) {
            try {
                retryContainer.removeView(retryView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            retryView = null;
            retryContainer = null;
        }
    }

    @Override
    public final void hideEmpty() {
        if (noDataContainer != null && noDataView != null) {
            try {
                noDataContainer.removeView(noDataView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noDataView = null;
            noDataContainer = null;
        }
    }

    @Override
    public final boolean dismissAnyDialog() {
        // Dismisses whatever dialog is found under dialogTag (progress, message or confirm) and
        // returns whether there was one.
        DialogFragment progressDialog = getDialogFragment();
        // In the fragment helper a detached fragment has no manager, so this returns false.
        if (progressDialog != null) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public final void dismissProgress() {
        // Acts only on the dialog kept by showProgressWithCode. Clearing noticeDialog makes a second
        // call do nothing.
        if (noticeDialog != null && noticeDialog.getFragmentManager() != null) {
            // A null manager means the dialog is not attached; the reference is then kept for a
            // later call.
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }

    /**
     * Returns the dialog fragment found under dialogTag in the subclass's manager, or null when
     * none is there.
     */
    abstract DialogFragment getDialogFragment();

    /**
     * Inflates the custom toast layout without a parent and shows the text large and centered, 200
     * pixels below the middle, for the long duration. Any failure, such as a null context, is
     * printed and no toast appears.
     */
    protected static void showToastView(Context context, String text) {
        try {
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
            TextView title = (TextView) toastRoot.findViewById(R.id.titleLarge);
            title.setVisibility(View.VISIBLE);
            title.setText(text);
            toastRoot.requestLayout();

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 200);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastRoot);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the activity's support fragment manager. Because an activity can't be a target
     * fragment, result codes go into the CODE argument, which dialogs read back when the activity
     * is their listener.
     */
    static final class ActivityDialogHelper extends DialogHelper {

        private final FragmentActivity activity;

        ActivityDialogHelper(FragmentActivity activity) {
            this.activity = activity;
        }

        // 确认对话框
        @Override
        public final void showConfirmWithCode(String title, String text,
                                              String positive_button, int code) {

            // Returns early when there is no manager to show in.
            if (activity.getSupportFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            // A dialog still showing under the shared tag is dismissed and logged before the new
            // one takes the tag.
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putString("OK_TEXT", positive_button);
            args.putInt("CODE", code);
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.setArguments(args);
            // Shown under dialogTag so later shows and dismissAnyDialog can find it.
            messageDialogFragment.show(activity.getSupportFragmentManager(), dialogTag);
        }

        @Override
        public final void showConfirmWithTexts(String title, String text,
                                               String positive_button, String negative_button, int resultCode) {

            if (activity.getSupportFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putString("OK_TEXT", positive_button);
            // The negative label travels as CANCEL_TEXT alongside the positive OK_TEXT.
            args.putString("CANCEL_TEXT", negative_button);
            args.putInt("CODE", resultCode);
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setCancelable(false);
            confirmDialog.setArguments(args);
            confirmDialog.show(activity.getSupportFragmentManager(), dialogTag);
        }

        @Override
        public final void showChoiceWithCode(String title, String[] texts, String[] codes,
                                             String negative_button, int resultCode) {

            if (activity.getSupportFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            // Labels and values go in as two arrays under KEYS and VALUES, and the negative button
            // label is stored under OK_TEXT.
            args.putStringArray("KEYS", texts);
            args.putStringArray("VALUES", codes);
            args.putString("OK_TEXT", negative_button);
            args.putInt("CODE", resultCode);
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setCancelable(false);
            confirmDialog.setArguments(args);
            confirmDialog.show(activity.getSupportFragmentManager(), dialogTag);
        }

        // 展示Toast
        @Override
        public final void showStatus(String text) {
            // showToastView already catches its own failures, so this catch is a second guard.
            try {
                showToastView(activity, text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void showProgressWithCode(String text, int resultCode) {
            if (activity.getSupportFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }
            // Kept in noticeDialog so dismissProgress can close exactly this dialog later. Unlike
            // the other dialogs, its arguments use lowercase message and code keys.
            noticeDialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", text);
            args.putInt("code", resultCode);
            noticeDialog.setArguments(args);
            noticeDialog.setCancelable(false);
            noticeDialog.show(activity.getSupportFragmentManager(), dialogTag);
        }

        @Override
        final DialogFragment getDialogFragment() {
            // Looks up whatever is registered under the shared tag, which may be any of the dialog
            // types shown above.
            return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        }
    }

    /**
     * Shows dialogs in the manager that holds the fragment itself and makes that fragment their
     * target, with the result code as request code, so no CODE argument is stored. If the target
     * doesn't implement a dialog's listener, MessageDialogFragment falls back to the activity and
     * reads CODE. CODE is absent, so Bundle.getInt yields 0.
     */
    static final class FragmentDialogHelper extends DialogHelper {

        private final Fragment fragment;

        FragmentDialogHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        // 确认对话框
        @Override
        public final void showConfirmWithCode(String title, String text,
                                              String positive_button, int code) {
            // A detached fragment has no manager, so nothing is shown.
            if (fragment.getFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }

            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putString("OK_TEXT", positive_button);
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.setArguments(args);
            // The code rides on the target request code; MessageDialogFragment passes it to
            // onConfirm when this fragment implements ConfirmListener.
            messageDialogFragment.setTargetFragment(fragment, code);
            messageDialogFragment.show(fragment.getFragmentManager(), dialogTag);
        }

        @Override
        public final void showConfirmWithTexts(String title, String text,
                                               String positive_button, String negative_button, int resultCode) {
            if (fragment.getFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }
            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putString("TEXT", text);
            args.putString("OK_TEXT", positive_button);
            args.putString("CANCEL_TEXT", negative_button);
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setCancelable(false);
            confirmDialog.setArguments(args);
            confirmDialog.setTargetFragment(fragment, resultCode);
            confirmDialog.show(fragment.getFragmentManager(), dialogTag);
        }

        @Override
        public final void showChoiceWithCode(String title, String[] texts, String[] codes,
                                             String negative_button, int resultCode) {
            if (fragment.getFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }

            Bundle args = new Bundle();
            args.putString("TITLE", title);
            args.putStringArray("KEYS", texts);
            args.putStringArray("VALUES", codes);
            args.putString("OK_TEXT", negative_button);
            // Same argument layout as the activity version, minus CODE.
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setCancelable(false);
            confirmDialog.setArguments(args);
            confirmDialog.setTargetFragment(fragment, resultCode);
            confirmDialog.show(fragment.getFragmentManager(), dialogTag);
        }

        // 展示Toast
        @Override
        public final void showStatus(String text) {
            try {
                // getContext is null once the fragment is detached; showToastView then fails
                // inside its own try and shows nothing.
                showToastView(fragment.getContext(), text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void showProgressWithCode(String text, int code) {
            if (fragment.getFragmentManager() == null) {
                return;
            }
            DialogFragment df = getDialogFragment();
            if (df != null && df.getDialog() != null) {
                df.dismiss();
                Log.w("Interactive", df.getClass().getSimpleName() + "没有关闭。");
            }

            noticeDialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", text);
            noticeDialog.setArguments(args);
            noticeDialog.setCancelable(false);
            // The code goes only into the target request code, not into the arguments as in the
            // activity helper.
            noticeDialog.setTargetFragment(fragment, code);
            noticeDialog.show(fragment.getFragmentManager(), dialogTag);
        }

        @Override
        final DialogFragment getDialogFragment() {
            // A null manager yields null, so callers see no dialog rather than a crash.
            return (fragment.getFragmentManager() == null) ? null : (DialogFragment) fragment.getFragmentManager().findFragmentByTag(dialogTag);
        }
    }

}
