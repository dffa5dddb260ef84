/*
 * A standard button styled in its constructor from theme attributes through ResUtil. It shows an
 * outlined rectangle normally and a themed drawable when pressed.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 辅助操作按钮
 */
public class SecondaryButton extends Button {
    public SecondaryButton(Context context) {
        this(context, null);
    }

    public SecondaryButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int[] attrArray = new int[] {R.attr.global_text_color_primary2, R.attr.global_text_color_invalid};
        int[] colorArray = ResUtil.getColors(getContext(), attrArray);
        // The primary2 colour fills the first, third and fourth positions, and the invalid colour
        // fills the second.
        ColorStateList colorStateList = ResUtil.createColorStateList(colorArray[0], colorArray[1], colorArray[0], colorArray[0]);
        this.setTextColor(colorStateList);

        attrArray = new int[] {R.attr.global_secondary_button_pressed};
        int[] resIdArray = ResUtil.getResourceIds(getContext(), attrArray);
        // An id of -1 is taken to mean there is no pressed drawable, and null is passed on
        // instead.
        Drawable pressDrawable = resIdArray[0] == -1 ? null : getContext().getResources().getDrawable(resIdArray[0]);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        // The outline reuses the text colours: a 2px stroke in primary2 and a fill in the invalid
        // colour.
        normalDrawable.setStroke(2, colorArray[0]);
        normalDrawable.setColor(colorArray[1]);
        Drawable drawable = ResUtil.createStateDrawable(normalDrawable, pressDrawable, normalDrawable, normalDrawable);

        this.setBackgroundDrawable(drawable);
    }
}
