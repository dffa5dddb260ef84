package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.model.ResourceIds;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class FingerprintDialog extends ImmersiveDialogFragment {
    /**
     * Counts failed matches for this dialog instance. onResume does not reset it, so failures add
     * up across pauses.
     */
    private int failCount;
    private android.support.v4.g.b cancellationSignal;
    private android.support.v4.d.a.a fingerprintManager;
    private Button cancelButton;
    private TextView titleView, contentView;

    public interface FingerprintListener {
        void onSuccess();

        void onFailure();
    }

    public static void show(String text, android.support.v4.b.j caller) {
        Bundle args = new Bundle();
        args.putString("TITLE", null);
        args.putString("TEXT", text);

        FingerprintDialog dialog = new FingerprintDialog();
        dialog.as();
        dialog.setArguments(args);
        dialog.a(caller, 0);
        if (caller.av() != null && caller.av().aX() != null) {
            dialog.a(caller.av().aX(), null);
        }
    }

    /**
     * Reports onFailure to kg when kg implements FingerprintListener. This runs both after three
     * failed matches and from the Cancel button.
     */
    private void onRetriesExhausted() {
        h(false);
        if (kg instanceof FingerprintListener)
            ((FingerprintListener) kg).onFailure();
    }

    private android.support.v4.d.a.a.b authCallback = new android.support.v4.d.a.a.b() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Only error code 7 is handled: the dialog closes, the error text is shown as a toast,
            // and no listener is told. Any other error leaves the dialog open.
            if (errMsgId == 7) {
                /* 连续尝试达到上限 */
                h(false);
                new DialogManager().showShortToast(getContext(), errString.toString());
            }
        }

        @Override
        public void bR() {
            h(false);
            if (kg instanceof FingerprintListener) {
                ((FingerprintListener) kg).onSuccess();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            failCount += 1;
            // Failures 1 and 2 show the retry text with the count. The third failure ends the
            // attempt.
            if (failCount == 3)
                onRetriesExhausted();
            else
                titleView.setText("再试一次" + failCount);
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout2.finger_unlock_dialog_fragment, container, false);
        titleView = view.findViewById(ResourceIds.Id.titleTv);
        cancelButton = view.findViewById(ResourceIds.Id.okBtn);
        contentView = view.findViewById(ResourceIds.Id.contentTv);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancelling on pause stops listening. onResume starts again with a fresh signal, because
        // a cancelled signal cannot be reused.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        cancellationSignal = new android.support.v4.g.b();
        // start listening for a fingerprint through the compat implementation
        android.support.v4.d.a.a.qe.a(fingerprintManager.mContext, cancellationSignal, authCallback);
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
                onRetriesExhausted();
            }
        });

        String text = args.getString("TEXT");
        contentView.setText(text);

        // onViewCreated runs before onResume, so fingerprintManager is already set when listening
        // starts.
        fingerprintManager = android.support.v4.d.a.a.H(getContext());
    }
}
