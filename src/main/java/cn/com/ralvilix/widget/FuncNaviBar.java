/*
 * A RelativeLayout that inflates a fixed child layout into itself and configures those children
 * from FuncNaviBar XML attributes: an optional colour bar, title text and image, a right icon and
 * a right arrow. Each constructor runs init once after the parent constructor. init finds the
 * children before it reads the attributes, so the layout has to provide the ids that are used
 * below.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

/**
 * 功能导航条(FuncNaviBar)
 */
public class FuncNaviBar extends RelativeLayout {
    /**
     * 承接父亲的3个构造方法
     */
    public FuncNaviBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FuncNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FuncNaviBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Children of the inflated layout, looked up once in init.
     */
    private ImageView titleImage;
    private ImageView rightIcon, rightArrowImage;
    private TextView titleText;
    private View colorBar;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.funcnavibar, this);
        colorBar = findViewById(R.id.colorBar);
        titleImage = (ImageView) findViewById(R.id.titleImage);
        titleText = (TextView) findViewById(R.id.titleText);

        rightIcon = (ImageView) findViewById(R.id.rightIcon);
        rightArrowImage = (ImageView) findViewById(R.id.rightArrow);

        // defStyle is passed as the default style attribute, so a style that the theme references
        // can supply values; the array is recycled at the end of init.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FuncNaviBar, defStyle, 0);
        // -1 is only a fallback value. Whether the attribute is set is checked with hasValue below,
        // so a bar set explicitly to opaque white is still applied.
        int colorBarColor = styledAttributes.getColor(R.styleable.FuncNaviBar_colorBarColor, -1);
        Drawable titleDrawable = styledAttributes.getDrawable(R.styleable.FuncNaviBar_titleImage);
        String text = styledAttributes.getString(R.styleable.FuncNaviBar_titleText);

        Drawable rightIconDrawable = styledAttributes.getDrawable(R.styleable.FuncNaviBar_rightIcon);
        Drawable rightArrowDrawable = styledAttributes.getDrawable(R.styleable.FuncNaviBar_rightArrow);

        if(styledAttributes.hasValue(R.styleable.FuncNaviBar_colorBarColor)) {
            colorBar.setVisibility(VISIBLE);
            colorBar.setBackgroundColor(colorBarColor);
        }

        // An empty or missing title hides the text with INVISIBLE, which keeps its space in the
        // layout, while a missing title image below uses GONE and gives its space up.
        if (text != null && text.length() > 0) {
            titleText.setText(text);
        } else {
            titleText.setVisibility(INVISIBLE);
        }

        if (titleDrawable != null) {
            titleImage.setImageDrawable(titleDrawable);
        } else {
            titleImage.setVisibility(GONE);
        }

        // Without the attribute, the right icon and arrow keep whatever the inflated layout gives
        // them.
        if (rightIconDrawable != null) {
            rightIcon.setImageDrawable(rightIconDrawable);
        }

        if(rightArrowDrawable != null) {
            rightArrowImage.setImageDrawable(rightArrowDrawable);
        }

        styledAttributes.recycle();
    }
}
