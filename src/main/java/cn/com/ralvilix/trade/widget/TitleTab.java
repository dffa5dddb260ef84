/*
 * A header bar with two tabs. setTitles labels the left and right tabs and stores a caller-chosen
 * index. A click on a tab that is not already selected reports that index, plus 0 or 1, to the
 * listener. Clicks do not change which tab is highlighted; the caller does that through
 * setSelectedPosition.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

/** 自定义顶部tab切换条 */

public final class TitleTab extends LinearLayout implements View.OnClickListener {
    private TextView leftTab;
    private TextView rightTab;
    /**
     * A caller-supplied tag that comes back as titleIndex, so one listener can tell several bars
     * apart; it defaults to 0.
     */
    private int position = 0;

    private OnTitleTabSelectedListener listener;

    public TitleTab(final Context context) {
        super(context, null);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.trade_widget_titletab, this);

        leftTab = (TextView) findViewById(R.id.tv0);
        rightTab = (TextView) findViewById(R.id.tv1);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
    }

    public final void setTitles(final int position, final String[] titles) {
        this.position = position;
        // titles needs at least two entries: index 0 labels the left tab and index 1 the right.
        leftTab.setText(titles[0]);
        rightTab.setText(titles[1]);
    }

    @Override
    public final void onClick(final View v) {
        // A click on the tab that is already selected is ignored; the listener is called without a
        // null check, so it must be set before an unselected tab can be clicked.
        if (v.equals(leftTab)) {
            if (!leftTab.isSelected()) {
                listener.onTabSelected(position, 0);
            }
        } else if (v.equals(rightTab)) {
            if (!rightTab.isSelected()) {
                listener.onTabSelected(position, 1);
            }
        }
    }

    public final void setOnTitleTabSelectedListener(final OnTitleTabSelectedListener listener) {
        this.listener = listener;
    }

    public final void setSelectedPosition(final int pos) {
        // Any pos other than 0 or 1 leaves the selected state of both tabs unchanged.
        switch (pos) {
            case 0:
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                break;
            case 1:
                leftTab.setSelected(false);
                rightTab.setSelected(true);
                break;
        }
    }

    public interface OnTitleTabSelectedListener {
        //第一个int是setTitles设置的位置,第二个int是被点击的tab index
        void onTabSelected(int titleIndex, int tabIndex);
    }
}
