/*
 * Draws a Button with a top compound drawable so that the drawable, padding and one line of text
 * sit as a block centred vertically. It recomputes the bottom padding and shifts the canvas on
 * every draw.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class TopDrawableCenterButton extends Button{
    public TopDrawableCenterButton(Context context) {
        super(context);
    }

    public TopDrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopDrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] allDrawables = getCompoundDrawables();
        if(allDrawables == null) {
            super.onDraw(canvas);
            return;
        }
        // getCompoundDrawables returns left, top, right, bottom in that order, so index 1 is the
        // top drawable.
        Drawable topDrawable = allDrawables[1];
        if(topDrawable != null) {
            float txtHeight = getPaint().getFontMetrics().bottom - getPaint().getFontMetrics().top;
            int padding = getCompoundDrawablePadding();
            // Example: an icon 48 px tall, text 20 px and padding 8 px make a 76 px block. In a
            // 120 px button the bottom padding becomes 44 and the canvas moves down 22, which
            // leaves 22 px above and below the block.
            float drawableHeight = topDrawable.getIntrinsicHeight() + txtHeight + padding;
            setPadding(0, 0, 0, (int)(getHeight() - drawableHeight));
            canvas.translate(0, (getHeight() - drawableHeight)/2);
        }
        super.onDraw(canvas);
    }
}
