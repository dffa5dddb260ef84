/*
 * Declares the app's deprecated toolkit for dialogs and page states, implemented by DialogManager.
 * Its methods fall into three groups. The first adds views into a caller's ViewGroup (empty,
 * retry, loading) and has matching hide methods. The second shows dialog fragments against a
 * Fragment or FragmentActivity with an int code that is handed back to the caller. The third shows
 * toasts. Each in-page view or progress dialog stays until its hide or dismiss call is made.
 */
package cn.com.ralvilix.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.net.task.ErrorCode;

@Deprecated
public interface DialogApi {

    void showEmpty(final Context context, final ViewGroup parent, final String tip);

    void showRetry(final Context context, final ViewGroup parent, final String buttonText, final View.OnClickListener listener);

    /**
     * DialogManager turns the error code into text with MessageFormatter and shows it as a toast
     * with a single large title.
     */
    void showError(final Context context, final ErrorCode errorCode);

    void showProgressInFragment(final android.support.v4.app.Fragment target, final String message, final int code);

    void showProgressInActivity(final android.support.v4.app.FragmentActivity target, final String message);

    void showAlertWithTitle(final String title, final String message, final String okText, final android.support.v4.app.FragmentActivity target, final int code);

    void showAlertMessage(final String title, final String message, final android.support.v4.app.Fragment target);

    void showAlertMessageWithCode(final String title, final String message, final android.support.v4.app.Fragment target, final int code);

    void showLoading(final Context context, final ViewGroup parent);

    void showTip(final String message, final android.support.v4.app.Fragment parent);

    void showConfirm(final String title, final String message, final String okText, final String cancelText, final android.support.v4.app.Fragment target, final int code);

    void showConfirmInActivity(final String title, final String message, final String okText, final String cancelText, final android.support.v4.app.FragmentActivity target, final int code);

    /**
     * Keys and values are matched by index. KeyValueAdapter shows empty text where values is null
     * or shorter than keys.
     */
    void showChoice(final String title, final String[] keys, final String[] values, final String okText, final android.support.v4.app.Fragment target, final int code);

    void showToast(final Context context, final String title, final String text);

    void showShortToast(final Context context, final String message);

    void hideLoading();

    void hideRetry();

    void hideEmpty();

    void dismissProgress();

}
