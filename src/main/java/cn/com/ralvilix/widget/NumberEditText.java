/*
 * An EditText for whole numbers kept between a minimum and a maximum, driven by a pure-number soft
 * keyboard from KeyboardAttacher. One of the bind methods must be called first: it attaches the
 * keyboard, registers this view as the keyboard listener and adds the text watcher. While the user
 * types, the watcher caps the value at the maximum. When the keyboard hides, onHide clamps the
 * value to both bounds, writes it back and reports it to the change listener. The settingValue
 * flag marks text written by the view itself, so the watcher does not react to it.
 */
package cn.com.ralvilix.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public class NumberEditText extends NullMenuEditText implements View.OnFocusChangeListener, KeyboardAttacher.KeyboardListener {

    /**
     * Bounds default to 0..100. setMax and setMin refuse any value that would put the maximum
     * below the minimum.
     */
    private int minValue = 0;
    private int maxValue = 100;
    private boolean settingValue = false;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the upper bound is checked while typing; the lower bound waits for onHide. With
            // a minimum of 10, partial input such as 1 on the way to 15 is therefore not replaced.
            if (!settingValue) {
                int value = getValue();
                if (value > maxValue) {
                    setValue(maxValue);
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };
    private OnNumberChangeListener changeListener;

    public interface OnNumberChangeListener {
        void onNumberChanged(int num);
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        changeListener = listener;
    }


    public NumberEditText(Context context) {
        super(context);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void bindSupportKeyboard(android.support.v4.app.DialogFragment fragment, KeyboardAttacher attacher) {
        setOnFocusChangeListener(this);
        attacher.attachFromFragment(fragment, this, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER);

        attacher.setListener(NumberEditText.this, NumberEditText.this);
        addTextChangedListener(textWatcher);
    }

    public final void bindActivityKeyboard(Activity activity, KeyboardAttacher attacher) {
        setOnFocusChangeListener(this);
        attacher.attach(activity, this, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);

        attacher.setListener(NumberEditText.this, NumberEditText.this);
        addTextChangedListener(textWatcher);
    }

    /**
     * Raises settingValue around setText, because setText fires the watcher's onTextChanged
     * synchronously and the watcher must skip its check for this write.
     */
    private void setValue(int number) {
        settingValue = true;
        setText(String.valueOf(number));
        settingValue = false;
    }

    /**
     * Empty text, non-digit text and numbers beyond int range all make parseInt throw, and each of
     * these yields 0.
     */
    public int getValue() {
        String valueText = getText().toString();
        int value = 0;
        try {
            value = Integer.parseInt(valueText);
        } catch (NumberFormatException e) {
            // do nothing, just leave value 0
        }
        return value;
    }

    public void setMax(int maxValue) {
        if (maxValue < minValue) {
            return;
        }

        this.maxValue = maxValue;
        int value = getValue();
        if (value > maxValue) {
            setValue(maxValue);
        }
        // The length limit is the digit count of the maximum plus one, e.g. 4 characters for a
        // maximum of 100.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf(maxValue).length() + 1)});
    }

    public void setMin(int minValue) {
        if (minValue > maxValue) {
            return;
        }

        this.minValue = minValue;
        int value = getValue();
        if (value < minValue) {
            setValue(minValue);
        }
    }

    @Override
    public final void onHide() {
        int value = getValue();
        // Clamps both ends: with bounds 10..100 an entry of 3 becomes 10. The value is then
        // written back and the listener is notified even when the value did not change.
        if (value < minValue) value = minValue;
        else if (value > maxValue) value = maxValue;
        setValue(value);
        if (changeListener != null) {
            changeListener.onNumberChanged(value);
        }
    }

    @Override
    public final void onShow(EditText v) {
    }

    @Override
    public final void onDone(EditText v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Places the cursor after the last character whenever focus arrives.
            setSelection(this.getEditableText().length());
        }
    }

}
