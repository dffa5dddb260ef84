package cn.com.ralvilix.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog fragment whose window spans the screen's width and sits at a chosen edge (the quick
 * order panels: bottom in portrait, right in landscape).
 */
public class FullScreenDialogFragment extends DialogFragment {
    private int gravity = Gravity.BOTTOM;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyGravity();
    }

    /** Places the window at the given edge (a Gravity value). */
    public final void setDialogGravity(int gravity) {
        this.gravity = gravity;
        applyGravity();
    }

    private void applyGravity() {
        if (getDialog() == null || getDialog().getWindow() == null)
            return;
        Window window = getDialog().getWindow();
        window.setGravity(gravity);
        if (gravity == Gravity.RIGHT || gravity == Gravity.LEFT)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Closes the panel; with allowStateLoss it may close after the host saved its state. */
    public final void dismissDialog(boolean allowStateLoss) {
        if (allowStateLoss)
            dismissAllowingStateLoss();
        else
            dismiss();
    }
}
