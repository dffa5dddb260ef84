/*
 * Adds order markers to a single-day minute chart. setOrderPoints groups the orders dated on the
 * shown day into clusters keyed by minute in pointClusters; drawContent then places each cluster
 * on the price line, records its screen position and draws a dot with a B, S or 多 bubble. A tap
 * within touchRadius of a recorded position reports the cluster's first order to the click
 * listener, so markers can be tapped only after a draw. A long press starts a drag that moves the
 * minute selection until the finger lifts.
 */
package cn.com.ralvilix.hq.widget.minutes;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.trade.order3.OrderRecord;

import java.util.ArrayList;

public class StockMinutesView extends MinutesView {

    /**
     * Keyed by minute sequence; SparseArray keeps its keys sorted, so the last key is the latest
     * minute.
     */
    private final SparseArray<OrderPointCluster> pointClusters = new SparseArray<>();
    private final Paint bubblePaint = new Paint();
    private OrderPointClickListener clickListener;
    /**
     * The full list given to setOrderPoints; tap callbacks report indices into it.
     */
    private ArrayList<OrderRecord> orderPoints;
    /**
     * True from a long press until the gesture ends; only then do moves change the selection.
     */
    private boolean touchDragging;
    /**
     * Null in edit mode, where onTouchEvent skips it.
     */
    private GestureDetector gestureDetector;

    private Drawable bubbleBackground;

    private int buyColor;
    private int sellColor;
    private int multiColor;
    /**
     * Tap hit radius around a marker, 48 px when the style gives none.
     */
    private float touchRadius;

    public StockMinutesView(Context context) {
        super(context);
        readAttributes(context, null, 0, R.style.DefaultOrderMinutesView);
    }

