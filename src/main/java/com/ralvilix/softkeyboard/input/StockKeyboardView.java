/*
 * A KeyboardView that keeps the last keyboard set on it and, when built from a layout, reads two
 * title-view style resource ids from its attributes.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.ralvilix.softkeyboard.R;

/**
 * 键盘视图：记住当前显示的键盘，以及布局里给标题栏指定的普通/密码样式（-1 表示未指定）
 */
public class StockKeyboardView extends KeyboardView {
    public Keyboard keyboard;
    public int defaultStyle = -1;
    public int passwordStyle = -1;

    public StockKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each id falls back to -1 when its attribute is absent from the layout, so -1 means the
        // layout named no style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GalaxyKeyboardView);
        defaultStyle = a.getResourceId(R.styleable.GalaxyKeyboardView_keyboardTitleViewStyle, -1);
        passwordStyle = a.getResourceId(R.styleable.GalaxyKeyboardView_passwordKeyboardTitleViewStyle, -1);
        a.recycle();
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // The keyboard is stored first and then passed to KeyboardView, so the field names the
        // last keyboard set through this method.
        this.keyboard = keyboard;
        super.setKeyboard(keyboard);
    }
}
