/*
 * Row of four quick-amount buttons (full, half, one third, quarter) for an order quantity.
 * computeAmounts derives the four amounts from an available quantity and a trading unit, stores
 * them and shows them. A tap reports the matching stored amount to OnPositionSelectListener. clear
 * resets the amounts, which also turns taps off.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

/* 1. 在layout xml文件中添加本组件。
   2. 调用计算方法，在自己的Activity中编写实现回调方法
*/

public class PositionSelector extends LinearLayout implements View.OnClickListener {

    private OnPositionSelectListener positionSelectListener;

    public PositionSelector(Context context) {
        super(context);
        initView(context);
    }

    public PositionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private View fullView;
    private View halfView;
    private View oneThirdView;
    private View quarterView;
    private TextView fullAmountView;
    private TextView halfAmountView;
    private TextView oneThirdAmountView;
    private TextView quarterAmountView;
    /**
     * Stored amounts, all 0 until computeAmounts runs or after clear. While fullAmount is 0, taps
     * are ignored.
     */
    private long fullAmount = 0;
    private long halfAmount = 0;
    private long oneThirdAmount = 0;
    private long quarterAmount = 0;

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBaselineAligned(false);
        LayoutInflater.from(context).inflate(R.layout.position_selector_view, this);

        fullView = findViewById(R.id.full);
        halfView = findViewById(R.id.half);
        oneThirdView = findViewById(R.id.oneThird);
        quarterView = findViewById(R.id.quarter);
        fullView.setOnClickListener(this);
        halfView.setOnClickListener(this);
        oneThirdView.setOnClickListener(this);
        quarterView.setOnClickListener(this);

        fullAmountView = (TextView) findViewById(R.id.fullAmount);
        halfAmountView = (TextView) findViewById(R.id.halfAmount);
        oneThirdAmountView = (TextView) findViewById(R.id.oneThirdAmount);
        quarterAmountView = (TextView) findViewById(R.id.quarterAmount);
    }

    /**
     * amountText that is not a number counts as 0, and a unit of 0 counts as 100. Selling rounds
     * the full amount down to whole units, while buying keeps it as given. Each fraction is
     * floor(full units / n) whole units. Example: 1250 with unit 100 gives 1200, 600, 400 and 300
     * when selling, and 1250, 600, 400 and 300 when buying.
     */
    public final void computeAmounts(String amountText, int amountUnit, boolean isSell) {
        long numActual = 0;
        try {
            numActual = Long.parseLong(amountText);
        } catch (NumberFormatException ignore) {
        }
        if(amountUnit == 0) amountUnit = 100;
        double tempFullAmount = ((double) numActual) / amountUnit;
        if (isSell) {
            fullAmount = ((long) tempFullAmount) * amountUnit;
        } else {
            fullAmount = numActual;
        }
        halfAmount = ((long) Math.floor(tempFullAmount / 2)) * amountUnit;
        oneThirdAmount = ((long) Math.floor(tempFullAmount / 3)) * amountUnit;
        quarterAmount = ((long) Math.floor(tempFullAmount / 4)) * amountUnit;
        // Caps each fraction at the full amount. For non-negative input the floor already keeps
        // them at or below it, so the caps only matter for negative amounts.
        if (halfAmount > fullAmount) halfAmount = fullAmount;
        if (oneThirdAmount > fullAmount) oneThirdAmount = fullAmount;
        if (quarterAmount > fullAmount) quarterAmount = fullAmount;
        fullAmountView.setText(String.valueOf(fullAmount));
        halfAmountView.setText(String.valueOf(halfAmount));
        oneThirdAmountView.setText(String.valueOf(oneThirdAmount));
        quarterAmountView.setText(String.valueOf(quarterAmount));
    }

    /**
     * Zeroing the amounts also disables taps through the fullAmount check in onClick; the views
     * show -- rather than 0.
     */
    public final void clear() {
        fullAmount = 0;
        halfAmount = 0;
        oneThirdAmount = 0;
        quarterAmount = 0;
        fullAmountView.setText("--");
        halfAmountView.setText("--");
        oneThirdAmountView.setText("--");
        quarterAmountView.setText("--");
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored without a listener or before any amounts exist. A fraction can still be
        // 0, for example a quarter of 100 with unit 100.
        if (positionSelectListener == null) return;
        if (fullAmount == 0) return;
        if (view == fullView) {
            positionSelectListener.onPositionSelected(fullAmount);
        } else if (view == halfView) {
            positionSelectListener.onPositionSelected(halfAmount);
        } else if (view == oneThirdView) {
            positionSelectListener.onPositionSelected(oneThirdAmount);
        } else if (view == quarterView) {
            positionSelectListener.onPositionSelected(quarterAmount);
        }
    }

    public interface OnPositionSelectListener {
        void onPositionSelected(long amount);
    }

    public void setOnPositionSelectListener(OnPositionSelectListener listener) {
        positionSelectListener = listener;
    }

}
