/*
 * A standard button whose text colours and background come from theme attributes through ResUtil,
 * applied once in the constructor. The text colour list gets the primary colour in its first three
 * positions and the invalid colour in the fourth. The background state drawable is built from the
 * normal, pressed and disabled resources, with the pressed resource used in both the second and
 * third positions.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 主Button
 */
public class PrimaryButton extends Button {
    public PrimaryButton(Context context) {
        this(context, null);
    }

    public PrimaryButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public PrimaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int[] attrArray = new int[] {R.attr.global_text_color_primary, R.attr.global_text_color_invalid};
        int[] colorArray = ResUtil.getColors(getContext(), attrArray);
        ColorStateList colorStateList = ResUtil.createColorStateList(colorArray[0], colorArray[0], colorArray[0], colorArray[1]);
        this.setTextColor(colorStateList);

        attrArray = new int[] {R.attr.global_primary_button_normal, R.attr.global_primary_button_pressed, R.attr.global_primary_button_disabled};
        colorArray = ResUtil.getResourceIds(getContext(), attrArray);
        Drawable drawable = ResUtil.createStateDrawableFromIds(getContext(), colorArray[0], colorArray[1], colorArray[1], colorArray[2]);
        this.setBackgroundDrawable(drawable);
    }
}
