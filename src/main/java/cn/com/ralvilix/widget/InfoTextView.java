/*
 * A TextView that shows the theme's infoIcon drawable on its left, wrapped in a drawable that
 * shifts it vertically when drawn. Each constructor calls setupIcon after the superclass
 * constructor. The wrapper is an inner class and reads the view's top padding and text size on
 * every draw.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public class InfoTextView extends TextView {
    public InfoTextView(Context context) {
        super(context);
        setupIcon(context);
    }

    public InfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIcon(context);
    }

    public InfoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupIcon(context);
    }

    private void setupIcon(Context context) {
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.infoIcon});
        // The theme must resolve infoIcon, because the result is used below without a null check.
        final Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();

        final InfoIconDrawable wrapper = new InfoIconDrawable(drawable);
        // The icon and the wrapper both take the icon's intrinsic size, so the icon draws at the
        // wrapper's origin, and the gap to the text is half the icon width.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        wrapper.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        setCompoundDrawables(wrapper, null, null, null);
        setCompoundDrawablePadding(drawable.getIntrinsicWidth() / 2);
    }

    public final class InfoIconDrawable extends Drawable {
        private final Drawable iconDrawable;

        public InfoIconDrawable(Drawable drawable) {
            iconDrawable = drawable;
        }

        @Override
        public final void draw(Canvas canvas) {

            final int height = canvas.getHeight();

            int centerY = height / 2;

            final int iconHeight = iconDrawable.getIntrinsicHeight();
            final int iconCenterY = iconHeight / 2;

            canvas.save();
            // The shift is top padding minus half the canvas height plus half the icon height plus
            // a sixth of the text size; with canvas height 200, padding 10, icon height 40 and
            // text size 30 it is 10 - 100 + 20 + 5 = -65, which moves the icon up from where
            // TextView placed it.
            canvas.translate(0, getPaddingTop() - centerY + iconCenterY + getTextSize() / 6);
            iconDrawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public final int getIntrinsicHeight() {
            return iconDrawable.getIntrinsicHeight();
        }

        @Override
        public final int getIntrinsicWidth() {
            return iconDrawable.getIntrinsicWidth();
        }

        @Override
        public final int getOpacity() {
            return iconDrawable.getOpacity();
        }

        @Override
        public final void setAlpha(int alpha) {
            iconDrawable.setAlpha(alpha);
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
            iconDrawable.setColorFilter(cf);
        }
    }
}
