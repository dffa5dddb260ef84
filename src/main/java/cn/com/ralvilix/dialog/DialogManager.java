/*
 * Implements DialogApi in three ways: it inflates page-state views into containers the caller
 * supplies, passes dialogs on to the static show methods of the dialog fragment classes, and
 * builds custom toasts. It holds one loading, one retry and one empty view, each paired with the
 * ViewGroup it was added to, and showing a new one first removes the old one through the matching
 * hide method. The progress dialog fragment is remembered so that dismissProgress can close it.
 * Each Context passed in is cast to Activity to get its inflater. A non-Activity context makes the
 * cast throw, which is caught and printed, so nothing is shown.
 */
package cn.com.ralvilix.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.MessageFormatter;

import com.net.task.ErrorCode;

public final class DialogManager implements DialogApi {
    /**
     * Each view is non-null only while it is attached to the parent stored beside it, and the hide
     * methods clear both together.
     */
    private View loadingView, retryView, emptyView;
    private ProgressDialogFragment progressDialog;
    private ViewGroup loadingParent, retryParent, emptyParent;

    @Override
    public final void showEmpty(final Context context, final ViewGroup parent, final String tip) {
        // A null context or parent does nothing, and any previous empty view stays in place.
        if (context != null && parent != null) {
            try {
                hideEmpty();
                // Inflating with a null root gives a view without layout params, so match-parent
                // params are set below before it is added.
                emptyView = ((Activity) context).getLayoutInflater().inflate(R.layout.page_nodata, null);
                // A null tip keeps whatever text the layout defines.
                if (tip != null) {
                    ((TextView) emptyView.findViewById(R.id.noDataTip)).setText(tip);
                }
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(params);
                parent.addView(emptyView);
                emptyParent = parent;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showRetry(final Context context, final ViewGroup parent, final String buttonText, final View.OnClickListener listener) {
        if (context != null && parent != null) {
            try {
                hideRetry();
                retryView = ((Activity) context).getLayoutInflater().inflate(R.layout.page_retry, null);
                final Button retryButton = retryView.findViewById(R.id.retryBtn);
                retryButton.setOnClickListener(listener);
                // Null or empty button text keeps the layout's label. The listener is set even
                // when it is null.
                if (buttonText != null && buttonText.length() > 0) {
                    retryButton.setText(buttonText);
                }
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                retryView.setLayoutParams(params);
                parent.addView(retryView);
                retryParent = parent;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showError(Context context, ErrorCode errorCode) {
        // Passing null as the text selects the large-title layout in showToast.
        showToast(context, MessageFormatter.errorMessage(errorCode), null);
    }

    @Override
    public final void showProgressInFragment(final android.support.v4.app.Fragment target, final String message, final int code) {
        if (target != null) {
            try {
                // showProgress returns null when the dialog could not be shown, and in that case
                // this overwrites any earlier reference with null.
                progressDialog = ProgressDialogFragment.showProgress(message, target, code);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showProgressInActivity(final android.support.v4.app.FragmentActivity target, final String message) {
        if (target != null) {
            try {
                progressDialog = ProgressDialogFragment.showProgressInActivity(message, target);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showAlertWithTitle(final String title, final String message, final String okText, final android.support.v4.app.FragmentActivity target, final int code) {
        // These dialog methods pass straight through to the fragment classes and do no null checks
        // of their own.
        MessageDialogFragment.showCodedMessage(title, message, okText, target, code);
    }

    @Override
    public final void showAlertMessage(final String title, final String message, final android.support.v4.app.Fragment target) {
        // Uses code 0 because the caller gives none.
        MessageDialogFragment.showMessage(title, message, target, 0);
    }

    @Override
    public final void showAlertMessageWithCode(final String title, final String message, final android.support.v4.app.Fragment target, final int code) {
        MessageDialogFragment.showMessage(title, message, target, code);
    }

    @Override
    public final void showLoading(final Context context, final ViewGroup parent) {
        if (context != null) {
            // The old loading view is removed even when the new parent is null, so passing a null
            // parent only hides it.
            if (loadingView != null)
                hideLoading();
            if (parent != null) {
                try {
                    loadingView = ((Activity) context).getLayoutInflater().inflate(R.layout.page_loading, null);
                    final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    loadingView.setLayoutParams(params);
                    parent.addView(loadingView);
                    loadingParent = parent;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void showTip(final String message, final android.support.v4.app.Fragment parent) {
        CountdownDialogFragment.showCountdown(message, parent);
    }

    @Override
    public final void showConfirm(final String title, final String message, final String okText, final String cancelText, final android.support.v4.app.Fragment target, final int code) {
        ConfirmDialog.showConfirm(title, message, okText, cancelText, target, code);
    }

    @Override
    public final void showConfirmInActivity(final String title, final String message, final String okText, final String cancelText, final android.support.v4.app.FragmentActivity target, final int code) {
        ConfirmDialog.showConfirmInActivity(title, message, okText, cancelText, target, code);
    }

    @Override
    public final void showChoice(final String title, final String[] keys, final String[] values, final String okText, final android.support.v4.app.Fragment target, final int code) {
        ConfirmDialog.showChoice(title, keys, values, okText, target, code);
    }

    @Override
    public final void showToast(final Context context, final String title, final String text) {
        if (context != null) {
            try {
                final View toastView = ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null);
                // Non-null text switches to the two-line form, with a small title above the text.
                // Otherwise only the large title is set and shown.
                if (text != null) {
                    TextView titleSmallView = toastView.findViewById(R.id.titleSmall);
                    TextView textView = toastView.findViewById(R.id.text);
                    titleSmallView.setVisibility(View.VISIBLE);
                    titleSmallView.setText(title);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                } else {
                    TextView titleLargeView = toastView.findViewById(R.id.titleLarge);
                    titleLargeView.setVisibility(View.VISIBLE);
                    titleLargeView.setText(title);
                }
                toastView.requestLayout();
                // The toast is centred, offset by 200 pixels vertically, and uses the long
                // duration.
                final Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 200);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showShortToast(Context context, String message) {
        // Goes through showToast, so it gets the same long duration and large-title form as
        // showError.
        showToast(context, message, null);
    }

    @Override
    public final void hideLoading() {
        if (loadingParent != null && loadingView != null) {
            try {
                // The fields are cleared even if removal throws, so the next show starts without a
                // stale reference.
                loadingParent.removeView(loadingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingView = null;
            loadingParent = null;
        }
    }

    @Override
    public final void hideRetry() {
        if (retryParent != null && retryView != null) {
            try {
                retryParent.removeView(retryView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retryView = null;
            retryParent = null;
        }
    }

    @Override
    public final void hideEmpty() {
        if (emptyParent != null && emptyView != null) {
            try {
                emptyParent.removeView(emptyView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            emptyView = null;
            emptyParent = null;
        }
    }

    @Override
    public final void dismissProgress() {
        try {
            // The reference is kept after dismissal, and any exception from dismissing is
            // swallowed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
