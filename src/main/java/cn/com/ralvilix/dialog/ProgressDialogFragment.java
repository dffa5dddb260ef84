/*
 * Shows a progress dialog with an optional message and lets the back key close it while reporting
 * a code. The two static factories pass the code in different ways. showProgress sets the target
 * fragment and request code. showProgressInActivity stores -1 under code in the arguments and
 * makes the dialog non-cancelable. Each returns the shown dialog, or null if showing failed.
 * onCreateView installs the back-key handler, and onViewCreated fills in the message.
 */
package cn.com.ralvilix.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public final class ProgressDialogFragment extends ImmersiveDialogFragment {
    private TextView messageView;

    public static ProgressDialogFragment showProgress(final String message, final android.support.v4.app.Fragment target, final int code) {
        final ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, code);
        // If the activity is null or show throws, null is returned, and DialogManager stores that
        // null as its progress dialog.
        if (target.getActivity() != null && target.getActivity().getSupportFragmentManager() != null) {
            try {
                dialog.show(target.getFragmentManager(), null);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static ProgressDialogFragment showProgressInActivity(final String message, final android.support.v4.app.FragmentActivity target) {
        final ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("code", -1);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        if (target.getSupportFragmentManager() != null)
            try {
                dialog.show(target.getSupportFragmentManager(), null);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }

        return null;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View retv = inflater.inflate(R.layout.common_progress_dialog, container, false);
        messageView = retv.findViewById(R.id.message_tv);
        final Bundle args = this.getArguments();
        // The dialog's key listener sees the back press before the dialog's own cancel handling,
        // so back closes this dialog even when it is non-cancelable.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean retv = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ProgressDialogFragment.this.dismiss();

                    // If the target fragment implements CodeListener, it gets the request code.
                    // Otherwise an activity that implements CodeListener gets the code argument:
                    // -1 from showProgressInActivity, or 0 when none was stored.
                    if (ProgressDialogFragment.this.getTargetFragment() instanceof CodeListener)
                        ((CodeListener) ProgressDialogFragment.this.getTargetFragment()).onCode(ProgressDialogFragment.this.getTargetRequestCode());
                    else if (ProgressDialogFragment.this.getActivity() instanceof CodeListener)
                        ((CodeListener) ProgressDialogFragment.this.getActivity()).onCode(args.getInt("code"));

                    // Returning true consumes the back key. Other keys return false and follow
                    // their normal path.
                    retv = true;
                }

                return retv;
            }
        });

        return retv;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = this.getArguments();
        if (args != null) {
            final String message = args.getString("message");
            // A null view, or a null or empty message, leaves the layout's own text.
            if (messageView != null && message != null && message.length() > 0)
                messageView.setText(message);
        }
    }
}
