/*
 * Five-level bid and ask panel made of ten BS5ItemView rows, five sell and five buy, filled from a
 * quote field map. It also lets the user pick a row's price by touch. It intercepts every touch
 * from its children and, once a listener is set, tracks which row is under the finger on down and
 * move, marking that row pressed. On release it parses the row's displayed price and passes the
 * text to the listener only when it parses to a positive number, while a cancel just clears the
 * pressed row. Without a listener, every gesture is refused.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public class StockBS5DualView extends LinearLayout {
    private BS5ItemView sell5View;
    private BS5ItemView sell4View;
    private BS5ItemView sell3View;
    private BS5ItemView sell2View;
    private BS5ItemView sell1View;
    private BS5ItemView buy1View;
    private BS5ItemView buy2View;
    private BS5ItemView buy3View;
    private BS5ItemView buy4View;
    private BS5ItemView buy5View;
    /**
     * Row currently shown pressed, kept across the events of one gesture until up or cancel; null
     * while the finger is over no row.
     */
    private BS5ItemView pressedItem;
    private OnSelectItemListener selectListener;

    public interface OnSelectItemListener {
        void onItemSelected(String data);
    }

    public StockBS5DualView(Context context) {
        super(context);
        init(context);
    }

    public StockBS5DualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.stock_bs5_dual_view, this);

        // Rows are looked up by id in the inflated layout, and the way the layout nests them
        // decides which ones findItemAt can hit.
        sell5View = (BS5ItemView) view.findViewById(R.id.s5);
        sell4View = (BS5ItemView) view.findViewById(R.id.s4);
        sell3View = (BS5ItemView) view.findViewById(R.id.s3);
        sell2View = (BS5ItemView) view.findViewById(R.id.s2);
        sell1View = (BS5ItemView) view.findViewById(R.id.s1);
        buy1View = (BS5ItemView) view.findViewById(R.id.b1);
        buy2View = (BS5ItemView) view.findViewById(R.id.b2);
        buy3View = (BS5ItemView) view.findViewById(R.id.b3);
        buy4View = (BS5ItemView) view.findViewById(R.id.b4);
        buy5View = (BS5ItemView) view.findViewById(R.id.b5);
    }

    /**
     * Two-level hit test: each direct child that is a ViewGroup is matched by x against its left
     * and right edges, then its BS5ItemView children by y against their top and bottom.
     * Comparisons are strict, so a column from left 0 to right 200 matches x = 100 but not x =
     * 200, and a point on an edge matches nothing.
     */
    private void findItemAt(float x, float y) {
        BS5ItemView newPressedItem = null;
        for (int ci = 0; ci < this.getChildCount(); ci++) {
            View child = getChildAt(ci);
            if (child instanceof ViewGroup) {
                if (child.getLeft() < x && x < child.getRight()) {
                    for (int cj = 0; cj < ((ViewGroup) child).getChildCount(); cj++) {
                        View target = ((ViewGroup) child).getChildAt(cj);
                        if (target instanceof BS5ItemView) {
                            if (target.getTop() < y && y < target.getBottom()) {
                                newPressedItem = (BS5ItemView) target;
                                // break leaves only the inner loop; the outer loop goes on, so a
                                // later column whose span also contains x would replace this
                                // match.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Pressed state changes only when the row under the finger changes: the old row is
        // unpressed before the new one is pressed, and moving onto empty space leaves no row
        // pressed.
        if (pressedItem != newPressedItem) {
            if (pressedItem != null) {
                pressedItem.setPressed(false);
            }
            pressedItem = newPressedItem;
            if (pressedItem != null) {
                pressedItem.setPressed(true);
            }
        }
    }

    public final void clear() {
        sell5View.clear();
        sell4View.clear();
        sell3View.clear();
        sell2View.clear();
        sell1View.clear();
        buy1View.clear();
        buy2View.clear();
        buy3View.clear();
        buy4View.clear();
        buy5View.clear();
    }

    public final void bindQuotes(EnumMap<StockField, Object> row) {
        // 价格
        sell5View.setPrice(ValueFormatter.formatPrice(row.get(StockField.SJ5)));
        sell4View.setPrice(ValueFormatter.formatPrice(row.get(StockField.SJ4)));
        sell3View.setPrice(ValueFormatter.formatPrice(row.get(StockField.SJ3)));
        sell2View.setPrice(ValueFormatter.formatPrice(row.get(StockField.SJ2)));
        sell1View.setPrice(ValueFormatter.formatPrice(row.get(StockField.SJ1)));
        buy1View.setPrice(ValueFormatter.formatPrice(row.get(StockField.BJ1)));
        buy2View.setPrice(ValueFormatter.formatPrice(row.get(StockField.BJ2)));
        buy3View.setPrice(ValueFormatter.formatPrice(row.get(StockField.BJ3)));
        buy4View.setPrice(ValueFormatter.formatPrice(row.get(StockField.BJ4)));
        buy5View.setPrice(ValueFormatter.formatPrice(row.get(StockField.BJ5)));

        // Each price is colored by ValueFormatter.colorOf for its own field in the same row map.
        sell5View.setPriceColor(ValueFormatter.colorOf(row, StockField.SJ5));
        sell4View.setPriceColor(ValueFormatter.colorOf(row, StockField.SJ4));
        sell3View.setPriceColor(ValueFormatter.colorOf(row, StockField.SJ3));
        sell2View.setPriceColor(ValueFormatter.colorOf(row, StockField.SJ2));
        sell1View.setPriceColor(ValueFormatter.colorOf(row, StockField.SJ1));
        buy1View.setPriceColor(ValueFormatter.colorOf(row, StockField.BJ1));
        buy2View.setPriceColor(ValueFormatter.colorOf(row, StockField.BJ2));
        buy3View.setPriceColor(ValueFormatter.colorOf(row, StockField.BJ3));
        buy4View.setPriceColor(ValueFormatter.colorOf(row, StockField.BJ4));
        buy5View.setPriceColor(ValueFormatter.colorOf(row, StockField.BJ5));

        // 数量
        int lotSize;
        // Lot size comes from LOTSIZE when that is an Integer; a missing value or any other type
        // falls back to 100.
        Object rawLotsize = row.get(StockField.LOTSIZE);
        if (rawLotsize instanceof Integer) {
            lotSize = (Integer) rawLotsize;
        } else {
            lotSize = 100;
        }

        // Each quantity, SL for sell rows and BL for buy rows, is formatted together with the same
        // lot size, so a LOTSIZE of 10 instead of the default 100 changes every amount's scaling.
        sell5View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.SL5), lotSize));
        sell4View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.SL4), lotSize));
        sell3View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.SL3), lotSize));
        sell2View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.SL2), lotSize));
        sell1View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.SL1), lotSize));
        buy1View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.BL1), lotSize));
        buy2View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.BL2), lotSize));
        buy3View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.BL3), lotSize));
        buy4View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.BL4), lotSize));
        buy5View.setAmount(ValueFormatter.formatAmountScaled(row.get(StockField.BL5), lotSize));
    }

    /**
     * Returning true sends every event, the down included, to this view's onTouchEvent instead of
     * the rows, so the rows never handle touches themselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 总是拦截事件
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the down event is refused, so the rest of that gesture is not delivered
        // here and no row gets pressed.
        if (selectListener == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            findItemAt(event.getX(), event.getY());
            // 阻止上层容器拦截后续事件
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            findItemAt(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedItem != null) {
                pressedItem.setPressed(false);
                // The price is read before the reference is cleared, and the next gesture starts
                // with no row pressed.
                String price = pressedItem.getPrice();
                pressedItem = null;

                float value = 0;
                if (price != null && price.length() > 0) {
                    try {
                        // Text that does not parse leaves value at 0, so it is not reported.
                        value = Float.parseFloat(price);
                    } catch (Exception ignored) {
                    }
                }

                // Only a positive price is reported, so empty rows, zero, negatives and
                // non-numeric text are dropped. The listener gets the text as displayed, for
                // example "10.50", not the parsed float.
                if (value > 0) {
                    selectListener.onItemSelected(price);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture only unpresses the row and never reports it.
            if (pressedItem != null) {
                pressedItem.setPressed(false);
                pressedItem = null;
            }
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Setting null turns selection off, since onTouchEvent then refuses every gesture.
     */
    public void setOnSelectItemListener(OnSelectItemListener selectListener) {
        this.selectListener = selectListener;
    }
}
