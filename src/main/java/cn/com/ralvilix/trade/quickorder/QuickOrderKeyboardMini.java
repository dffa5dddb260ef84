/*
 * Keypad with four shortcut buttons that enter either a fraction of a held amount or a quoted
 * price, reporting the chosen value to an OnKeyClickListener. Callers set the amount with
 * setAmountLabel, the lot size with setLotSize and the quote strings with setQuoteInfo or
 * setBasicQuote. Nothing on the buttons changes until setPositionMode or setPriceMode redraws them
 * from that state. A click sends the button's second-line text to onPositionValue or onPriceValue
 * according to the current mode. Subclasses override initView to inflate a larger layout with the
 * same button ids.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.TwoLineTextButton;

public class QuickOrderKeyboardMini extends LinearLayout implements View.OnClickListener {
    /**
     * onFunctionKey receives one of the KeyType constants, onDigitKey a key's shown text, and the
     * last two a shortcut button's second-line text, chosen by mode.
     */
    public interface OnKeyClickListener {
        void onFunctionKey(int keyType);
        void onDigitKey(String digit);
        void onPositionValue(String value);
        void onPriceValue(String value);
    }

    /**
     * Plain int constants; values returns a clone, so changes to the returned array do not reach
     * allKeys.
     */
    public final static class KeyType {
        protected KeyType() {}
        public static final int cancelKey = 1;
        public static final int deleteKey = 2;
        public static final int submitKey = 3;
        private static final int[] allKeys = new int[]{cancelKey, deleteKey, submitKey};

        public static int[] values() {
            return (int[]) allKeys.clone();
        }
    }

    protected TwoLineTextButton allBtn;
    protected TwoLineTextButton halfBtn;
    protected TwoLineTextButton thirdBtn;
    protected TwoLineTextButton quarterBtn;
    protected OnKeyClickListener keyListener;

    /**
     * -1 means no amount is known: setPositionMode then leaves the second lines empty, and
     * clearValues resets it to this value.
     */
    protected long amount = -1;
    /**
     * Starts in position mode; only setPositionMode and setPriceMode change it.
     */
    protected boolean positionMode = true;

    /**
     * Stays zero until setLotSize runs, and roundToLot returns an empty string while it is zero.
     */
    protected int lotSize;

    /**
     * Quote text and colour types for the four buttons in price mode, in button order; a null
     * third or fourth value hides that button's second line.
     */
    protected String firstValue;
    protected int firstColorType;
    protected String secondValue;
    protected int secondColorType;
    protected String thirdValue;
    protected String fourthValue;

    // Rounds the amount down to a whole number of lots
    private String roundToLot(long _value) {
        try {
            if(this.lotSize != 0) {
                long value = (_value / lotSize) * lotSize;
                return String.valueOf(value);
            }
        } catch (Exception e) {
            ;
        }

        return "";
    }

    public QuickOrderKeyboardMini(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView is called from the constructor, so a subclass override runs before that
        // subclass's constructor body.
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quickorder_keyboard_mini, this);
        this.allBtn = (TwoLineTextButton) findViewById(R.id.allBtn);
        this.halfBtn = (TwoLineTextButton) findViewById(R.id.halfBtn);
        this.thirdBtn = (TwoLineTextButton) findViewById(R.id.thirdBtn);
        this.quarterBtn = (TwoLineTextButton) findViewById(R.id.quarterBtn);

        // Only allBtn is tested, so a layout must hold all four shortcut buttons or none.
        if(this.allBtn != null) {
            this.allBtn.setOnClickListener(this);
            this.halfBtn.setOnClickListener(this);
            this.thirdBtn.setOnClickListener(this);
            this.quarterBtn.setOnClickListener(this);
        }
    }

    /**
     * Only stores the values; setPriceMode shows them.
     */
    public final void setQuoteInfo(String firstValue, int firstColorType,
                                   String secondValue, int secondColorType,
                                   String thirdValue, String fourthValue) {
        this.firstValue = firstValue;
        this.firstColorType = firstColorType;
        this.secondValue = secondValue;
        this.secondColorType = secondColorType;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    /**
     * Leaves thirdValue and fourthValue as they were.
     */
    public final void setBasicQuote(String firstValue, int firstColorType,
                                    String secondValue, int secondColorType) {
        this.firstValue = firstValue;
        this.firstColorType = firstColorType;
        this.secondValue = secondValue;
        this.secondColorType = secondColorType;

    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is dropped with a log warning.
        if (this.keyListener == null) {
            Log.w("Quick", "没有设置按键监听器,按键无效");
            return;
        }
        if (v == this.allBtn || v == this.halfBtn || v == this.thirdBtn || v == this.quarterBtn) {
            String value;
            if (v == this.allBtn) {
                value = allBtn.getText2Value();
            } else if (v == this.halfBtn) {
                value = halfBtn.getText2Value();
            } else if (v == this.thirdBtn) {
                value = thirdBtn.getText2Value();
            } else {
                value = quarterBtn.getText2Value();
            }
            // An empty second line, as in position mode with no amount, sends nothing.
            if (value != null && value.length() > 0) {
                if (this.positionMode)
                    this.keyListener.onPositionValue(value);
                else
                    this.keyListener.onPriceValue(value);
            }
        }
    }

    public void setAmountLabel(long amount) {
        this.amount = amount;
    }

    /**
     * Zero or a negative value becomes 100, so roundToLot has a nonzero divisor after any call to
     * this method.
     */
    public void setLotSize(int value) {
        this.lotSize = value;
        if(this.lotSize <= 0)
            this.lotSize = 100;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.keyListener = listener;
    }

    /**
     * Labels are reset and second lines cleared first, then filled only when amount is 0 or more.
     * Example: amount 1050 with lot size 100 gives 1050, 500, 300 and 200; with no lot size set,
     * the last three stay empty.
     */
    public void setPositionMode() {
        this.positionMode = true;

        if(this.allBtn != null) {
            this.allBtn.setText1Value(getResources().getString(R.string.allPosition));
            this.allBtn.setText2Value("");
            this.halfBtn.setText1Value(getResources().getString(R.string.halfPosition));
            this.halfBtn.setText2Value("");
            this.thirdBtn.setText1Value(getResources().getString(R.string.thirdPosition));
            this.thirdBtn.setText2Value("");
            this.quarterBtn.setText1Value(getResources().getString(R.string.quarterPosition));
            this.quarterBtn.setText2Value("");

            if( amount >= 0 ) {
                // The all button shows the full amount without rounding; only the fractions are
                // rounded down to whole lots.
                this.allBtn.setText2Value(String.valueOf(amount));
                this.allBtn.restoreText2Color();
                this.halfBtn.setText2Value(roundToLot(amount/2));
                this.halfBtn.restoreText2Color();
                this.thirdBtn.setText2Value(roundToLot(amount/3));
                this.thirdBtn.restoreText2Color();
                this.quarterBtn.setText2Value(roundToLot(amount/4));
                this.quarterBtn.restoreText2Color();
            }
        }
    }

    /**
     * A second line changes only when its quote is non-null; a null first or second value keeps
     * whatever text that button last showed.
     */
    public void setPriceMode() {
        this.positionMode = false;
        if(this.allBtn != null) {
            this.allBtn.setText1Value(getResources().getString(R.string.buy1Price));
            this.halfBtn.setText1Value(getResources().getString(R.string.sell1Price));
            this.thirdBtn.setText1Value(getResources().getString(R.string.ztPrice));
            this.quarterBtn.setText1Value(getResources().getString(R.string.dtPrice));

            if(this.firstValue != null) {
                this.allBtn.setText2Value(this.firstValue);
                this.allBtn.setText2Color(ValueFormatter.colorForChange(this.firstColorType));
            }
            if(this.secondValue != null) {
                this.halfBtn.setText2Value(this.secondValue);
                this.halfBtn.setText2Color(ValueFormatter.colorForChange(this.secondColorType));
            }
            if(this.thirdValue != null) {
                this.thirdBtn.setText2Value(this.thirdValue);
                // The third and fourth buttons use a fixed positive and negative change colour
                // instead of a stored colour type.
                this.thirdBtn.setText2Color(ValueFormatter.colorForChange(1.0F));
            } else
                this.thirdBtn.hideText2();
            if(this.fourthValue != null) {
                this.quarterBtn.setText2Value(this.fourthValue);
                this.quarterBtn.setText2Color(ValueFormatter.colorForChange(-1.0F));
            }
            else
                this.quarterBtn.hideText2();
        }
    }

    /**
     * Resetting the amount makes a later setPositionMode leave the second lines empty. quarterBtn
     * is tested, but all four buttons are cleared.
     */
    public final void clearValues() {
        this.amount = -1;
        if(this.quarterBtn != null) {
            this.allBtn.setText2Value("");
            this.halfBtn.setText2Value("");
            this.thirdBtn.setText2Value("");
            this.quarterBtn.setText2Value("");
        }
    }

    public final boolean isPositionMode() {
        return this.positionMode;
    }
}
