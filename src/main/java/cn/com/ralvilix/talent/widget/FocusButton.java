/*
 * An image button that shows one of two theme drawables according to its own focused flag.
 * setFocused stores the flag and reloads the image, and getFocused reports it.
 */
package cn.com.ralvilix.talent.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.util.ResUtil;

public class FocusButton extends AppCompatImageButton {
    public FocusButton(Context context) {
        this(context,null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateDrawable();
    }

    /**
     * Field initializers run before the constructor body, so this is already false when the
     * constructor calls updateDrawable.
     */
    private boolean focused = false;

    private void updateDrawable() {
        final int[] attrs = {
                R.attr.tg_focusbtnbg_notfocus,
                R.attr.tg_focusbtnbg_focused
        };

        Drawable unFocusDrawable = null;
        Drawable focusedDrawable = null;

        // Both drawables are resolved from the theme on every call.
        int[] resIds = ResUtil.getResourceIds(getContext(), attrs);
        // An id of -1 is skipped and that drawable stays null, so setImageDrawable then clears the
        // image.
        if (resIds[0] != -1) {
            unFocusDrawable = getContext().getResources().getDrawable(resIds[0]);
        }
        if (resIds[1] != -1) {
            focusedDrawable = getContext().getResources().getDrawable(resIds[1]);
        }

        if (focused) {
            setImageDrawable(focusedDrawable);
        } else {
            setImageDrawable(unFocusDrawable);
        }
    }

    public boolean getFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        updateDrawable();
    }

}
