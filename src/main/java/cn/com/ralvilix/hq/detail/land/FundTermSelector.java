/*
 * Vertical column of TextViews, one per Period term, where clicking a term highlights it and
 * reports its index to a listener. setTerms must be called before selectTerm, because termViews is
 * null until then. Each view's tag holds its array index, which onClick reads back and passes to
 * selectTerm; selectTerm recolours the old and new views and notifies the listener only on a real
 * change.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.hq.detail.hq.Period;
import cn.com.ralvilix.util.ResUtil;

/**
 * 基金绩效图时间段切换
 */
public class FundTermSelector extends LinearLayout implements View.OnClickListener {
    public interface OnTermSelectedListener {
        void onTermSelected(int index);
    }

    private TextView[] termViews;
    /**
     * Starts at 0, so setTerms highlights the first term by default, and selectTerm(0) does
     * nothing until another term has been chosen.
     */
    private int selectedIndex;
    private int selectedColor;
    private int normalColor;
    private OnTermSelectedListener termListener;

    public FundTermSelector(Context context) {
        super(context);
        initView(context);
    }

    public FundTermSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FundTermSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FundTermSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Colours come from theme attributes, so they follow the current theme.
        this.normalColor = ResUtil.getAttrColor(context, R.attr.kline_fqlistview_textcolor_normal);
        this.selectedColor = ResUtil.getAttrColor(context, R.attr.kline_techlistview_textcolor_selected);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public final void selectTerm(int index) {
        // Choosing the current index again is a no-op, with no recolour and no callback. For
        // example, going from 0 to 2 sets term 0 to the normal colour and term 2 to the selected
        // colour, then calls the listener with 2.
        if (selectedIndex != index) {
            termViews[selectedIndex].setTextColor(normalColor);
            selectedIndex = index;
            termViews[selectedIndex].setTextColor(selectedColor);

            if (termListener != null)
                termListener.onTermSelected(index);
        }
    }

    @Override
    public void onClick(View v) {
        // setTerms stores an Integer tag, which the cast unboxes back to the index.
        selectTerm((int) v.getTag());
    }

    public void setOnTermSelectedListener(OnTermSelectedListener listener) {
        this.termListener = listener;
    }

    public void setTerms(Period[] terms) {
        termViews = new TextView[terms.length];

        // One LayoutParams is shared by all term views.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cast truncates, so 8dp at density 1.5 gives 12 and at 2.625 gives 21. That value is
        // used as both the top and bottom margin.
        int padding = (int) ResUtil.dpToPx(getContext(), 8);
        layoutParams.setMargins(0, padding, 0, padding);

        for (int i = 0; i < terms.length; i++) {
            Period term = terms[i];
            TextView termView = new TextView(getContext());
            termView.setText(term.mName);
            termView.setTextColor(normalColor);
            termView.setTag(i);
            termView.setOnClickListener(this);

            termViews[i] = termView;
            addView(termView, layoutParams);
        }

        // Highlights the current selectedIndex, which must be less than terms.length or this
        // throws.
        termViews[selectedIndex].setTextColor(selectedColor);
    }
}
