package cn.com.ralvilix.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

public final class ResUtil {
    /**
     * e.g. density 2.0: 10 px -> 5 dp.
     */
    public static float pxToDp(Context context, float f) {
        return f / context.getResources().getDisplayMetrics().density;
    }

    /**
     * StateListDrawable uses the first matching state set, so order matters. drawable serves the
     * 16842910 state and the empty-set fallback; drawable4 is reached only when the 16842910 entry
     * does not match.
     */
    public static StateListDrawable createStateDrawable(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{16842919, 16842910}, drawable2);
        stateListDrawable.addState(new int[]{16842913}, drawable3);
        stateListDrawable.addState(new int[]{16842910}, drawable);
        stateListDrawable.addState(new int[]{16842909}, drawable4);
        stateListDrawable.addState(new int[0], drawable);
        return stateListDrawable;
    }

    /**
     * Entries that are not resource references come back as -1.
     */
    public static int[] getResourceIds(Context context, int[] iArr) {
        int[] iArr2 = new int[iArr.length];
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(iArr);
        for (int i = 0; i < iArr.length; i++) {
            iArr2[i] = obtainStyledAttributes.getResourceId(i, -1);
        }
        obtainStyledAttributes.recycle();
        return iArr2;
    }

    /**
     * e.g. density 2.0: 10 dp -> 20 px.
     */
    public static float dpToPx(Context context, float f) {
        return context.getResources().getDisplayMetrics().density * f;
    }

    /**
     * Missing colors default to -16777216, opaque black (0xFF000000).
     */
    public static int[] getColors(Context context, int[] iArr) {
        int[] iArr2 = new int[iArr.length];
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(iArr);
        for (int i = 0; i < iArr.length; i++) {
            iArr2[i] = obtainStyledAttributes.getColor(i, -16777216);
        }
        obtainStyledAttributes.recycle();
        return iArr2;
    }

    /**
     * Maps i3 to 16842913, i2 to 16842919, i to 16842910 and the fallback, and i4 to 16842909.
     * First match wins, so i3 beats i2 here, unlike the drawable builders, which check the
     * 16842919 set first.
     */
    public static ColorStateList createColorStateList(int i, int i2, int i3, int i4) {
        return new ColorStateList(new int[][]{new int[]{16842913}, new int[]{16842919}, new int[]{16842910}, new int[]{16842909}, new int[0]}, new int[]{i3, i2, i, i4, i});
    }

    public static float getDimension(Context context, int i) {
        return context.getResources().getDimension(i);
    }

    /**
     * Returns 0 for attribute 0, a null context, an attribute the theme lacks, or one resolving to
     * a plain value rather than a resource.
     */
    public static int resolveAttrResId(Context context, int i) {
        int i2 = 0;
        if (!(i == 0 || context == null)) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(i, typedValue, true);
            i2 = typedValue.resourceId;
        }
        return i2;
    }

    public static int getAttrColor(Context context, int i) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[]{i});
        int color = obtainStyledAttributes.getColor(0, -16777216);
        obtainStyledAttributes.recycle();
        return color;
    }

    /**
     * An id of -1 leaves that state without a drawable. Entries follow the same first-match order
     * as createStateDrawable.
     */
    public static StateListDrawable createStateDrawableFromIds(Context context, int i, int i2, int i3, int i4) {
        Drawable drawable;
        Drawable drawable2;
        Drawable drawable3;
        Drawable drawable4 = null;
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (i == -1) {
            drawable = null;
        } else {
            drawable = context.getResources().getDrawable(i);
        }
        if (i2 == -1) {
            drawable2 = null;
        } else {
            drawable2 = context.getResources().getDrawable(i2);
        }
        if (i3 == -1) {
            drawable3 = null;
        } else {
            drawable3 = context.getResources().getDrawable(i3);
        }
        if (i4 != -1) {
            drawable4 = context.getResources().getDrawable(i4);
        }
        stateListDrawable.addState(new int[]{16842919, 16842910}, drawable2);
        stateListDrawable.addState(new int[]{16842913}, drawable3);
        stateListDrawable.addState(new int[]{16842910}, drawable);
        stateListDrawable.addState(new int[]{16842909}, drawable4);
        stateListDrawable.addState(new int[0], drawable);
        return stateListDrawable;
    }
}
