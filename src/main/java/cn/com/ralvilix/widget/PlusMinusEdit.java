/*
 * A horizontal compound control with a decimal input field between minus and plus buttons, whose
 * labels show the step size. Clicking a button parses the field, adds or subtracts the step,
 * formats the result to the current precision and writes it back. The field is cleared when the
 * result is zero or less. The precision also sets the input filters, and setStepSize and setText
 * raise it when they are given more decimal digits than it allows. Text, colours, images and
 * button visibility come from XML attributes; the step and the precision come from the setters.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.DecimalDigitsFilter;
import cn.com.ralvilix.util.ResUtil;

public class PlusMinusEdit extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText inputEdit;
    private TextView minusButton;
    private TextView plusButton;
    /**
     * A value of 0 means no step, which makes the buttons do nothing. It stays 0 until a step
     * setter runs.
     */
    private double stepSize;
    private boolean plusMinusVisible;
    /**
     * The number of decimal places passed to DecimalDigitsFilter and to DecimalValue.formatValue
     * when stepping.
     */
    private int precision = 4;

    public PlusMinusEdit(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public PlusMinusEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public PlusMinusEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.plusminus_edit, this);
        inputEdit = (EditText) findViewById(R.id.inputEt);
        minusButton = (TextView) findViewById(R.id.minusBtn);
        plusButton = (TextView) findViewById(R.id.plusBtn);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlusMinusEdit, defStyle, 0);
        // Missing attributes fall back to a 10px text size, a shown plus/minus pair and the
        // theme's global_text_color_primary2 for the button text.
        final float textSize = a.getDimension(R.styleable.PlusMinusEdit_android_textSize, 10f);
        final String text = a.getString(R.styleable.PlusMinusEdit_android_text);
        final String hint = a.getString(R.styleable.PlusMinusEdit_android_hint);
        final ColorStateList textColor = a.getColorStateList(R.styleable.PlusMinusEdit_android_textColor);
        final ColorStateList hintColor = a.getColorStateList(R.styleable.PlusMinusEdit_android_textColorHint);
        final boolean showPlusMinus = a.getBoolean(R.styleable.PlusMinusEdit_showPlusMinus, true);
        final Drawable plusImage = a.getDrawable(R.styleable.PlusMinusEdit_plus_image);
        final Drawable minusImage = a.getDrawable(R.styleable.PlusMinusEdit_minus_image);
        final int subTextColor = a.getColor(R.styleable.PlusMinusEdit_subTextColor, ResUtil.getAttrColor(context, R.attr.global_text_color_primary2));
        a.recycle();

        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        inputEdit.setText(text);
        inputEdit.setHint(hint);
        if (textColor != null) inputEdit.setTextColor(textColor);
        if (hintColor != null) inputEdit.setHintTextColor(hintColor);

        inputEdit.setOnFocusChangeListener(this);
        if (plusImage != null) plusButton.setCompoundDrawablesWithIntrinsicBounds(null, plusImage, null, null);
        if (minusImage != null) minusButton.setCompoundDrawablesWithIntrinsicBounds(null, minusImage, null, null);

        minusButton.setTextColor(subTextColor);
        plusButton.setTextColor(subTextColor);
        setPlusMinusVisible(showPlusMinus);
        // Every filter set this view installs limits input to 20 characters.
        inputEdit.setFilters(new InputFilter[] {new DecimalDigitsFilter(precision), new InputFilter.LengthFilter(20)});
    }

    private void setStepSizeInternal(double value) {
        stepSize = value;
        // stripTrailingZeros followed by toPlainString gives a short label with no exponent
        // notation: 0.50 shows as 0.5 and 10.0 shows as 10.
        String stepStr = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        minusButton.setText(stepStr);
        plusButton.setText(stepStr);
    }

    private void setStepSizeInternal(int value) {
        stepSize = value;
        minusButton.setText(String.valueOf(value));
        plusButton.setText(String.valueOf(value));
    }

    public final void clear() {
        // A zero step turns the buttons off until a new step is set.
        stepSize = 0.0;
        minusButton.setText(null);
        plusButton.setText(null);
        inputEdit.setText(null);
    }

    public final void appendText(String text) {
        String newText = inputEdit.getText().toString() + text;
        inputEdit.setText(newText);
        try {
            inputEdit.setSelection(inputEdit.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public Editable getText() {
        return inputEdit.getText();
    }

    @Override
    public void onClick(View v) {
        if (v == minusButton) {
            applyStep(false);
        } else if (v == plusButton) {
            applyStep(true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
    }

    public void setPlusMinusVisible(boolean visible) {
        // Click listeners are attached only while the buttons are visible, so hidden buttons never
        // step the value.
        if (plusMinusVisible == visible) {
            return;
        }
        plusMinusVisible = visible;
        if (plusMinusVisible) {
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            minusButton.setOnClickListener(this);
            plusButton.setOnClickListener(this);
        } else {
            plusButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            minusButton.setOnClickListener(null);
            plusButton.setOnClickListener(null);
        }
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        inputEdit.setFilters(new InputFilter[] {new DecimalDigitsFilter(this.precision), new InputFilter.LengthFilter(20)});
    }

    public void setStepByPrecision(int precision) {
        // Precisions outside 1..4 become 4. The step is one unit in the last decimal place, e.g.
        // precision 2 gives 0.01.
        if (precision <= 0 || precision > 4) {
            precision = 4;
        }
        stepSize = Math.pow(10, -precision);
        String stepStr = DecimalValue.formatValue(stepSize, precision);
        minusButton.setText(stepStr);
        plusButton.setText(stepStr);
        setPrecision(precision);
    }

    public void setStepSize(int value) {
        stepSize = value;
        minusButton.setText(String.valueOf(value));
        plusButton.setText(String.valueOf(value));
        // A whole-number step sets precision 0 and keeps only the length filter, so no decimal
        // limit applies to typing.
        this.precision = 0;
        inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
    }

    public void setStepSize(String stepStr) {
        if (stepStr == null || stepStr.length() == 0) {
            return;
        }

        int idxOfDot = stepStr.indexOf(".");
        // The dot counts only with at least one character before and after it. "0.25" has 2
        // decimals (length 4, dot at 1), while ".5" and "5." take the integer branch.
        if (idxOfDot > 0 && idxOfDot < stepStr.length() - 1) {
            final int actualPrecision = stepStr.length() - 1 - idxOfDot;

            // Precision is raised to fit the step's decimals here but is never lowered.
            if (this.precision < actualPrecision) {
                this.setPrecision(actualPrecision);
            }
            try {
                double step = Double.parseDouble(stepStr);
                setStepSizeInternal(step);
            } catch (Exception e) {
                // If the text does not parse, a step of one unit in its last decimal place is used
                // instead.
                setStepByPrecision(actualPrecision);
            }
        } else {
            // An integer step that fails to parse falls back to 1, so "abc" or "5." gives a step
            // of 1.
            int step = 1;
            try {
                step = Integer.parseInt(stepStr);
            } catch (Exception e) {
            }
            setStepSizeInternal(step);
        }
    }

    public void setText(CharSequence text) {
        // Null text is ignored and leaves the field unchanged; clear() is the way to empty it.
        if (text != null) {
            int idxOfDot = -1;
            idxOfDot = text.toString().indexOf(".");
            // Precision is raised before setText so the decimal filter matches the text, e.g.
            // "1.2345" with precision 2 raises it to 4.
            if (idxOfDot > 0 && idxOfDot < (text.length() - 1)) {
                final int actualPrecision = text.length() - 1 - idxOfDot;

                if (this.precision < actualPrecision) {
                    this.setPrecision(actualPrecision);
                }

            }
            inputEdit.setText(text);
            if (inputEdit.isFocused()) {
                try {
                    inputEdit.setSelection(inputEdit.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void applyStep(boolean increase) {
        if (stepSize == 0) {
            return;
        }

        // Empty or unparsable text counts as 0, so plus on an empty field gives the step itself.
        double origin = 0.0d;
        try {
            origin = Double.parseDouble(inputEdit.getText().toString());
        } catch (Exception e) { // no effect
        }

        double result = increase ? origin + stepSize : origin - stepSize;
        String formattedStr = DecimalValue.formatValue(result, this.precision);
        double formattedValue = Double.parseDouble(formattedStr);
        // Non-positive results clear the field. With step 0.5, minus on 0.5 gives 0 and empties
        // the field, and minus on an empty field gives -0.5, which does the same.
        if (formattedValue <= 0) {
            inputEdit.setText(null);
        } else {
            inputEdit.setText(formattedStr);
        }
        if (inputEdit.isFocused()) {
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
    }

    public final void deleteLastChar() {
        String oldText = inputEdit.getText().toString();
        // Deleting from empty text leaves it empty, and the cursor is then put at the end.
        if (oldText.length() > 0) {
            oldText = oldText.substring(0, oldText.length() - 1);
        }
        inputEdit.setText(oldText);
        inputEdit.setSelection(oldText.length());
    }
}
