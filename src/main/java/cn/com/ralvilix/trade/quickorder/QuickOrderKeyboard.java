/*
 * Full quick order keypad that adds digit, dot and delete keys to the order keypad with its
 * shortcut, cancel and order keys. initView replaces the parent's layout with its own and wires
 * every key to this object, except the order key, which is debounced. A click first goes through
 * the parent handlers, which deal with the shortcut and cancel keys; then a digit or dot key sends
 * its shown text to onDigitKey, and delete sends deleteKey. The dot key shows "00" in position
 * mode and "." in price mode, so the text it sends follows the mode.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TwoLineTextButton;

public class QuickOrderKeyboard extends QuickOrderKeyboardMiniOrder {
    /**
     * The digit, dot and delete fields are first set in initView, which runs from the base
     * constructor.
     */
    protected Button digit1Btn;
    protected Button digit2Btn;
    protected Button digit3Btn;
    protected Button digit4Btn;
    protected Button digit5Btn;
    protected Button digit6Btn;
    protected Button digit7Btn;
    protected Button digit8Btn;
    protected Button digit9Btn;
    protected Button digit0Btn;
    protected Button dotBtn;
    protected ImageButton deleteBtn;

    public QuickOrderKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quickorder_keyboard, this);
        this.digit1Btn = (Button) findViewById(R.id.btn1);
        this.digit2Btn = (Button) findViewById(R.id.btn2);
        this.digit3Btn = (Button) findViewById(R.id.btn3);
        this.digit4Btn = (Button) findViewById(R.id.btn4);
        this.digit5Btn = (Button) findViewById(R.id.btn5);
        this.digit6Btn = (Button) findViewById(R.id.btn6);
        this.digit7Btn = (Button) findViewById(R.id.btn7);
        this.digit8Btn = (Button) findViewById(R.id.btn8);
        this.digit9Btn = (Button) findViewById(R.id.btn9);
        this.digit0Btn = (Button) findViewById(R.id.btn0);
        this.dotBtn = (Button) findViewById(R.id.btnDot);
        // The shortcut buttons are wired only when found; cancel, order, delete, digit and dot
        // keys are used without a null check, so the layout must contain them.
        this.allBtn = (TwoLineTextButton) findViewById(R.id.allBtn);
        this.halfBtn = (TwoLineTextButton) findViewById(R.id.halfBtn);
        this.thirdBtn = (TwoLineTextButton) findViewById(R.id.thirdBtn);
        this.quarterBtn = (TwoLineTextButton) findViewById(R.id.quarterBtn);
        this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
        this.orderBtn = (Button) findViewById(R.id.orderBtn);
        this.deleteBtn = (ImageButton) findViewById(R.id.delBtn);

        if(this.allBtn != null)
            this.allBtn.setOnClickListener(this);
        if(this.halfBtn != null)
            this.halfBtn.setOnClickListener(this);
        if(this.thirdBtn != null)
            this.thirdBtn.setOnClickListener(this);
        if(this.quarterBtn != null)
            this.quarterBtn.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
        // The order key bypasses onClick and goes through the debounced listener to submitOrder.
        this.orderBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                submitOrder();
            }
        });
        this.deleteBtn.setOnClickListener(this);
        this.digit1Btn.setOnClickListener(this);
        this.digit2Btn.setOnClickListener(this);
        this.digit3Btn.setOnClickListener(this);
        this.digit4Btn.setOnClickListener(this);
        this.digit5Btn.setOnClickListener(this);
        this.digit6Btn.setOnClickListener(this);
        this.digit7Btn.setOnClickListener(this);
        this.digit8Btn.setOnClickListener(this);
        this.digit9Btn.setOnClickListener(this);
        this.digit0Btn.setOnClickListener(this);
        this.dotBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent handles the shortcut and cancel keys; the key views are distinct, so a click
        // matches at most one branch across both handlers.
        super.onClick(v);
        if (this.keyListener != null) {
            // Each key sends its current text instead of a fixed digit, so the text on the key
            // decides what is entered.
            if (v == this.digit1Btn) {
                this.keyListener.onDigitKey(digit1Btn.getText().toString());
            } else if (v == this.digit2Btn) {
                this.keyListener.onDigitKey(digit2Btn.getText().toString());
            } else if (v == this.digit3Btn) {
                this.keyListener.onDigitKey(digit3Btn.getText().toString());
            } else if (v == this.digit4Btn) {
                this.keyListener.onDigitKey(digit4Btn.getText().toString());
            } else if (v == this.digit5Btn) {
                this.keyListener.onDigitKey(digit5Btn.getText().toString());
            } else if (v == this.digit6Btn) {
                this.keyListener.onDigitKey(digit6Btn.getText().toString());
            } else if (v == this.digit7Btn) {
                this.keyListener.onDigitKey(digit7Btn.getText().toString());
            } else if (v == this.digit8Btn) {
                this.keyListener.onDigitKey(digit8Btn.getText().toString());
            } else if (v == this.digit9Btn) {
                this.keyListener.onDigitKey(digit9Btn.getText().toString());
            } else if (v == this.digit0Btn) {
                this.keyListener.onDigitKey(digit0Btn.getText().toString());
            } else if (v == this.dotBtn) {
                // Sends "." or "00", depending on which mode setter ran last.
                this.keyListener.onDigitKey(dotBtn.getText().toString());
            } else if (v == this.deleteBtn) {
                // Delete is reported as a function key, not as text.
                this.keyListener.onFunctionKey(QuickOrderKeyboardMini.KeyType.deleteKey);
            }
        }
    }

    @Override
    public final void setPositionMode() {
        // The parent first redraws the shortcut labels for position mode.
        super.setPositionMode();
        this.dotBtn.setText("00");   }

    @Override
    public final void setPriceMode() {
        super.setPriceMode();
        // Restores the decimal point that setPositionMode replaced with "00".
        this.dotBtn.setText(".");
    }
}
