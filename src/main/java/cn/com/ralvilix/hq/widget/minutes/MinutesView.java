/*
 * Draws an intraday price chart: a price line with a filled area and an average line in the upper
 * content area, volume bars in the lower area, and price, percent, time and volume labels.
 * setMinutesData computes point count, volume maximum, point width and a price range centred on
 * the previous close, then marks a cached bitmap as stale. onLayout splits the padded view into
 * the two rectangles and recomputes point width. onDraw redraws the static chart into an
 * off-screen bitmap only when it is stale or resized, then draws the pulsing last-price dot and
 * any selection crosshair over it on every frame. selectMinuteAt maps a touch x to a global point
 * index, and setMinuteSelection resolves that index to one PriceHistory entry and notifies a
 * listener.
 */
package cn.com.ralvilix.hq.widget.minutes;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

/**
 * Chart view that also tells a host where a rotate button belongs. Attributes are read in every
 * constructor before layout, because onLayout and drawing both rely on fontMetrics set there.
 */
public class MinutesView extends View implements RotateButtonHost {
    /**
     * Callback for crosshair changes. onMinuteSelected gets the PriceHistory entry that holds the
     * point and the point's index within that entry, not the global index.
     */
    public interface MinuteSelectionListener {
        void onMinuteSelected(PriceHistory data, int dataIndex);
        void onSelectionCleared();
    }

    /**
     * Price chart area. Together with volumeRect it is set in onLayout, and it stays empty until
     * the first layout.
     */
    protected final RectF contentRect = new RectF();
    protected final RectF volumeRect = new RectF();
    protected Paint.FontMetrics fontMetrics;
    /**
     * Y baseline for the time or date labels in the text strip between the two rectangles.
     */
    private float labelBaseline;

    protected float dotRadius;
    protected final Paint whiteTextPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint centerLinePaint = new Paint();
    private final Paint priceLinePaint = new Paint();
    private final Paint priceFillPaint = new Paint();
    private final Paint avgLinePaint = new Paint();
    private final Paint volumeStrokePaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint smallLabelPaint = new Paint();
    private final Paint lastDotPaint = new Paint();
    private final Paint lastDotBouncePaint = new Paint();
    private final Paint selectionDotPaint = new Paint();
    private final Paint selectionDot2Paint = new Paint();
    private final Paint selectionLabelBgPaint = new Paint();
    private final Paint crossLinePaint = new Paint();
    /**
     * False until setMinutesData is first called. While false, onDraw draws directly without the
     * bitmap cache.
     */
    private boolean hasData;
    /**
     * Off-screen copy of the static chart. It is recreated whenever its size no longer matches the
     * view.
     */
    private Bitmap bitmapCache;
    /**
     * Set when data or layout change, so the next onDraw repaints bitmapCache before drawing it.
     */
    private boolean bitmapDirty;
    private int precision;
    /**
     * Taken from the first entry's type field. It divides session minutes into points, so a value
     * of 5 gives one point per five minutes.
     */
    private int tradeUnit;

    /**
     * minPrice and maxPrice are not the raw low and high. setMinutesData widens them to be
     * symmetric around basePrice.
     */
    protected float minPrice;
    protected float maxPrice;
    protected float maxChangePercent;
    protected float basePrice;
    private int pointCount;
    /**
     * Largest single volume across all points. It scales the volume bars and is shown as
     * volumeText.
     */
    private long maxVolume = 0;
    private String volumeText;
    /**
     * Starts as an empty array, so drawContent stops after drawing the frames when no data has
     * been set.
     */
    protected PriceHistory[] minuteData = new PriceHistory[0];
    protected Exchange timeLine;
    /**
     * Horizontal pixels per data point, shared by the line, bars, labels, selection and hit
     * testing.
     */
    protected float pointWidth;
    private boolean showVolume = true;
    private int textColor = Color.GRAY;
    /**
     * Global point index across all entries of minuteData, or -1 when nothing is selected.
     */
    private int selectedMinute = -1;
    private PriceHistory selectedData;
    private int selectedDataIndex;
    private MinuteSelectionListener selectionListener;
    /**
     * Holds the pulse state of the last-price dot (direction, currentStep, radius, maxStep).
     * onDraw advances it and re-posts it with postDelayed.
     */
    private ViewInvalidator pulseAnimator;

    public MinutesView(Context context) {
        super(context);
        readAttributes(context, null, 0, R.style.DefaultMinutesView);
    }

