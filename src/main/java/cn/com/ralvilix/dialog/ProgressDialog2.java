package cn.com.ralvilix.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.model.ResourceIds;

public final class ProgressDialog2 extends ImmersiveDialogFragment {
    private TextView messageView;

    /**
     * Returns the dialog only when it was shown. Returns null when no host is available or when
     * showing throws.
     */
    public static ProgressDialog2 showProgress(final String message, final android.support.v4.b.j target, final int code) {
        final ProgressDialog2 dialog = new ProgressDialog2();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.a(target, code);
        if (target.av() != null && target.av().aX() != null) {
            try {
                dialog.a(target.av().aX(), null);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static ProgressDialog2 showProgressInActivity(final String message, final android.support.v4.b.k target) {
        final ProgressDialog2 dialog = new ProgressDialog2();
        Bundle args = new Bundle();
        args.putString("message", message);
        // Only this path stores "code". On the showProgress path, getInt("code") yields Bundle's
        // default of 0.
        args.putInt("code", -1);
        dialog.setArguments(args);
        dialog.as();
        if (target.aX() != null)
            try {
                dialog.a(target.aX(), null);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }

        return null;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View retv = inflater.inflate(ResourceIds.Layout2.common_progress_dialog, container, false);
        messageView = retv.findViewById(ResourceIds.Id.message_tv);
        final Bundle args = this.kf;
        // Back is consumed by returning true, so the host never sees it. Every other key passes
        // through.
        this.jW.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean retv = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ProgressDialog2.this.h(false);

                    // kg is checked before av(). The first gets ki and the second gets the "code"
                    // argument, never both.
                    if (ProgressDialog2.this.kg instanceof CodeListener)
                        ((CodeListener) ProgressDialog2.this.kg).onCode(ProgressDialog2.this.ki);
                    else if (ProgressDialog2.this.av() instanceof CodeListener)
                        ((CodeListener) ProgressDialog2.this.av()).onCode(args.getInt("code"));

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

        final Bundle args = this.kf;
        if (args != null) {
            final String message = args.getString("message");
            // A null or empty message keeps whatever text the layout defines.
            if (messageView != null && message != null && message.length() > 0)
                messageView.setText(message);
        }
    }
}
