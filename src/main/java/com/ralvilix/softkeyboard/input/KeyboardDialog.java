/*
 * Sets up a dialog in the platform input-method theme that sits at the bottom of the screen, full
 * width and as tall as its content, in a non-focusable window.
 */
package com.ralvilix.softkeyboard.input;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public final class KeyboardDialog extends Dialog {

    public KeyboardDialog(Context context) {
        super(context, android.R.style.Theme_Holo_InputMethod);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        int gravity = lp.gravity;
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(lp);
        // The second argument is the mask: FLAG_DIM_BEHIND appears there but not in the flags, so
        // dimming is cleared while the other two flags are set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

}
