/*
 * Shows a non-cancelable fingerprint prompt over a fragment and reports success or failure to that
 * fragment if it implements FingerprintListener. onViewCreated fills in the texts and obtains the
 * FingerprintManagerCompat. onResume then starts a fresh authentication with a new
 * CancellationSignal, and onPause cancels it, so scanning runs only while the dialog is resumed.
 * On the third failed match, or when the cancel button is pressed, the dialog is dismissed and
 * failure is reported. A success dismisses it and reports success.
 */
package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class FingerprintDialog extends ImmersiveDialogFragment {
    /**
     * Counts failed matches for this dialog instance. It is never reset, so failures before and
     * after a pause add up.
     */
    private int failCount;
    private android.support.v4.os.CancellationSignal cancellationSignal;
    private android.support.v4.hardware.fingerprint.FingerprintManagerCompat fingerprintManager;
    private Button cancelButton;
    private TextView titleView, contentView;

    public interface FingerprintListener {
        void onSuccess();

        void onFailure();
    }

    public static void show(String text, android.support.v4.app.Fragment caller) {
        Bundle args = new Bundle();
        // TITLE is stored as null so that onViewCreated uses its default title.
        args.putString("TITLE", null);
        args.putString("TEXT", text);

        FingerprintDialog dialog = new FingerprintDialog();
        dialog.setCancelable(false);
        dialog.setArguments(args);
        dialog.setTargetFragment(caller, 0);
        if (caller.getActivity() != null && caller.getActivity().getSupportFragmentManager() != null) {
            dialog.show(caller.getActivity().getSupportFragmentManager(), null);
        }
    }

    private void onRetriesExhausted() {
        dismiss();
        if (getTargetFragment() instanceof FingerprintListener)
            ((FingerprintListener) getTargetFragment()).onFailure();
    }

    private android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback authCallback = new android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Only error 7 is handled: it dismisses the dialog and shows a toast but does not
            // notify the listener. Any other error leaves the dialog open and unreported.
            if (errMsgId == 7) {
                /* 连续尝试达到上限 */
                dismiss();
                new DialogManager().showShortToast(getContext(), errString.toString());
            }
        }

        @Override
        public void onAuthenticationSucceeded(android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result) {
            dismiss();
            if (getTargetFragment() instanceof FingerprintListener) {
                ((FingerprintListener) getTargetFragment()).onSuccess();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // Example: the first failure shows the retry text with 1 and the second with 2. The
            // third calls onRetriesExhausted instead of updating the title.
            failCount += 1;
            if (failCount == 3)
                onRetriesExhausted();
            else
                titleView.setText("再试一次" + failCount);
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finger_unlock_dialog_fragment, container, false);
        titleView = view.findViewById(R.id.titleTv);
        cancelButton = view.findViewById(R.id.okBtn);
        contentView = view.findViewById(R.id.contentTv);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new signal is created each time because the one from the last pause has been
        // cancelled. fingerprintManager is set in onViewCreated, which runs before onResume.
        cancellationSignal = new android.support.v4.os.CancellationSignal();
        // start listening for a fingerprint through the compat implementation
        fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();

        CharSequence title = args.getString("TITLE");
        title = title != null ? title : "指纹解锁";
        titleView.setText(title);

        String cancelText = getString(android.R.string.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                // Pressing cancel reports the same failure callback as running out of retries,
                // with no separate outcome.
                onRetriesExhausted();
            }
        });

        String text = args.getString("TEXT");
        contentView.setText(text);

        fingerprintManager = android.support.v4.hardware.fingerprint.FingerprintManagerCompat.from(getContext());
    }
}
