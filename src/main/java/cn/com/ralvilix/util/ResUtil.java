/*
 * Resource and theme helpers for dp and pixel conversion, reading colors and resource ids from
 * theme attributes, and building state-based drawables and color lists. The two drawable builders
 * add the same state sets in the same order, so they resolve states the same way. Each TypedArray
 * is read completely before it is recycled, because it cannot be used after recycle.
 */
package cn.com.ralvilix.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

public final class ResUtil {
    /**
     * Divides by the display density. For example, 30 px at density 1.5 gives 20 dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * StateListDrawable uses the first matching state set, so order matters. normal serves the
     * enabled state and the empty-set fallback; windowFocused is reached only when the enabled entry
     * does not match.
     */
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed, Drawable selected, Drawable windowFocused) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, windowFocused);
        stateListDrawable.addState(new int[0], normal);
        return stateListDrawable;
    }

    /**
     * Each attribute is resolved against the context's theme, and an attribute that does not
     * resolve gives -1. That is the same sentinel createStateDrawableFromIds reads as "no
     * drawable".
     */
    public static int[] getResourceIds(Context context, int[] attrs) {
        int[] ids = new int[attrs.length];
        TypedArray values = context.obtainStyledAttributes(attrs);
        for (int i = 0; i < attrs.length; i++) {
            ids[i] = values.getResourceId(i, -1);
        }
        values.recycle();
        return ids;
    }

    /**
     * Multiplies by the display density. For example, 20 dp at density 1.5 gives 30 px.
     */
    public static float dpToPx(Context context, float dp) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * Missing colors default to opaque black.
     */
    public static int[] getColors(Context context, int[] attrs) {
        int[] colors = new int[attrs.length];
        TypedArray values = context.obtainStyledAttributes(attrs);
        for (int i = 0; i < attrs.length; i++) {
            colors[i] = values.getColor(i, Color.BLACK);
        }
        values.recycle();
        return colors;
    }

    /**
     * Maps selected to the selected state, pressed to pressed, normal to enabled and the fallback, and
     * windowFocused to window focused. First match wins, so selected beats pressed here, unlike the
     * drawable builders, which check the pressed set first.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int selected, int windowFocused) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}, new int[]{android.R.attr.state_window_focused}, new int[0]}, new int[]{selected, pressed, normal, windowFocused, normal});
    }

    public static float getDimension(Context context, int resId) {
        // Returns the dimension already scaled to pixels for the current display, as a float.
        return context.getResources().getDimension(resId);
    }

    /**
     * Returns 0 for a zero attribute or a null context. It also returns 0 when the theme value is
     * not a resource reference, because the TypedValue then carries no resourceId.
     */
    public static int resolveAttrResId(Context context, int attr) {
        int resId = 0;
        if (!(attr == 0 || context == null)) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(attr, typedValue, true);
            resId = typedValue.resourceId;
        }
        return resId;
    }

    /**
     * The single-attribute form of getColors, with the same opaque-black default.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, Color.BLACK);
        values.recycle();
        return color;
    }

    /**
     * Any id of -1 becomes a null drawable for that state. The states are added in the same order
     * as in createStateDrawable, so first-match resolution works the same way.
     */
    public static StateListDrawable createStateDrawableFromIds(Context context, int normalId, int pressedId, int selectedId, int windowFocusedId) {
        Drawable normal;
        Drawable pressed;
        Drawable selected;
        Drawable windowFocused = null;
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (normalId == -1) {
            normal = null;
        } else {
            normal = context.getResources().getDrawable(normalId);
        }
        if (pressedId == -1) {
            pressed = null;
        } else {
            pressed = context.getResources().getDrawable(pressedId);
        }
        if (selectedId == -1) {
            selected = null;
        } else {
            selected = context.getResources().getDrawable(selectedId);
        }
        if (windowFocusedId != -1) {
            windowFocused = context.getResources().getDrawable(windowFocusedId);
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, windowFocused);
        stateListDrawable.addState(new int[0], normal);
        return stateListDrawable;
    }
}