    public MinutesView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs, 0, R.style.DefaultMinutesView);
    }

    public MinutesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, R.style.DefaultMinutesView);
    }

    /**
     * Resolves attributes against the defStyleAttr and the DefaultMinutesView style. Six line and
     * fill paints are configured from referenced paint style resources, and the remaining paints
     * are configured in code. fontMetrics is captured only after labelPaint gets its text size,
     * because layout and label placement rely on those metrics.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MinutesView, defStyleAttr, defStyleRes);

        showVolume = a.getBoolean(
                R.styleable.MinutesView_show_volume, true);
        float textSize = a.getDimension(
                R.styleable.MinutesView_label_size, 12);
        dotRadius = a.getDimension(
                R.styleable.MinutesView_dot_radius, 4);
        int dotColor = a.getColor(
                R.styleable.MinutesView_last_dot_color,
                getContext().getResources().getColor(R.color.minutes_view_lastDotColor));
        int dotBounceColor = a.getColor(
                R.styleable.MinutesView_last_dot_bounce_color,
                getResources().getColor(R.color.minutes_view_lastDotBounceColor));
        int bounceTime = a.getInt(R.styleable.MinutesView_last_dot_bounce_time, 1000);
        int selectionDotColor = a.getColor(
                R.styleable.MinutesView_selection_dot_color,
                getResources().getColor(R.color.minutes_view_crossLinePaint));
        int selectionDot2Color = a.getColor(
                R.styleable.MinutesView_selection_dot2_color,
                getResources().getColor(R.color.minutes_view_avgLinePaint));
        int selectionLabelBgColor = a.getColor(
                R.styleable.MinutesView_selection_label_bg_color,
                getResources().getColor(R.color.minutes_view_crossLinePaint));
        int borderPaintDefaultId = a.getResourceId(
                R.styleable.MinutesView_border_paint,
                R.style.MinutesViewDefaultBorderPaint);
        int middleLinePaintDefaultId = a.getResourceId(
                R.styleable.MinutesView_middle_line_paint,
                R.style.MinutesViewDefaultMiddleLinePaint);
        int priceLinePaintDefaultId = a.getResourceId(
                R.styleable.MinutesView_price_line_paint,
                R.style.MinutesViewDefaultPriceLinePaint);
        int priceFillPaintDefaultId = a.getResourceId(
                R.styleable.MinutesView_price_fill_paint,
                R.style.MinutesViewDefaultPriceFillPaint);
        int avgLinePaintDefaultId = a.getResourceId(
                R.styleable.MinutesView_avg_line_paint,
                R.style.MinutesViewDefaultAvgLinePaint);
        int selectionCrossLinePaintId = a.getResourceId(
                R.styleable.MinutesView_selection_cross_line_paint,
                R.style.MinutesViewDefaultCrossLinePaint);
        // The TypedArray is released before applyPaintStyle, because that method obtains its own
        // arrays.
        a.recycle();

        applyPaintStyle(gridPaint, borderPaintDefaultId);
        applyPaintStyle(centerLinePaint, middleLinePaintDefaultId);
        applyPaintStyle(priceLinePaint, priceLinePaintDefaultId);
        applyPaintStyle(priceFillPaint, priceFillPaintDefaultId);
        applyPaintStyle(avgLinePaint, avgLinePaintDefaultId);
        applyPaintStyle(crossLinePaint, selectionCrossLinePaintId);

        labelPaint.setTextSize(textSize);
        labelPaint.setColor(textColor);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);

        // The metrics match labelPaint only. smallLabelPaint is 80% of that size, and its metrics
        // are not stored.
        fontMetrics = labelPaint.getFontMetrics();

        smallLabelPaint.setTextSize(textSize * 0.8f);
        smallLabelPaint.setColor(textColor);
        smallLabelPaint.setStyle(Paint.Style.FILL);
        smallLabelPaint.setAntiAlias(true);

        lastDotPaint.setStyle(Paint.Style.FILL);
        lastDotPaint.setColor(dotColor);

        lastDotBouncePaint.setStyle(Paint.Style.FILL);
        lastDotBouncePaint.setColor(dotBounceColor);

        // The third argument is the bounce time divided by 100. With the default of 1000 it is 10.
        pulseAnimator = new ViewInvalidator(this, dotRadius, bounceTime/100);

        selectionDotPaint.setStyle(Paint.Style.FILL);
        selectionDotPaint.setColor(selectionDotColor);

        selectionDot2Paint.setStyle(Paint.Style.FILL);
        selectionDot2Paint.setColor(selectionDot2Color);

        selectionLabelBgPaint.setStyle(Paint.Style.FILL);
        selectionLabelBgPaint.setColor(selectionLabelBgColor);

        whiteTextPaint.setStyle(Paint.Style.FILL);
        whiteTextPaint.setColor(Color.WHITE);
        whiteTextPaint.setTextSize(textSize);

        volumeStrokePaint.setStyle(Paint.Style.STROKE);
        volumeStrokePaint.setAntiAlias(true);
    }

    /**
     * Copies colour, style, stroke width and an optional dash pattern from a paint style resource
     * onto target. A style value of 0, or any value other than 1 to 3, leaves target's current
     * style unchanged.
     */
    private void applyPaintStyle(Paint target, int paintStyleId) {
        TypedArray a = getContext().obtainStyledAttributes(paintStyleId, R.styleable.Paint);

        int color = a.getInt(R.styleable.Paint_android_color, Color.BLACK);
        int style = a.getInt(R.styleable.Paint_style, 0);
        float strokeWidth = a.getDimension(R.styleable.Paint_stroke_width, 1);
        float dashOn = a.getDimension(R.styleable.Paint_dash_on, 0);
        float dashOff = a.getDimension(R.styleable.Paint_dash_off, 0);

        a.recycle();

        target.setColor(color);
        switch (style) {
            case 1:
                target.setStyle(Paint.Style.FILL);
                break;
            case 2:
                target.setStyle(Paint.Style.STROKE);
                break;
            case 3:
                target.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        target.setStrokeWidth(strokeWidth);
        // A dash is applied only when both lengths are positive. For example, on 4 and off 2 gives
        // 4 px dashes with 2 px gaps, starting at phase 0.
        if (dashOn > 0 && dashOff > 0) {
            float[] counts = new float[]{dashOn, dashOff};
            PathEffect dashPathEffect = new DashPathEffect(counts, 0);
            target.setPathEffect(dashPathEffect);
        }
        target.setAntiAlias(true);
    }

    /**
     * Shifts a label box back inside the view without changing its size. It is moved down when
     * above the top, and right or left when it crosses contentRect's sides. The bottom is never
     * clamped. For example, left -10 and right 50 with contentRect.left at 0 becomes 0 to 60.
     * Because the right check runs last, a box wider than contentRect ends up right-aligned.
     */
    private RectF clipRect(float left, float top, float right, float bottom) {
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        if (left < contentRect.left) {
            right += contentRect.left - left;
            left = contentRect.left;
        }
        if (right > contentRect.right) {
            left -= right - contentRect.right;
            right = contentRect.right;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Draws the labels in the strip under the chart and the vertical separators, at positions that
     * match the point layout used by updatePointWidth. A single entry is treated as one day split
     * into trading sessions. Several entries are treated as one column per entry.
     */
    private void drawTimeLabels(Canvas canvas) {
        if (timeLine != null) {
            float x = contentRect.left;
            if (minuteData.length == 1) {
                int pos = 0;
                Exchange.TradingSession[] sessions = timeLine.getSessions();
                for (int i = 0; i < sessions.length; i++) {
                    Exchange.TradingSession session = sessions[i];
                    float breakTime = labelPaint.measureText(session.getBreakStartTime());
                    // pos accumulates points up to the end of the current session, so dx is that
                    // session's right edge.
                    pos += session.startMinute / tradeUnit;
                    float openTime = contentRect.left + 1;

                    float dx = openTime + pointWidth * pos;
                    // Both labels are drawn only if they fit between the previous boundary x and
                    // dx with 2 px to spare. When they do not fit, earlier sessions keep only
                    // their left label and the last session keeps only its right label.
                    boolean noOverlap = dx - x > breakTime + labelPaint.measureText(session.getEndTime()) + 2;
                    if (noOverlap || i != sessions.length - 1) {
                        labelPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(session.getBreakStartTime(), x, labelBaseline, labelPaint);
                    }
                    if (noOverlap || i == sessions.length - 1) {
                        labelPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(session.getEndTime(), dx, labelBaseline, labelPaint);
                    }
                    // No separator is drawn after the last session, because the frame rectangle
                    // already closes the right edge.
                    if (i != sessions.length - 1) {
                        canvas.drawLine(dx, contentRect.top, dx, contentRect.bottom, gridPaint);
                        canvas.drawLine(dx, volumeRect.top, dx, volumeRect.bottom, gridPaint);
                    }
                    x = dx;
                }
            } else {
                // Multi-entry mode: each entry's hqDate is drawn at the left of its column, and
                // each column is pd.size points wide.
                int pos = 0;
                for (int i = 0; i < minuteData.length; i++) {
                    PriceHistory pd = minuteData[i];
                    smallLabelPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(
                            String.valueOf(pd.hqDate),
                            x, labelBaseline, smallLabelPaint
                    );

                    pos += pd.size;
                    float dx = contentRect.left + 1 + pointWidth * pos;
                    if (i != minuteData.length - 1) {
                        canvas.drawLine(dx, contentRect.top, dx, contentRect.bottom, gridPaint);
                        canvas.drawLine(dx, volumeRect.top, dx, volumeRect.bottom, gridPaint);
                    }
                    x = dx;
                }
            }
        }
    }

    /**
     * Draws one vertical bar per point, centred in its slot and scaled so that maxVolume fills the
     * area inside the 1 px frame. For example, with height 100, volume 500 and maxVolume 2000, the
     * bar is 25 px tall.
     */
    private void drawVolume(Canvas canvas) {
        if (pointCount == 0) {
            return;
        }

        float height = volumeRect.bottom - volumeRect.top - 2;
        float filledLeft = volumeRect.left + 1;
        float x = pointWidth / 2 + filledLeft;
        float bottom = volumeRect.bottom - 1;

        for (PriceHistory pd : minuteData) {
            for (int i = 0; i < pd.size; i++) {
                // difference between the previous price and this one decides the bar color
                float yesterday;
                if (i == 0) {
                    // The first point of each entry is compared with that entry's prevClose, so
                    // each column starts from its own reference.
                    yesterday = pd.prevClose - pd.prices[i];
                } else {
                    yesterday = pd.prices[i - 1] - pd.prices[i];
                }
                // A positive difference means the price fell, so the bar uses the green colour. A
                // rise uses red, and no change uses the flat colour.
                if (yesterday > 0) {
                    volumeStrokePaint.setColor(AppConfig.priceGreenColor);
                } else if (yesterday < 0) {
                    volumeStrokePaint.setColor(AppConfig.priceRedColor);
                } else {
                    volumeStrokePaint.setColor(AppConfig.priceFlatColor);
                }

                float dy = pd.volumes[i] * height / maxVolume;
                canvas.drawLine(x, bottom, x, bottom - dy, volumeStrokePaint);
                x += pointWidth;
            }
        }
    }

    /**
     * Divides the inner width, minus the 1 px border on each side, by the total session minutes,
     * scales by tradeUnit and shares the result across all entries. For example, a 242 px wide
     * area with 240 session minutes, tradeUnit 1 and one entry gives 1 px per point. With no
     * exchange the width falls back to 1.
     */
    private void updatePointWidth() {
        if (timeLine != null) {
            float barArea = contentRect.width() - 2;
            Exchange.TradingSession[] sessions = timeLine.getSessions();
            int minutes = 0;
            for (Exchange.TradingSession session : sessions) {
                minutes += session.startMinute;
            }

            pointWidth = barArea / minutes * tradeUnit / minuteData.length;
        } else {
            pointWidth = 1.0f;
        }
        // Bar stroke width follows the slot width. At 1 px or less it is the full width, at 1.5 it
        // is 1.25, and at 4 it is 3, leaving a gap between wide bars.
        if (pointWidth <= 1) {
            volumeStrokePaint.setStrokeWidth(pointWidth);
        } else if (pointWidth <= 2) {
            volumeStrokePaint.setStrokeWidth(0.5f * pointWidth + 0.5f);
        } else {
            volumeStrokePaint.setStrokeWidth(0.75f * pointWidth);
        }
    }

    /**
     * Paints everything that does not change between frames: frames, price and average lines,
     * fill, volume bars, time labels, centre line, and price, percent and volume labels. onDraw
     * sends its output into the cached bitmap once data exists.
     */
    protected void drawContent(Canvas canvas) {
        canvas.drawRect(contentRect, gridPaint);
        canvas.drawRect(volumeRect, gridPaint);

        if (minuteData.length == 0) {
            return;
        }

        float currentMinPrice = minPrice;
        float currentMaxPrice = maxPrice;

        // Each point maps linearly from the range minPrice to maxPrice onto the inner content
        // height, measured up from the bottom border. For example, with height 200 and range 9.5
        // to 10.5, a price of 10.0 is drawn 100 px above the baseline.
        if (pointCount != 0) {
            float contentHeight = contentRect.height() - 2;
            float pointLeft = contentRect.left + 1;
            float firstX = pointLeft + pointWidth / 2;
            float baseline = contentRect.bottom - 1;

            Path pricePath = new Path();
            Path avgPricePath = new Path();

            float priceRange = currentMaxPrice - currentMinPrice;
            int pointIndex = 0;
            for (PriceHistory pd : minuteData) {
                for (int i = 0; i < pd.size; i++) {
                    float x = firstX + pointWidth * pointIndex;
                    if (pd.prices[i] >= currentMinPrice) {
                        float y = contentHeight * (pd.prices[i] - currentMinPrice) / priceRange;
                        if (pricePath.isEmpty()) {
                            pricePath.moveTo(x, baseline - y);
                        } else {
                            pricePath.lineTo(x, baseline - y);
                        }
                    }
                    // The turnovers values are plotted on the same price scale as the second,
                    // average line.
                    if (pd.turnovers[i] >= currentMinPrice) {
                        float y2 = contentHeight * (pd.turnovers[i] - currentMinPrice) / priceRange;
                        if (avgPricePath.isEmpty()) {
                            avgPricePath.moveTo(x, baseline - y2);
                        } else {
                            avgPricePath.lineTo(x, baseline - y2);
                        }
                    }
                    pointIndex++;
                }
            }
            // After the line is stroked, the same path is extended down to the baseline and back
            // to the left border. The closed shape then gives the filled area under the price
            // line.
            float lastX = firstX + pointWidth * pointCount;
            canvas.drawPath(pricePath, priceLinePaint);
            pricePath.lineTo(lastX, baseline);
            pricePath.lineTo(pointLeft, baseline);
            pricePath.close();
            canvas.drawPath(pricePath, priceFillPaint);
            canvas.drawPath(avgPricePath, avgLinePaint);
        }

        drawVolume(canvas);
        drawTimeLabels(canvas);

        float centerY = contentRect.centerY();
        Path horizontalLine = new Path();
        horizontalLine.moveTo(contentRect.left + 1, centerY);
        horizontalLine.lineTo(contentRect.right - 1, centerY);
        canvas.drawPath(horizontalLine, centerLinePaint);

        String topPriceLabel = DecimalValue.formatValue(maxPrice, precision);
        String bottomPriceLabel = DecimalValue.formatValue(minPrice, precision);
        String priceLabel = DecimalValue.formatValue(basePrice, precision);
        String upPercentLabel = DecimalValue.formatValue(maxChangePercent, 2) + '%';
        // ascent is negative, so subtracting it puts the top of the text at the rectangle's top
        // edge. bottomY puts the descenders on the bottom edge.
        float topY = contentRect.top - fontMetrics.ascent;
        float centerLabelY = contentRect.centerY() - (fontMetrics.descent + fontMetrics.ascent) / 2;
        float bottomY = contentRect.bottom - fontMetrics.descent;

        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(topPriceLabel, contentRect.left + 2, topY, labelPaint);
        canvas.drawText(bottomPriceLabel, contentRect.left + 2, bottomY, labelPaint);
        canvas.drawText(priceLabel, contentRect.left + 2, centerLabelY, labelPaint);

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(upPercentLabel, contentRect.right - 2, topY, labelPaint);
        // The bottom-right label is the same percentage with a minus sign, because the range is
        // symmetric around basePrice.
        canvas.drawText('-' + upPercentLabel, contentRect.right - 2, bottomY, labelPaint);

        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // The maximum volume text is right-aligned inside the top of the volume area.
        canvas.drawText(volumeText, volumeRect.right - 2, volumeRect.top - fontMetrics.ascent, labelPaint);
    }

    @Override
    public Point getRotateButtonLocation() {
        float size = ResUtil.dpToPx(getContext(), 40);
        return new Point(
                (int) (contentRect.right - size),
                (int) (contentRect.bottom + fontMetrics.ascent - fontMetrics.descent - size)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (!hasData) {
            canvas.drawColor(Color.WHITE);
            drawContent(canvas);
            return;
        }
        // The cache is rebuilt at the new size and redrawn whenever the view size changes. RGB_565
        // has no alpha, so the bitmap is erased to white before drawing.
        if (bitmapCache == null ||
                bitmapCache.getWidth() != getWidth() || bitmapCache.getHeight() != getHeight())
        {
            bitmapCache = null;
            bitmapCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            bitmapDirty = true;
        }
        if (bitmapDirty) {
            bitmapCache.eraseColor(Color.WHITE);
            drawContent(new Canvas(bitmapCache));
            bitmapDirty = false;
        }
        canvas.drawBitmap(bitmapCache, 0, 0, null);
        // The following items are drawn straight onto the canvas on every frame, so pulsing and
        // selection do not repaint the cached chart.
        if (pointCount > 0) {
            float contentHeight = contentRect.height() - 2;
            float priceRange = maxPrice - minPrice;
            PriceHistory last = minuteData[minuteData.length - 1];
            if (last.size > 0) {
                int index = last.size - 1;
                float dotX = contentRect.left + 1 + pointWidth / 2 + pointWidth * (pointCount - 1);
                float dotY = contentHeight * (last.prices[index] - minPrice) / priceRange;
                float dotY2 = contentRect.bottom - 1 - dotY;
                boolean pulseIdle = pulseAnimator.direction == 0;
                if (pulseIdle) {
                    canvas.drawCircle(dotX, dotY2, dotRadius, lastDotPaint);
                } else {
                    // pulse the last dot: grow up to maxStep, shrink back, then stop
                    ViewInvalidator animator = pulseAnimator;
                    // State machine: direction 1 grows the step up to maxStep and then flips to
                    // -1. Shrinking back to step 0 with direction -1 stops the pulse by setting
                    // direction 0. With maxStep 10, the halo grows over about ten frames, then
                    // shrinks over ten, then one final frame returns it to idle.
                    if (animator.currentStep == 0) {
                        canvas.drawCircle(dotX, dotY2, animator.radius, lastDotPaint);
                        if (animator.direction == -1) {
                            animator.direction = 0;
                        } else {
                            animator.currentStep += animator.direction;
                        }
                    } else {
                        // The halo radius runs from radius up to twice radius as currentStep
                        // approaches maxStep. The plain dot is drawn on top of it.
                        canvas.drawCircle(dotX, dotY2,
                                animator.radius + animator.radius * animator.currentStep / animator.maxStep,
                                lastDotBouncePaint);
                        canvas.drawCircle(dotX, dotY2, animator.radius, lastDotPaint);
                        animator.currentStep += animator.direction;
                        if (animator.currentStep == animator.maxStep) {
                            animator.direction = -1;
                        }
                    }
                    // The animator is posted again 100 ms later only while the pulse is active.
                    // Once direction reaches 0, posting stops until setMinutesData restarts it.
                    postDelayed(pulseAnimator, 100);
                }
            }
            // The crosshair uses selectedData and selectedDataIndex, which setMinuteSelection
            // resolves, and the global selectedMinute for its x position.
            if (pointCount != 0 && selectedMinute >= 0) {
                float priceRange1 = maxPrice - minPrice;
                float contentHeight1 = contentRect.height() - 2;
                float dotX = contentRect.left + 1 + pointWidth / 2 + pointWidth * selectedMinute;
                float selectedPrice = selectedData.prices[selectedDataIndex];
                float priceOffset = (selectedPrice - minPrice) * contentHeight1 / priceRange1;
                float yPos = contentRect.bottom - 1 - priceOffset;
                canvas.drawCircle(dotX, yPos, dotRadius, selectionDotPaint);

                float volumeOffset = contentHeight1 * (selectedData.turnovers[selectedDataIndex] - minPrice) / priceRange1;
                float uyPos = contentRect.bottom - 1 - volumeOffset;
                canvas.drawCircle(dotX, uyPos, dotRadius, selectionDot2Paint);

                String priceLabel = DecimalValue.formatValue(selectedPrice, precision);
                // Change from basePrice in percent. For example, a selection of 10.5 over a base
                // of 10 gives 5.00%.
                String percentLabel = "" + DecimalValue.formatValue((selectedPrice / basePrice - 1) * 100, 2) + '%';
                float priceWidth = labelPaint.measureText(priceLabel);
                float percentWidth = labelPaint.measureText(percentLabel);
                float labelHeight = (fontMetrics.descent - fontMetrics.ascent);
                // Offset from the text baseline to the middle of the font box. Subtracting it from
                // a box's centerY centres the text vertically.
                float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 + fontMetrics.top;
                float labelTop = 0;
                float labelBottom = 0;
                float height = labelHeight / 2;

                Path indicator = new Path();

                // The price label box is pinned to the left edge at the dot's height. clipRect
                // keeps it on screen when the dot is near the top.
                RectF labelRect = clipRect(
                        contentRect.left + 1,
                        yPos - height - labelTop,
                        contentRect.left + 5 + priceWidth + 30,
                        yPos + height + labelBottom
                );
                canvas.drawRoundRect(labelRect, 20, 20, selectionLabelBgPaint);
                whiteTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(
                        priceLabel,
                        contentRect.left + (labelRect.width() - priceWidth) / 2,
                        labelRect.centerY() - baseline,
                        whiteTextPaint
                );

                labelRect = clipRect(
                        contentRect.right - 5 - percentWidth - 30,
                        yPos - height - labelTop,
                        contentRect.right - 1,
                        height + yPos + labelBottom
                );
                canvas.drawRoundRect(labelRect, 20, 20, selectionLabelBgPaint);
                whiteTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(
                        percentLabel,
                        contentRect.right - (labelRect.width() - percentWidth) / 2,
                        labelRect.centerY() - baseline,
                        whiteTextPaint
                );

                // The horizontal crosshair runs between the two label areas at the selected
                // price's height.
                indicator.moveTo(contentRect.left + 5 + priceWidth, yPos);
                indicator.lineTo(contentRect.right - 5 - percentWidth, yPos);
                canvas.drawPath(indicator, crossLinePaint);

                // times are stored as HMM / HHMM numbers
                String timeLabel = String.valueOf(selectedData.times[selectedDataIndex]);
                // Time values are numbers such as 930 or 1305, which become 9:30 and 13:05. Other
                // lengths are shown unchanged.
                if (timeLabel.length() == 4) {
                    timeLabel = timeLabel.substring(0, 2) + ':' + timeLabel.substring(2);
                } else if (timeLabel.length() == 3) {
                    timeLabel = timeLabel.substring(0, 1) + ':' + timeLabel.substring(1);
                }
                float timeWidth = labelPaint.measureText(timeLabel);
                // The time box is centred on the dot's x position in the gap between the two
                // rectangles, and is moved sideways to stay within contentRect.
                RectF labelRect1 = clipRect(
                        dotX - timeWidth / 2 - 15,
                        contentRect.bottom + 1,
                        timeWidth / 2 + dotX + 15,
                        volumeRect.top - 1 + labelTop
                );
                canvas.drawRoundRect(labelRect1, 20, 20, selectionLabelBgPaint);
                whiteTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(timeLabel, labelRect1.centerX(), labelRect1.centerY() - baseline, whiteTextPaint);

                // The vertical crosshair is drawn as two segments, so it skips the time label
                // strip between the price and volume areas.
                indicator = new Path();
                indicator.moveTo(dotX, contentRect.top + 1);
                indicator.lineTo(dotX, contentRect.bottom - 1);
                indicator.moveTo(dotX, volumeRect.top + 1);
                indicator.lineTo(dotX, volumeRect.bottom - 1);
                canvas.drawPath(indicator, crossLinePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The padded height minus one text line is split 3:4 to content and 1:4 to volume, and
        // that line becomes the label strip between them. For example, with a height of 400, text
        // height 16 and no padding, content is 0 to 288, labels sit below 288, and volume is 304
        // to 400.
        if (changed) {
            int contentLeft = getPaddingLeft();
            int contentRight = getWidth() - getPaddingRight();
            int contentTop = getPaddingTop();
            int contentBottom = getHeight() - getPaddingBottom();

            float available = contentBottom - contentTop - (fontMetrics.descent - fontMetrics.ascent);
            float contentH;
            float volumeH;
            if (showVolume) {
                contentH = 3.0f * available / 4;
                volumeH = available - contentH;
            } else {
                volumeH = 0;
                contentH = available;
            }

            labelBaseline = contentTop + contentH - fontMetrics.ascent;

            contentRect.set(contentLeft, contentTop, contentRight, contentH + contentTop);
            volumeRect.set(contentLeft, contentBottom - volumeH, contentRight, contentBottom);

            // pointWidth depends on contentRect's width, so it is recomputed here as well as in
            // setMinutesData.
            updatePointWidth();

            if (hasData) {
                bitmapDirty = true;
            }
        }
    }

    /**
     * Clamps minute to the last point, so with no points any value of 0 or more becomes -1. The
     * global index is then walked through the entries' sizes to find its entry. For example, with
     * sizes 240 and 240, minute 300 resolves to the second entry at index 60. Nothing happens, and
     * no listener is called, when the value is unchanged.
     */
    protected void setMinuteSelection(int minute) {
        if (minute >= pointCount) {
            minute = pointCount - 1;
        }
        if (selectedMinute != minute) {
            selectedMinute = minute;
            invalidate();
            {
                if (selectedMinute != -1) {
                    for (PriceHistory data : minuteData) {
                        if (minute < data.size) {
                            selectedData = data;
                            selectedDataIndex = minute;
                            if (selectionListener != null) {
                                selectionListener.onMinuteSelected(data, minute);
                            }
                            return;
                        } else {
                            minute -= data.size;
                        }
                    }
                } else if (selectionListener != null) {
                    selectionListener.onSelectionCleared();
                }
            }
        }
    }

    public void setMinuteSelectionListener(MinuteSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Replaces the chart data. It recomputes point count, exchange, precision, tradeUnit,
     * maxVolume and its text, point width and the symmetric price range. It then marks the cache
     * stale and restarts the last-dot pulse. The exchange and formatting settings come from the
     * first entry only.
     */
    public void setMinutesData(PriceHistory[] minuteData) {
        this.minuteData = minuteData;
        this.pointCount = 0;
        for (PriceHistory data : minuteData) {
            this.pointCount += data.size;
        }
        if (minuteData.length > 0) {
            timeLine = Exchange.fromCode(minuteData[0].exchangeId);
            this.precision = minuteData[0].precision;
            this.tradeUnit = minuteData[0].type;
        } else {
            this.timeLine = null;
            this.tradeUnit = 1;
        }
        this.maxVolume = 0;
        for (PriceHistory pd : this.minuteData) {
            for (int i = 0; i < pd.size; i++) {
                long volume = pd.volumes[i];
                if (this.maxVolume < volume) {
                    this.maxVolume = volume;
                }
            }
        }
        // The lot size defaults to 100 when there are no entries. Otherwise the first entry's
        // lotSize scales volumeText.
        int lotSize = 100;
        if (this.minuteData.length > 0) {
            lotSize = this.minuteData[0].lotSize;
        }
        this.volumeText = ValueFormatter.formatAmountScaled(this.maxVolume, lotSize);

        updatePointWidth();

        if (this.minuteData.length != 0) {
            float range;
            basePrice = this.minuteData[0].prevClose;

            minPrice = Float.MAX_VALUE;
            maxPrice = 0;

            for (PriceHistory pd : this.minuteData) {
                if (maxPrice < pd.high) {
                    maxPrice = pd.high;
                }
                if (minPrice > pd.low) {
                    minPrice = pd.low;
                }
            }

            // symmetric range around the base price
            range = Math.max(Math.abs(maxPrice - this.basePrice), Math.abs(minPrice - this.basePrice));
            // When the low and high both equal the base, the range becomes 10% of the base, so a
            // close of 1.0 shows 0.9 to 1.1. A non-positive base gets a tiny range, which keeps
            // the denominators non-zero.
            if (range == 0) {
                if (basePrice > 0) {
                    range = 0.1f * basePrice;
                } else {
                    range = 0.00000001f;
                }
            }
            minPrice = basePrice - range;
            maxPrice = basePrice + range;

            if (basePrice > 0) {
                maxChangePercent = range / basePrice * 100;
            } else {
                maxChangePercent = 0;
            }
        }

        hasData = true;
        bitmapDirty = true;
        // The pulse restarts from step 0 growing, so each new data set makes the last dot bounce
        // once.
        ViewInvalidator animator = pulseAnimator;
        animator.currentStep = 0;
        animator.direction = 1;
        invalidate();
    }

    /**
     * Converts a touch x into a global point index and selects it. Positions left of the content
     * area select the first point, and positions right of it select the last point. Inside the
     * area, the index is the offset divided by pointWidth. For example, an offset of 100 at 1.5 px
     * per point gives 66. Values past the end are clamped by setMinuteSelection.
     */
    protected final void selectMinuteAt(float x) {
        float left = contentRect.left;
        float right = contentRect.right;
        int minute = -1;
        if (x >= left && x <= right) {
            float offset = x - left;
            minute = (int) (offset / pointWidth);
        } else if (x < left) {
            minute = 0;
        } else if (x > right && pointCount > 0) {
            minute = pointCount - 1;
        }
        setMinuteSelection(minute);
    }
}