    public StockMinutesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, R.style.DefaultOrderMinutesView);
    }

    public StockMinutesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, R.style.DefaultOrderMinutesView);
    }

    /**
     * Marker colour and bubble background come from the OrderMinutesView attributes, with
     * DefaultOrderMinutesView as the fallback style; buy and sell colours come from AppConfig's
     * red and green price colours instead.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OrderMinutesView, defStyleAttr, defStyleRes);

        buyColor = AppConfig.priceRedColor;
        sellColor = AppConfig.priceGreenColor;
        multiColor = ta.getColor(R.styleable.OrderMinutesView_order_dot_color_M, Color.BLUE);
        bubbleBackground = ta.getDrawable(R.styleable.OrderMinutesView_order_bubble_bg);
        touchRadius = ta.getDimension(R.styleable.OrderMinutesView_order_touch_radius, 48f);

        ta.recycle();

        bubblePaint.setStyle(Paint.Style.FILL);
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(getContext(), new GestureHandler());
        }
    }

    @Override
    protected final void drawContent(Canvas canvas) {
        super.drawContent(canvas);

        //委托点只在单日分时中显示
        if (minuteData.length == 1) {

            for (int i = 0; i < pointClusters.size(); i++) {
                int sequence = pointClusters.keyAt(i);
                OrderPointCluster cluster = pointClusters.valueAt(i);

                //找到PointCluster跟分时柱的对应关系，便于计算到x和y轴上的位置
                int index = -1;
                // Linear search for the minute bar whose time equals the cluster key; clusters
                // whose minute has no bar are skipped.
                for (int j = 0; j < minuteData[0].size; j++) {
                    if (minuteData[0].times[j] == sequence) {
                        index = j;
                        break;
                    }
                }
                if (index < 0 || index >= minuteData[0].size) {
                    continue;
                }

                //PointCluster在分时柱上的位置
                float price = minuteData[0].prices[index];  //分时柱对应的价格

                float priceFrom = minPrice;
                float priceTo = maxPrice;
                float heightTo = contentRect.height() - 2;
                float x1 = contentRect.left + 1 + pointWidth / 2;
                float y1 = contentRect.bottom - 1;
                // This is the same price-to-y mapping as the line: with min 10, max 12 and a 202
                // px area, heightTo is 200 and price 11 lands 100 px above bottom - 1. x is the
                // centre of bar index, one pointWidth per bar.
                float d = (price - priceFrom) * heightTo / (priceTo - priceFrom);
                float x = x1 + (index * pointWidth);
                float y = y1 - d;
                // Stored for the hit tests in onSingleTapUp and refreshed on each draw.
                cluster.position = new PointF(x, y);

                x = cluster.position.x;
                y = cluster.position.y;

                ArrayList<OrderRecord> orders = cluster.orders;
                int bgColor;
                String price2;
                // More than one order shows 多 in multiColor; a single order with direction 0 shows
                // B in buyColor, and any other direction shows S in sellColor.
                if (orders.size() > 1) {
                    bgColor = multiColor;
                    price2 = "多";
                } else {
                    if (orders.get(0).direction == 0) {
                        bgColor = buyColor;
                        price2 = "B";
                    } else {
                        bgColor = sellColor;
                        price2 = "S";
                    }
                }

                // Dot and bubble share the colour; the bubble drawable must be a GradientDrawable
                // for the cast below to set its fill.
                bubblePaint.setColor(bgColor);
                canvas.drawCircle(x, y, dotRadius, bubblePaint);
                ((GradientDrawable) bubbleBackground).setColor(bgColor);
                // The bubble is a square as wide as one text line, ascent to descent.
                float bubbleWidth = fontMetrics.descent - fontMetrics.ascent;
                whiteTextPaint.setTextAlign(Paint.Align.CENTER);
                // The bubble goes above the dot, one dot diameter away, when it stays below
                // contentRect.top; otherwise it goes the same distance below.
                if (y - bubbleWidth - dotRadius * 2f > contentRect.top) {
                    bubbleBackground.setBounds((int) (x - bubbleWidth / 2f),
                            (int) (y - bubbleWidth - dotRadius * 2f),
                            (int) ( bubbleWidth / 2f + x),
                            (int) (y - dotRadius * 2f));
                    bubbleBackground.draw(canvas);
                    // The baseline is lifted by descent so the glyph sits inside the upper bubble.
                    canvas.drawText(price2, x, y - dotRadius * 2f - fontMetrics.descent, whiteTextPaint);
                } else {
                    bubbleBackground.setBounds((int) (x - bubbleWidth / 2f),
                            (int) (dotRadius * 2f + y),
                            (int) (bubbleWidth / 2f + x),
                            (int) (bubbleWidth + y + dotRadius * 2f));
                    bubbleBackground.draw(canvas);
                    // The baseline is the bubble top minus the negative ascent, which puts the
                    // text inside the lower bubble.
                    canvas.drawText(price2, x, dotRadius * 2f + y - fontMetrics.ascent, whiteTextPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move only changes the selection after a long press has started a drag. When the
        // detector leaves an ACTION_UP or ACTION_CANCEL unconsumed, the drag ends and the
        // selection is cleared.
        // Returning true keeps the view receiving the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchDragging) {
                selectMinuteAt(event.getX());
            }
        } else {
            if (gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && touchDragging) {
                    touchDragging = false;
                    setMinuteSelection(-1);
                }
            }
        }

        return true;
    }

    public void setOrderPointClickListener(OrderPointClickListener listener) {
        clickListener = listener;
    }

    /**
     * Clusters are rebuilt only for single-day data, from minuteData as it is at this call; the
     * list is stored either way for taps. A null list leaves no clusters.
     */
    public void setOrderPoints(ArrayList<OrderRecord> orderPoints) {
        this.orderPoints = orderPoints;
        //委托点只在单日分时中显示
        if (minuteData.length == 1) {
            // An order matches when its date string equals the day's hqDate written in decimal.
            String date = String.valueOf(minuteData[0].hqDate);
            pointClusters.clear();
            if (orderPoints == null) {
                //没有历史委托点
                return;
            }


            for (OrderRecord point : orderPoints) {
                if (point.date.equals(date)) {
                    int time = point.seqNo;

                    //如果历史委托早于某个交易时段的起点，按该起点处理
                    if (timeLine != null) {
                        Exchange.TradingSession[] sessions = timeLine.getSessions();
                        // Every session except the last is checked: a time at or before a
                        // session's breakStart moves to breakStart, a time at or before its
                        // endMinute stays, and a later time goes on to the next session.
                        for (int i = 0; i < sessions.length - 1; i++) {
                            Exchange.TradingSession session = sessions[i];
                            if (time <= session.breakStart) {
                                time = session.breakStart;
                                break;
                            }
                            if (time <= session.endMinute) {
                                break;
                            }
                        }
                    }

                    //如果历史委托与上一个委托点时间过于接近，则合并到同一个点
                    int lastKey = 0;
                    if (pointClusters.size() > 0) {
                        lastKey = pointClusters.keyAt(pointClusters.size() - 1);
                    }
                    // Only the largest key is compared, so a time up to 5 after it, or any earlier
                    // time, joins that cluster: with keys ending at 570, 573 joins 570 and 576
                    // starts a new one. With no clusters lastKey is 0, so times up to 5 go to key
                    // 0.
                    if ((time - lastKey) <= 5) {
                        time = lastKey;
                    }

                    OrderPointCluster cluster = pointClusters.get(time);
                    if (cluster == null) {
                        cluster = new OrderPointCluster();
                        pointClusters.put(time, cluster);
                    }
                    cluster.orders.add(point);
                }
            }
        }
    }

    /**
     * Receives the full order list and the index of the tapped cluster's first order.
     */
    public interface OrderPointClickListener {
        void onOrderPointClick(ArrayList<OrderRecord> list, int index);
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final void onLongPress(MotionEvent event) {
            touchDragging = true;
            selectMinuteAt(event.getX());
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // The first cluster in minute order whose drawn dot is closer than touchRadius wins; a
            // cluster not yet drawn has no position and is ignored. The tap is consumed either
            // way.
            float x = event.getX();
            float y = event.getY();
            if (clickListener != null && orderPoints != null && orderPoints.size() != 0) {
                for (int i = 0; i < pointClusters.size(); i++) {
                    OrderPointCluster pointCluster = pointClusters.valueAt(i);
                    PointF position = pointCluster.position;
                    if (position != null) {
                        float distance = (float) Math.hypot(position.x - x, position.y - y);
                        if (distance < touchRadius) {
                            // indexOf locates the cluster's first order in the full list by
                            // equality.
                            clickListener.onOrderPointClick(orderPoints, orderPoints.indexOf(pointClusters.valueAt(i).orders.get(0)));
                            break;
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * orders keeps the order in which setOrderPoints added them; position stays null until
     * drawContent places the cluster.
     */
    private static final class OrderPointCluster {
        ArrayList<OrderRecord> orders = new ArrayList<>();
        PointF position;
    }
}
