/*
 * A LinearLayout that inflates stock_tip_view and shows a tip text with a close control. It
 * forwards taps to a TipListener: tapping the close view reports a close and hides the bar, and a
 * tap anywhere else reports a click. It also listens to a StockTipLoader and reports the bar as
 * visible once tips have loaded and the loader holds some. All four constructors run the same
 * init.
 */
package cn.com.ralvilix.hq.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.talent.focus.StockTipLoader;

public class StockTipView extends LinearLayout implements View.OnClickListener, StockTipLoader.TipListener {
    public TextView tipText;
    /**
     * Assigned from outside. onTipsLoaded reads it whenever a listener is set, so it must be
     * assigned by then.
     */
    public StockTipLoader tipHelper;
    private TipListener tipListener;

    private View closeView;

    public interface TipListener {
        void onTipClick();

        void onTipClose();

        void onTipVisible();
    }

    @Override
    public final void onTipsLoaded() {
        // The listener is checked first, so tipHelper is read only when a listener is set.
        if (this.tipListener != null && this.tipHelper.hasTips()) {
            this.tipListener.onTipVisible();
        }
    }

    public StockTipView(Context context) {
        super(context);
        init(context);
    }

    public StockTipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public StockTipView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    public StockTipView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stock_tip_view, this);
        this.tipText = (TextView) findViewById(R.id.tip);
        this.closeView = findViewById(R.id.close);
        // The whole view and the close view share this listener; onClick tells them apart by
        // identity.
        this.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps do nothing, and a close tap does not hide the bar either.
        if (this.tipListener != null) {
            if (view.equals(this.closeView)) {
                this.tipListener.onTipClose();
                // The hidden bar takes no layout space.
                this.setVisibility(View.GONE);
            } else {
                this.tipListener.onTipClick();
            }
        }
    }

    public void setTipListener(TipListener tipListener) {
        this.tipListener = tipListener;
    }
}
