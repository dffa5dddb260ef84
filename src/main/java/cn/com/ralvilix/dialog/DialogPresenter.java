/*
 * Declares the dialog and page-state operations a screen offers. They cover in-page error, empty,
 * retry and loading views, coded confirm, choice, message and progress dialogs, and short warning
 * and status messages. Unlike DialogApi, none of the methods takes a Context, Fragment or
 * Activity, so an implementation must supply its own host and hand results back through the int
 * codes.
 */
package cn.com.ralvilix.dialog;

import android.view.View;
import android.view.ViewGroup;

import com.net.task.ErrorCode;

public interface DialogPresenter {

    void showErrorView(final ViewGroup parent, final ErrorCode errorCode, final View.OnClickListener listener);

    void showEmptyView(final ViewGroup parent, final String text);

    void showRetryView(final ViewGroup parent, final String text, final View.OnClickListener listener);

    void showRetryViewWithTitle(final ViewGroup parent, final String title, final String text, final View.OnClickListener listener);

    void showConfirmWithCode(final String message, final String okText, final String cancelText, final int code);

    void showConfirmWithTexts(final String title, final String message, final String okText, final String cancelText, final int code);

    void showChoiceWithCode(final String title, final String[] keys, final String[] values, final String okText, final int code);

    void showWarning(final String message);

    void showStatus(final String message);

    void showMessageWithCode(final String title, final String message, final int code);

    void showLoadingIn(final ViewGroup parent);

    void showProgressWithCode(final String text, final int code);

    void showErrorDialog(final ErrorCode errorCode);

    void hideLoading();

    void hideRetry();

    void hideEmpty();

    boolean dismissAnyDialog();

    void dismissProgress();

}
