/*
 * Keypad that adds cancel and order keys to the shortcut keypad. initView inflates its own layout,
 * requires the four shortcut buttons and wires the cancel and order keys only if present. Order
 * clicks go through DebouncedClickListener to submitOrder, which reports submitKey; cancel is
 * reported from onClick as cancelKey after the parent's shortcut handling. setOrderButton stores a
 * label and two drawable ids that setOrderBtnEnabled later uses to restyle the order key.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.TwoLineTextButton;

public class QuickOrderKeyboardMiniOrder extends QuickOrderKeyboardMini {
    protected Button cancelBtn;
    protected Button orderBtn;
    /**
     * Drawable resource ids stored by setOrderButton; an enabledDrawable of zero or less makes
     * setOrderBtnEnabled remove all of the order key's compound drawables.
     */
    protected int enabledDrawable;
    protected int disabledDrawable;


    public QuickOrderKeyboardMiniOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quickorder_keyboard_miniorder, this);
        this.allBtn = (TwoLineTextButton) findViewById(R.id.allBtn);
        this.halfBtn = (TwoLineTextButton) findViewById(R.id.halfBtn);
        this.thirdBtn = (TwoLineTextButton) findViewById(R.id.thirdBtn);
        this.quarterBtn = (TwoLineTextButton) findViewById(R.id.quarterBtn);
        this.cancelBtn = (Button) findViewById(R.id.cancelBtn);
        this.orderBtn = (Button) findViewById(R.id.orderBtn);

        // Unlike in the parent, these four are wired without a null check, so this layout must
        // contain them.
        this.allBtn.setOnClickListener(this);
        this.halfBtn.setOnClickListener(this);
        this.thirdBtn.setOnClickListener(this);
        this.quarterBtn.setOnClickListener(this);
        if(this.cancelBtn != null)
            this.cancelBtn.setOnClickListener(this);
        if(this.orderBtn != null)
            this.orderBtn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View view) {
                    submitOrder();
                }
            });
    }

    /**
     * Only the label changes here; the drawables are applied on the next setOrderBtnEnabled call.
     */
    public final void setOrderButton(String buySell, int enabledDrawableRes, int disabledDrawableRes) {
        if(this.orderBtn != null)
            this.orderBtn.setText(buySell);
        this.enabledDrawable = enabledDrawableRes;
        this.disabledDrawable = disabledDrawableRes;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, this returns before the parent's log warning and before the cancel
        // check.
        if (this.keyListener == null) {
            return;
        }
        super.onClick(v);
        if (v == this.cancelBtn) {
            this.keyListener.onFunctionKey(QuickOrderKeyboardMini.KeyType.cancelKey);
        }
    }

    public void setOrderBtnEnabled(boolean value) {
        if(this.orderBtn != null) {
            this.orderBtn.setEnabled(value);
            if(!value)
                this.orderBtn.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.quickorder_orderkey_textcolor_invalid));
            else
                this.orderBtn.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.quickorder_key_textcolor));

            try {
                if(this.enabledDrawable <= 0)
                    this.orderBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                else {
                    // Only slots that already hold a drawable are replaced, so the positions set
                    // in the layout decide where the icon appears: a key with only a left icon
                    // keeps it on the left.
                    Drawable[] drawables = this.orderBtn.getCompoundDrawables();
                    if( drawables != null) {
                        for(int i = 0; i < drawables.length; ++i) {
                            if( drawables[i] != null) {
                                if( value)
                                    drawables[i] = getContext().getResources().getDrawable(this.enabledDrawable);
                                else
                                    drawables[i] = getContext().getResources().getDrawable(this.disabledDrawable);
                            }
                        }
                        this.orderBtn.setCompoundDrawablesWithIntrinsicBounds(
                        drawables[0], drawables[1], drawables[2], drawables[3]);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Shared by the order key here and in QuickOrderKeyboard; without a listener the press is
     * ignored.
     */
    protected final void submitOrder() {
        if (this.keyListener != null) {
            this.keyListener.onFunctionKey(KeyType.submitKey);
        }
    }
}
