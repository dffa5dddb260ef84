/*
 * Builds a button whose text colour and background come from theme attributes resolved when it is
 * created. Two colour attributes and three drawable attributes are read through ResUtil and turned
 * into a colour state list and a state drawable.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

public class ThirdButton extends Button {
    public ThirdButton(Context context) {
        this(context, null);
    }

    public ThirdButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ThirdButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is the primary text colour and index 1 the invalid text colour, in the order
        // ResUtil.getColors is given them.
        final int[] colorAttrs = new int[]{
                R.attr.global_text_color_primary,
                R.attr.global_text_color_invalid
        };
        final int[] colorValues = ResUtil.getColors(getContext(), colorAttrs);
        // The first three state slots all reuse the primary colour and only the fourth uses the
        // invalid colour.
        setTextColor(
                ResUtil.createColorStateList(
                        colorValues[0],
                        colorValues[0],
                        colorValues[0],
                        colorValues[1]
                )
        );

        // The first and third entries name the same normal attribute, so buttonBgIds[0] and
        // buttonBgIds[2] resolve to the same resource.
        final int submitButtonBgAttrs[] = new int[]{
                R.attr.global_third_button_normal,
                R.attr.global_third_button_pressed,
                R.attr.global_third_button_normal
        };
        final int buttonBgIds[] = ResUtil.getResourceIds(getContext(), submitButtonBgAttrs);
        // Slots two and three both take the pressed drawable, and the first and last both take the
        // normal drawable.
        setBackgroundDrawable(
                ResUtil.createStateDrawableFromIds(
                        getContext(),
                        buttonBgIds[0],
                        buttonBgIds[1],
                        buttonBgIds[1],
                        buttonBgIds[2]
                )
        );
    }

}
