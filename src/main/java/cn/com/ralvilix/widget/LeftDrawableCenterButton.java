/*
 * A Button that draws its left compound drawable and its text as one block centred horizontally,
 * by resetting the padding and translating the canvas on every draw.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class LeftDrawableCenterButton extends Button {
    public LeftDrawableCenterButton(Context context) {
        super(context);
    }

    public LeftDrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftDrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null) {
            final Drawable leftDrawable = drawables[0];
            if(leftDrawable != null) {
                final String text = getText().toString();
                final Paint paint = getPaint();
                float textWidth = paint.measureText(text);
                int drawablePadding = getCompoundDrawablePadding();
                // Width 300, text 100, drawable 40 and padding 10 give offsetX 150: the right
                // padding becomes 150 and the left 0, and the 75 px shift puts the block between
                // 75 and 225.
                float offsetX  = textWidth + leftDrawable.getIntrinsicWidth() + drawablePadding;
                setPadding(0,0, (int)(getWidth() - offsetX),0);
                canvas.translate((getWidth() - offsetX) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
