/*
 * Vertical empty-state layout that places a NoFocusTipView header above a WatchTalentBar. Every
 * constructor goes through init, so both exist once the view is built.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FocusTalentNoDataView extends LinearLayout {
    private FocusTipView header;
    private FindBarView bar;

    public FocusTalentNoDataView(Context context) {
        super(context);
        init(context);
    }

    public FocusTalentNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusTalentNoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FocusTalentNoDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        bar = new WatchTalentBar(context, null);
        header = new NoFocusTipView(context);
        // The header is added before the bar, so it appears above it.
        addView(header.getView());
        addView(bar.barView);
    }

    public void setOnBarClickListener(FindBarView.FindBarListener barListener) {
        if (bar != null) {
            // Clicks on the bar go to the caller's listener, which replaces any earlier one.
            bar.listener = barListener;
        }
    }
}
