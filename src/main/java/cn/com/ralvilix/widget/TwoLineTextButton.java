/*
 * Builds a vertical compound button from an inflated layout with two text lines and an image. A
 * styled attribute picks whether the first line shows an image or text, and sets each line's text,
 * size and colour. The second line's styled colour is kept, so it can be restored after
 * setText2Color changes it. The setters and getters tolerate missing text views by doing nothing
 * or returning an empty string.
 */
package cn.com.ralvilix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public class TwoLineTextButton extends LinearLayout {
    private TextView text1View, text2View;
    private ImageView image1View;
    /**
     * The colour read from styled attributes, kept for restoreText2Color.
     */
    private int text2Color;

    public TwoLineTextButton(Context context) {
        super(context);
        // With null attributes every value takes its default: no text, 10 px size, black, and no
        // image.
        initAttributes(context,null,0,0);
    }
    public TwoLineTextButton(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        initAttributes(context,attributeSet,0,0);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TwoLineTextButton(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context,attributeSet,defaultStyle);
        initAttributes(context, attributeSet,defaultStyle,0);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TwoLineTextButton(Context context, AttributeSet attributeSet, int defaultStyleAttr, int defaultStyleRes) {
        super(context,attributeSet,defaultStyleAttr,defaultStyleRes);
        initAttributes(context, attributeSet,defaultStyleAttr,defaultStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleResId) {
        // The layout is inflated into this view, so its children become direct content of the
        // vertical LinearLayout.
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.twolinetext_button, this);

        text1View = (TextView)findViewById(R.id.text1);
        text2View = (TextView)findViewById(R.id.text2);
        image1View = (ImageView)findViewById(R.id.image1);

        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.TwoLineTextButton, defStyleAttr, defStyleResId);

        CharSequence text1 = a.getText(R.styleable.TwoLineTextButton_text1);
        // The default 10 is a raw pixel value, matching the COMPLEX_UNIT_PX used when the size is
        // applied.
        float text1Size = a.getDimension(R.styleable.TwoLineTextButton_text1Size, 10);
        int text1Color = a.getColor(R.styleable.TwoLineTextButton_text1Color, Color.BLACK);
        Drawable txt1Image = a.getDrawable(R.styleable.TwoLineTextButton_text1Image);
        // An image replaces the first text line. The text view becomes INVISIBLE rather than GONE,
        // so the space it takes is kept.
        if (null!=txt1Image) {
            image1View.setImageDrawable(txt1Image);
            image1View.setVisibility(View.VISIBLE);
            text1View.setVisibility(View.INVISIBLE);
        } else {
            image1View.setVisibility(View.INVISIBLE);
            text1View.setVisibility(View.VISIBLE);
            text1View.setText(text1);
            text1View.setTextColor(text1Color);
            text1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text1Size);
        }

        CharSequence text2 = a.getText(R.styleable.TwoLineTextButton_text2);
        float text2Size = a.getDimension(R.styleable.TwoLineTextButton_text2Size, 10);
        text2Color = a.getColor(R.styleable.TwoLineTextButton_text2Color, Color.BLACK);

        if (null!=text2View) {
            text2View.setText(text2);
            text2View.setTextColor(text2Color);
            text2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2Size);
        }

        a.recycle();
    }

    public String getText1Value() {
        return text1View==null?"":text1View.getText().toString();
    }
    public String getText2Value() {
        return text2View==null?"":text2View.getText().toString();
    }

    /**
     * Only changes the image, not visibility, so it shows only when text1Image was given at
     * creation.
     */
    public void setImage(int id) {
        image1View.setImageResource(id);
    }

    public void setText1Value(String value) {
        if (null!=text1View)
            text1View.setText(value);
    }

    public void setText2Color(int color) {
        if (null!=text2View)
            text2View.setTextColor(color);
    }

    public void setText2Value(String value) {
        if (null!=text2View)
            text2View.setText(value);
    }

    /**
     * Reverts any setText2Color call to the colour read at creation.
     */
    public final void restoreText2Color() {
        if (null!=text2View)
            text2View.setTextColor(text2Color);
    }

    /**
     * GONE removes the second line from the layout entirely, unlike the INVISIBLE used for the
     * first line.
     */
    public final void hideText2() {
        if (null!=text2View)
            text2View.setVisibility(View.GONE);
    }

}
