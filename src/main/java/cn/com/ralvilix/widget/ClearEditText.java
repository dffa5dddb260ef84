/*
 * Text field with a tap-to-clear icon in the right compound-drawable slot. The icon shows only
 * while the field has focus and holds text: focus changes and text changes both call
 * setClearIconVisible. A touch released over the icon's area empties the text, and the resulting
 * onTextChanged then hides the icon.
 */
package cn.com.ralvilix.widget;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;


/**
 * 带清空功能的文本输入框
 */
@SuppressWarnings("unused")
public class ClearEditText extends NullMenuEditText implements TextWatcher, OnFocusChangeListener {

    /**
     * 清除按钮的图标
     */
    private Drawable clearDrawable;
    /**
     * 输入框是否处于焦点状态
     */
    private boolean hasFocus;

    /**
     * 构造方法
     *
     * @param context
     */
    public ClearEditText(final Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public ClearEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    @SuppressWarnings("deprecation")
    public ClearEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // A right-hand drawable supplied in XML is reused as the clear icon; otherwise
        // R.drawable.close is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.close);
        }
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must first
        // be set to its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // NOOP
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // NOOP
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Stored so that onTextChanged can skip icon updates while the field is unfocused.
        this.hasFocus = hasFocus;

        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reacts only while the icon is shown. The hit zone runs from where the right padding
            // plus the icon begins to where the plain padding begins. Example: width 300, total
            // right padding 60 and padding 10 mean an x between 240 and 290 clears the text.
            if (getCompoundDrawables()[2] != null) {
                final boolean isInnerWidth =
                        (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                                (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        // The event still reaches the superclass after clearing, so normal cursor and focus
        // handling happens too.
        return super.onTouchEvent(event);
    }

    /**
     * 设置清除图标的显隐状态
     *
     * @param visible
     */
    protected void setClearIconVisible(final boolean visible) {
        final Drawable right = visible ? clearDrawable : null;

        // The other three compound drawables are passed back unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
