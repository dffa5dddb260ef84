/*
 * Shows a ten-row quote ladder, five sell levels above five buy levels, and turns a touch on a row
 * into a price pick. setPrices fills each row's price, colour and scaled amount from one map keyed
 * by StockField. Touches never reach the rows: onInterceptTouchEvent claims them, onTouchEvent
 * keeps one row pressed through selectAtY, and on release passes that row's price to the listener
 * if it parses as a positive number. pressedView is the state these touch steps share.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public class StockBS5View extends LinearLayout {
    /**
     * The ten rows are bound once in initViews, and setPrices fills each level from the StockField
     * entries with the same index: SJn and SLn for sell, BJn and BLn for buy.
     */
    private BS5ItemView sell5View;// 卖5
    private BS5ItemView sell4View;// 卖4
    private BS5ItemView sell3View;// 卖3
    private BS5ItemView sell2View;// 卖2
    private BS5ItemView sell1View;// 卖1

    private BS5ItemView buy1View;// 买1
    private BS5ItemView buy2View;// 买2
    private BS5ItemView buy3View;// 买3
    private BS5ItemView buy4View;// 买4
    private BS5ItemView buy5View;// 买5

    /**
     * Row currently drawn pressed, or null; only selectAtY sets it, and the up and cancel branches
     * of onTouchEvent clear it.
     */
    private BS5ItemView pressedView;
    /**
     * While this is null, onTouchEvent returns false at once, so no row is ever pressed or picked.
     */
    private OnSelectItemListener selectListener;

    public interface OnSelectItemListener {
        void onItemSelected(String price);
    }

    public StockBS5View(Context context) {
        super(context);
        initViews(context);
    }

    public StockBS5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below search this view.
        final View v = LayoutInflater.from(context).inflate(R.layout.stock_bs5_view, this);
        sell5View = (BS5ItemView) v.findViewById(R.id.s5);
        sell4View = (BS5ItemView) v.findViewById(R.id.s4);
        sell3View = (BS5ItemView) v.findViewById(R.id.s3);
        sell2View = (BS5ItemView) v.findViewById(R.id.s2);
        sell1View = (BS5ItemView) v.findViewById(R.id.s1);
        buy1View = (BS5ItemView) v.findViewById(R.id.b1);
        buy2View = (BS5ItemView) v.findViewById(R.id.b2);
        buy3View = (BS5ItemView) v.findViewById(R.id.b3);
        buy4View = (BS5ItemView) v.findViewById(R.id.b4);
        buy5View = (BS5ItemView) v.findViewById(R.id.b5);
    }

    /**
     * Moves the pressed state to the row whose vertical span strictly contains y; x is ignored. A
     * y exactly on a row edge, or outside every row, selects nothing and unpresses the previous
     * row.
     */
    private void selectAtY(float y) {
        BS5ItemView selected = null;
        // Only direct children that are BS5ItemView instances are tested, in child order, and the
        // first match wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof BS5ItemView)) {
                continue;
            }
            Rect r = new Rect();
            r.top = child.getTop();
            r.bottom = child.getBottom();
            if (r.top < y && y < r.bottom) {
                selected = (BS5ItemView) child;
                break;
            }
        }
        // The pressed state changes only when the finger reaches a different row, so moving within
        // one row does nothing.
        if (pressedView != selected) {
            if (pressedView != null)
                pressedView.setPressed(false);
            pressedView = selected;
            if (pressedView != null)
                pressedView.setPressed(true);
        }
    }

    public final void setPrices(EnumMap<StockField, Object> prices) {
        sell5View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.SJ5)));
        sell4View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.SJ4)));
        sell3View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.SJ3)));
        sell2View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.SJ2)));
        sell1View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.SJ1)));

        buy1View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.BJ1)));
        buy2View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.BJ2)));
        buy3View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.BJ3)));
        buy4View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.BJ4)));
        buy5View.setPrice(ValueFormatter.formatPrice(prices.get(StockField.BJ5)));

        sell5View.setPriceColor(ValueFormatter.colorOf(prices, StockField.SJ5));
        sell4View.setPriceColor(ValueFormatter.colorOf(prices, StockField.SJ4));
        sell3View.setPriceColor(ValueFormatter.colorOf(prices, StockField.SJ3));
        sell2View.setPriceColor(ValueFormatter.colorOf(prices, StockField.SJ2));
        sell1View.setPriceColor(ValueFormatter.colorOf(prices, StockField.SJ1));

        buy1View.setPriceColor(ValueFormatter.colorOf(prices, StockField.BJ1));
        buy2View.setPriceColor(ValueFormatter.colorOf(prices, StockField.BJ2));
        buy3View.setPriceColor(ValueFormatter.colorOf(prices, StockField.BJ3));
        buy4View.setPriceColor(ValueFormatter.colorOf(prices, StockField.BJ4));
        buy5View.setPriceColor(ValueFormatter.colorOf(prices, StockField.BJ5));

        // The lot size scales every displayed amount; if the map has no LOTSIZE entry, or it is
        // not an Integer, 100 is used.
        final int unit;
        Object unitObj = prices.get(StockField.LOTSIZE);
        if (unitObj instanceof Integer)
            unit = (Integer) unitObj;
        else
            unit = 100;
        sell5View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.SL5), unit));
        sell4View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.SL4), unit));
        sell3View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.SL3), unit));
        sell2View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.SL2), unit));
        sell1View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.SL1), unit));

        buy1View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.BL1), unit));
        buy2View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.BL2), unit));
        buy3View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.BL3), unit));
        buy4View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.BL4), unit));
        buy5View.setAmount(ValueFormatter.formatAmountScaled(prices.get(StockField.BL5), unit));
    }

    /**
     * Returning true keeps every touch away from the rows themselves, even when no listener is
     * set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches are handled here to pick a price row
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectListener == null)
            return false;
        // On down the parent is told not to intercept, so a scrolling container does not take over
        // while the finger slides across rows.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectAtY(event.getY());

            // Keep the parent from intercepting the following touch events.
            ViewParent p = getParent();
            if (p != null)
                p.requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            selectAtY(event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP && pressedView != null) {
            // A release with no row pressed, such as one outside every row, never reaches this
            // branch, so nothing is picked.
            pressedView.setPressed(false);
            String v = pressedView.getPrice();
            pressedView = null;
            // The price is parsed only to decide whether to report it; the listener gets the
            // original string. For example "12.35" parses to 12.35 and is passed on, while null,
            // empty or non-numeric text becomes 0 and is dropped.
            float f;
            if (v != null && v.length() > 0) {
                try {
                    f = Float.parseFloat(v);
                } catch (Exception e) {
                    f = 0;
                }
            } else
                f = 0;
            if (f > 0)
                selectListener.onItemSelected(v);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
        }
        // Once a listener is set, every event is consumed, including ones no branch handles.
        return true;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.selectListener = listener;
    }
}
