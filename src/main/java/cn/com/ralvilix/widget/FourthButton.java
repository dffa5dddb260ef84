/*
 * A Button that styles itself in code from three theme colour attributes and three theme drawable
 * attributes. The text colour is a state list built from the first two colours. The background is
 * a state drawable built from the themed normal drawable and a bordered rectangle drawn in the
 * second and third colours.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

public class FourthButton extends Button {

    public FourthButton(Context context) {
        this(context, null);
    }

    public FourthButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FourthButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final int[] attrsForColor = { R.attr.global_text_color_primary, R.attr.global_text_color_primary2, R.attr.global_text_color_invalid };
        final int[] colors = ResUtil.getColors(getContext(), attrsForColor);
        // colors[0] goes into the first three slots and colors[1] into the last; which state each
        // slot stands for is decided inside ResUtil.
        final ColorStateList colorStateList = ResUtil.createColorStateList(colors[0], colors[0],
                colors[0], colors[1]);
        setTextColor(colorStateList);

        final int[] attrsForBack = { R.attr.global_primary_button_normal,
		    R.attr.global_primary_button_pressed, R.attr.global_primary_button_disabled };
        final int[] resIds = ResUtil.getResourceIds(getContext(), attrsForBack);
        final Drawable normalDrawable;

        // A resource id of -1 is treated as an unresolved attribute, so the three shared slots get
        // a null drawable.
        if (resIds[0] == -1) {
            normalDrawable = null;
        } else {
            normalDrawable = getContext().getResources().getDrawable(resIds[0]);
        }

        // A rectangle with a 2 px stroke in colors[1] and a fill in colors[2], used only for the
        // fourth slot.
        final GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setStroke(2, colors[1]);
        borderDrawable.setColor(colors[2]);

        final StateListDrawable background = ResUtil.createStateDrawable(normalDrawable, normalDrawable,
                normalDrawable, borderDrawable);

        //noinspection deprecation
        setBackgroundDrawable(background);
    }
}
