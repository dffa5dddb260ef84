/*
 * Draws a multi-line chart whose values come from an Adapter, with one series per line index and
 * points spaced evenly from right to left. The adapter's DataObservable calls updateData, which
 * reloads counts and ranges, recomputes spacing and marks the cached bitmap dirty. onDraw relies
 * on the contentRect and fontMetrics that onLayout sets. It repaints the static chart into an
 * RGB_565 cache bitmap only when dirty, then draws the selection cross-hair on top every frame. A
 * long press starts a selection, moves update it and lifting the finger clears it, while scroll
 * and fling gestures become whole-point offsets passed to Adapter.scroll.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Observable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.com.ralvilix.util.Range;
import cn.com.ralvilix.util.ResUtil;

public class MinutesView extends View {
    protected final RectF contentRect = new RectF();
    protected final Paint labelPaint = new Paint();
    protected final Paint dotPaint = new Paint();
    protected final Paint borderPaint = new Paint();
    protected final Paint middleLinePaint = new Paint();
    protected final Paint priceLinePaint = new Paint();
    protected final Paint priceFillPaint = new Paint();
    private final Paint selectionBgPaint = new Paint();
    private final Paint selectionTextPaint = new Paint();
    private final Paint selectionCrossLinePaint = new Paint();
    /**
     * Number of points per line, copied from the adapter in updateData; zero when there is no
     * adapter.
     */
    protected int pointCount;
    protected float labelBaseline;
    /**
     * Horizontal distance in pixels between neighbouring points; point j sits at contentRect.right
     * - 1 - pointSpacing * j, so position 0 is at the right edge.
     */
    protected float pointSpacing;
    protected Adapter adapter;
    protected Paint.FontMetrics fontMetrics;
    protected float dotRadius;
    private int lineCount;
    /**
     * One value range per line; the lower bound maps to the bottom of contentRect and the upper
     * bound to its top.
     */
    private Range<Float>[] ranges;
    /**
     * Holds the chart without the selection; rebuilt when the view size changes, repainted when
     * dirty is set by updateData or onLayout.
     */
    private Bitmap cacheBitmap;
    private boolean dirty;
    private GestureDetector gestureDetector;
    private int selectionDotColor;
    private int labelColor = 0xff888888;
    /**
     * True from a long press until the next up or cancel event; only then do move events change
     * the selection.
     */
    private boolean selecting;
    /**
     * -1 means nothing is selected; otherwise a point position kept below pointCount by
     * setDateSelection.
     */
    private int selectedIndex = -1;

    public MinutesView(Context context) {
        super(context);
        initAttributes(context, null, 0, R.style.DefaultMinutesView);
    }

    public MinutesView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs, 0, R.style.DefaultMinutesView);
    }

    public MinutesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, R.style.DefaultMinutesView);
    }

    /**
     * Reads the view attributes, falling back to the DefaultMinutesView style and to a default
     * style resource for each configurable paint, then sets up every paint. The gesture detector
     * is created only outside the layout editor.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MinutesView, defStyle, defStyleRes);
        float labelSize = ta.getDimension(R.styleable.MinutesView_label_size, 12);
        dotRadius = ta.getDimension(R.styleable.MinutesView_dot_radius, 4);
        selectionDotColor = ta.getColor(R.styleable.MinutesView_selection_dot_color, getResources().getColor(R.color.minutes_view_crossLinePaint));
        int borderPaintRes = ta.getResourceId(R.styleable.MinutesView_border_paint, R.style.MinutesViewDefaultBorderPaint);
        int middleLinePaintRes = ta.getResourceId(R.styleable.MinutesView_middle_line_paint, R.style.MinutesViewDefaultMiddleLinePaint);
        int priceLinePaintRes = ta.getResourceId(R.styleable.MinutesView_price_line_paint, R.style.MinutesViewDefaultPriceLinePaint);
        int priceLineFillPaintRes = ta.getResourceId(R.styleable.MinutesView_price_fill_paint, R.style.MinutesViewDefaultPriceFillPaint);
        int selectionCrossLinePaintRes = ta.getResourceId(R.styleable.MinutesView_selection_cross_line_paint, R.style.MinutesViewDefaultSelectionCrossLinePaint);
        // The array is recycled before initPaint runs, because initPaint obtains its own array for
        // each paint style.
        ta.recycle();

        initPaint(borderPaint, borderPaintRes);
        initPaint(middleLinePaint, middleLinePaintRes);
        initPaint(priceLinePaint, priceLinePaintRes);
        initPaint(priceFillPaint, priceLineFillPaintRes);
        initPaint(selectionCrossLinePaint, selectionCrossLinePaintRes);
        labelPaint.setTextSize(labelSize);
        labelPaint.setColor(labelColor);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(selectionDotColor);

        selectionBgPaint.setStyle(Paint.Style.FILL);
        selectionBgPaint.setColor(selectionDotColor);

        selectionTextPaint.setStyle(Paint.Style.FILL);
        selectionTextPaint.setColor(Color.WHITE);
        selectionTextPaint.setTextSize(labelSize);

        if (!isInEditMode())
            gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * Applies a paint style resource. Style code 1 is FILL, 2 is STROKE and 3 is FILL_AND_STROKE;
     * any other value, including the default 0, keeps the paint's current style. Stroke width
     * defaults to 1. A dash effect is set only when both dash lengths are positive; for example
     * dash_on 4 and dash_off 2 give 4px dashes with 2px gaps.
     */
    private void initPaint(Paint paint, int resId) {
        final TypedArray ta = getContext().obtainStyledAttributes(resId, R.styleable.Paint);
        int color = ta.getInt(R.styleable.Paint_android_color, Color.BLACK);
        int style = ta.getInt(R.styleable.Paint_style, 0);
        float strokeWidth = ta.getDimension(R.styleable.Paint_stroke_width, 1);
        float dashOn = ta.getDimension(R.styleable.Paint_dash_on, 0);
        float dashOff = ta.getDimension(R.styleable.Paint_dash_off, 0);
        ta.recycle();
        paint.setColor(color);
        switch (style) {
            case 1:
                paint.setStyle(Paint.Style.FILL);
                break;
            case 2:
                paint.setStyle(Paint.Style.STROKE);
                break;
            case 3:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
        }
        paint.setStrokeWidth(strokeWidth);
        if (dashOn > 0 && dashOff > 0) {
            float[] dashIntervals = new float[2];
            dashIntervals[0] = dashOn;
            dashIntervals[1] = dashOff;
            DashPathEffect dashPathEffect = new DashPathEffect(dashIntervals, 0);
            paint.setPathEffect(dashPathEffect);
        }
        paint.setAntiAlias(true);
    }

    /**
     * Moves a rectangle that starts above the top edge down so its top is 0, keeping its height;
     * for example top -3 and bottom 10 become top 0 and bottom 13. Used for selection badges near
     * the top of the chart.
     */
    private static RectF makeRect(float left, float top, float right, float bottom) {
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Draws the border, the optional overlay, then each line as a path, the time labels, the range
     * and end labels, and the guide lines last so they lie over any fill. With no adapter or no
     * points, only the border and overlay are drawn.
     */
    private void drawContent(Canvas canvas) {
        canvas.drawRect(contentRect, borderPaint);
        if (hasHeader()) {
            drawOverlay(canvas);
        }
        if (adapter != null && pointCount != 0) {
            for (int i = 0; i < lineCount; i++) {
                float min = ranges[i].lower;
                float max = ranges[i].upper;
                // A 1px inset on each side keeps lines inside the border. With a contentRect
                // height of 102, min 10, max 20 and v 15, height is 100 and y is bottom - 50.
                float height = contentRect.height() - 2;
                float right = contentRect.right - 1;
                float bottom = contentRect.bottom - 1;
                Path path = new Path();
                int j;
                // start the path at the first valid (non-NaN) point
                for (j = 0; j < pointCount; j++) {
                    float v = adapter.getValue(i, j);
                    if (!Float.isNaN(v)) {
                        float y = bottom - (v - min) * height / (max - min);
                        path.moveTo(right - pointSpacing * j, y);
                        break;
                    }
                }
                // j++ starts after the first valid point. NaN values are skipped, so the line
                // joins straight across gaps instead of breaking.
                for (j++; j < pointCount; j++) {
                    float v = adapter.getValue(i, j);
                    if (!Float.isNaN(v)) {
                        float y = bottom - (v - min) * height / (max - min);
                        path.lineTo(right - pointSpacing * j, y);
                    }
                }
                // A line whose values are all NaN leaves the path empty and draws nothing.
                if (!path.isEmpty()) {
                    // priceLinePaint is shared by all lines, so its color is reset for each one.
                    priceLinePaint.setColor(adapter.getLineColor(i));
                    canvas.drawPath(path, priceLinePaint);
                    if (adapter.getFillFlag(i) != 0) {
                        // For a filled line the path drops to the bottom at the leftmost point's
                        // x, runs to the bottom-right corner and closes, enclosing the area under
                        // the line.
                        path.lineTo(right - pointSpacing * (pointCount - 1), bottom);
                        path.lineTo(right, bottom);
                        path.close();
                        canvas.drawPath(path, priceFillPaint);
                    }
                }
            }
            drawTimeLabels(canvas);
            Pair<String, String> rightPair = adapter.getRangeLabels();
            String top = rightPair.first;
            String bottom = rightPair.second;
            // ascent is negative, so y1 is one ascent below the content top and y2 is one descent
            // above the content bottom. The pair's second string goes at the top left and its
            // first string at the bottom left.
            float y1 = contentRect.top - fontMetrics.ascent;
            float y2 = contentRect.bottom - fontMetrics.descent;
            labelPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(bottom, contentRect.left + 2, y1, labelPaint);
            canvas.drawText(top, contentRect.left + 2, y2, labelPaint);

            // End labels are optional; when present they mirror the range labels at the right edge
            // with right alignment.
            Pair<String, String> leftPair = adapter.getEndLabels();
            if (leftPair != null) {
                top = leftPair.first;
                bottom = leftPair.second;
                y1 = contentRect.top - fontMetrics.ascent;
                y2 = contentRect.bottom - fontMetrics.descent;
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(bottom, contentRect.right - 2, y1, labelPaint);
                canvas.drawText(top, contentRect.right - 2, y2, labelPaint);
            }
            drawMiddleLines(canvas);
        }
    }

    /**
     * For each line, draws a horizontal guide at each value from getGuideValues, using the same
     * value-to-y mapping as drawContent. Each guide gets optional left and right labels from
     * getLabels.
     */
    private void drawMiddleLines(Canvas canvas) {
        float height = contentRect.height() - 2;
        for (int i = 0; i < lineCount; i++) {

            float[] guideValues = adapter.getGuideValues(i);
            if (guideValues != null && guideValues.length > 0) {
                float min = ranges[i].lower;
                float max = ranges[i].upper;
                for (float guideValue : guideValues) {

                    float y = contentRect.bottom - 1 - (guideValue - min) * height / (max - min);
                    Path path = new Path();
                    path.moveTo(contentRect.left + 1, y);
                    path.lineTo(contentRect.right - 1, y);
                    canvas.drawPath(path, middleLinePaint);

                    // Subtracting the mean of descent and ascent centres the text vertically on
                    // the guide line.
                    float baseline = y - (fontMetrics.descent + fontMetrics.ascent) / 2;
                    Pair<String, String> pair = adapter.getLabels(i, guideValue);
                    if (pair != null && pair.first != null) {
                        labelPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(pair.first, contentRect.left + 2, baseline, labelPaint);
                    }
                    if (pair != null && pair.second != null) {
                        labelPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(pair.second, contentRect.right - 2, baseline, labelPaint);
                    }
                }
            }
        }
    }

    /**
     * Hook for subclasses, called only when hasHeader returns true and before the lines are drawn.
     */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * The step is pointCount / 5 rounded up. A label and a vertical border line are drawn at each
     * multiple of the step below pointCount, and position 0 at the right edge is skipped. For
     * example, 242 points give step 49 and labels at 49, 98, 147 and 196.
     */
    public void drawTimeLabels(Canvas canvas) {
        int xStep = pointCount / 5;
        if (pointCount % 5 != 0)
            xStep++;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = xStep; i < pointCount; i += xStep) {
            float x = contentRect.right - 1 - pointSpacing * i;
            String label = adapter.getTimeText(i);
            canvas.drawText(label, x, labelBaseline, labelPaint);
            canvas.drawLine(x, contentRect.top, x, contentRect.bottom, borderPaint);
        }
    }

    /**
     * Marks the selected point on each line that has a value there with a dot, a horizontal cross
     * line and optional left and right badges. It then draws a time badge below contentRect and a
     * vertical line through the point.
     */
    private void drawSelection(Canvas canvas) {
        if (pointCount == 0) return;
        if (selectedIndex >= 0) {
            float height = contentRect.height() - 2;
            float right = contentRect.right - 1;
            float x = right - pointSpacing * selectedIndex;
            // A badge is one text height tall plus 1px above and below, centred on y.
            // minuteDotTextOffset is the centre of the font box relative to the baseline and is
            // used to centre text inside a badge.
            float minuteDotTextH = fontMetrics.descent - fontMetrics.ascent;
            float minuteDotTextOffset = fontMetrics.top + (fontMetrics.bottom - fontMetrics.top) / 2;
            float anotherH = minuteDotTextH / 2;
            for (int i = 0; i < lineCount; i++) {

                float v = adapter.getValue(i, selectedIndex);
                if (!Float.isNaN(v)) {
                    float l = ranges[i].upper - ranges[i].lower;
                    float anotherY = (v - ranges[i].lower) * height / l;
                    float bottom = contentRect.bottom - 1;
                    float y = bottom - anotherY;
                    dotPaint.setColor(adapter.getLineColor(i));
                    canvas.drawCircle(x, y, dotRadius, dotPaint);
                    Path path = new Path();
                    path.moveTo(contentRect.left + 1, y);
                    path.lineTo(contentRect.right - 1, y);
                    selectionCrossLinePaint.setColor(adapter.getLineColor(i));
                    canvas.drawPath(path, selectionCrossLinePaint);

                    // The adapter must return a non-null pair here; either string may be null or
                    // empty to omit that badge.
                    Pair<String, String> pair = adapter.getSelectionLabels(i, selectedIndex);
                    String start = pair.first;
                    String end = pair.second;
                    selectionBgPaint.setColor(adapter.getLineColor(i));
                    if (start != null && start.length() > 0) {
                        float textWidth = labelPaint.measureText(start);
                        // Badge width is the text width plus 5px and 20px of padding, with the
                        // text roughly centred. The left badge is anchored at the content's left
                        // edge, the right badge at its right edge.
                        float rectWidth = 5 + textWidth + 20;
                        float rectLeft = contentRect.left + 1;
                        float rectRight = contentRect.left + rectWidth;
                        float rectTop = y - anotherH - 1;
                        float rectBottom = y + anotherH + 1;
                        RectF rectF = makeRect(rectLeft, rectTop, rectRight, rectBottom);
                        canvas.drawRoundRect(rectF, 20, 20, selectionBgPaint);
                        selectionTextPaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(start, contentRect.left + (rectF.width() - textWidth) / 2, rectF.centerY() - minuteDotTextOffset, selectionTextPaint);
                    }
                    if (end != null && end.length() > 0) {
                        float textWidth = labelPaint.measureText(end);
                        float rectWidth = 5 + textWidth + 20;
                        float rectRight = contentRect.right - 1;
                        float rectLeft = contentRect.right - rectWidth;
                        float rectTop = y - anotherH - 1;
                        float rectBottom = y + anotherH + 1;
                        RectF rectF = makeRect(rectLeft, rectTop, rectRight, rectBottom);
                        canvas.drawRoundRect(rectF, 20, 20, selectionBgPaint);
                        selectionTextPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(end, contentRect.right - (rectF.width() - textWidth) / 2, rectF.centerY() - minuteDotTextOffset, selectionTextPaint);
                    }
                }
            }
            // The time badge runs from just below contentRect to the bottom padding and is 24px
            // wider than the text. For example, x 5 and a text width of 40 give left -27 and right
            // 37, which the clamp below turns into 1 to 65.
            String time = adapter.getTimeText(selectedIndex);
            float textWidth = labelPaint.measureText(time);
            float rectLeft = x - 2 - textWidth / 2;
            rectLeft -= 10;
            float rectRight = x + 2 + textWidth / 2 + 10;
            float rectTop = (contentRect.bottom + 1);
            float rectBottom = (getHeight() - getPaddingBottom() - 1);
            RectF rectF = makeRect(rectLeft, rectTop, rectRight, rectBottom);
            // keep the time label inside the view horizontally
            if (rectF.left < 1) {
                rectF.right = 1 + rectF.width();
                rectF.left = 1;
            } else if (rectF.right > contentRect.right - 1) {
                rectF.left = contentRect.right - 1 - rectF.width();
                rectF.right = contentRect.right - 1;
            }
            selectionBgPaint.setColor(selectionDotColor);
            canvas.drawRoundRect(rectF, 20, 20, selectionBgPaint);
            selectionTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(time, rectF.centerX(), rectF.centerY() - minuteDotTextOffset, selectionTextPaint);
            Path path = new Path();
            path.moveTo(x, contentRect.top + 1);
            path.lineTo(x, contentRect.bottom - 1);
            selectionCrossLinePaint.setColor(selectionDotColor);
            canvas.drawPath(path, selectionCrossLinePaint);
        }
    }

    /**
     * Subclasses return true to reserve one text line above the chart in onLayout and to have
     * drawOverlay called.
     */
    protected boolean hasHeader() {
        return false;
    }

    /**
     * Called by setAdapter and DataObservable.notifyChanged. It reloads counts and ranges,
     * recomputes spacing and forces the cache to be repainted on the next draw.
     */
    private void updateData() {
        if (adapter == null) {
            lineCount = 0;
            pointCount = 0;
            ranges = null;
        } else {
            lineCount = adapter.getLineCount();
            pointCount = adapter.getPointCount();
            ranges = adapter.getRanges();
        }
        updateSpacing();
        dirty = true;
        invalidate();
    }

    /**
     * Spreads the points across the content width minus the 2px inset, so position 0 and position
     * pointCount - 1 land on the inner edges. A width of 302 with 61 points gives 5px. With fewer
     * than two points the spacing is 1, so divisions by it stay finite.
     */
    private void updateSpacing() {
        if (pointCount > 1)
            pointSpacing = (contentRect.width() - 2) / (pointCount - 1);
        else
            pointSpacing = 1;
    }

    /**
     * Converts a touch x to a position by truncating the distance from the right edge divided by
     * the spacing. With right 300, x 288 and spacing 5, 12 / 5 = 2.4 selects position 2. Touches
     * right of the content select 0, and touches left of it select the last point, or -1 when
     * there are no points.
     */
    private void selectAt(float x) {
        float left = contentRect.left;
        float right = contentRect.right;
        int index = -1;
        if (x >= left && x <= right) {
            float spacing = pointSpacing;
            index = (int) ((right - x) / spacing);
        } else if (x > right) {
            index = 0;
        } else if (x < left) {
            if (pointCount > 0) {
                index = pointCount - 1;
            }
        }
        setDateSelection(index);
    }

    /**
     * Values past the end clamp to pointCount - 1, and -1 clears the selection. The view redraws
     * only when the selection actually changes.
     */
    private void setDateSelection(int index) {
        if (index >= pointCount) {
            index = pointCount - 1;
        }
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0)
            return;
        if (adapter == null) {
            canvas.drawColor(Color.WHITE);
            drawContent(canvas);
        } else {
            // A size change replaces the bitmap and forces the cache to be repainted. RGB_565 has
            // no alpha, so eraseColor supplies the white background.
            if (cacheBitmap == null || cacheBitmap.getWidth() != getWidth() || cacheBitmap.getHeight() != getHeight()) {
                if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    cacheBitmap.recycle();
                }
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                dirty = true;
            }
            if (dirty) {
                cacheBitmap.eraseColor(Color.WHITE);
                Canvas newCanvas = new Canvas(cacheBitmap);
                drawContent(newCanvas);
                dirty = false;
            }
            canvas.drawBitmap(cacheBitmap, 0F, 0F, null);
            // The selection is drawn after the bitmap, so moving the cross-hair never repaints the
            // chart.
            if (adapter != null && pointCount > 0) {
                drawSelection(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int contentLeft = getPaddingLeft();
            int contentRight = getWidth() - getPaddingRight();
            int contentTop = getPaddingTop();
            int contentBottom = getHeight() - getPaddingBottom();
            fontMetrics = labelPaint.getFontMetrics();
            if (hasHeader()) {
                contentTop = (int) (contentTop + (fontMetrics.descent - fontMetrics.ascent));
            }
            labelBaseline = contentBottom - fontMetrics.descent;
            contentRect.set(contentLeft, contentTop, contentRight, contentBottom - (fontMetrics.descent - fontMetrics.ascent));
            if (adapter != null)
                adapter.setWidth(ResUtil.pxToDp(getContext(), contentRect.width() - 2));
            if (pointCount > 0)
                updateSpacing();
            if (adapter != null)
                dirty = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selecting) {
                selectAt(event.getX());
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selecting) {
                selecting = false;
                setDateSelection(-1);
            }
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Moves this view's registration from the old adapter's observable to the new one and passes
     * the width if layout has already run, then reloads the data. Passing null empties the chart.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null)
            this.adapter.dataObservable.unregisterObserver(this);
        this.adapter = adapter;
        if (adapter != null) {
            adapter.dataObservable.registerObserver(this);
            if (contentRect.width() > 2)
                adapter.setWidth(ResUtil.pxToDp(getContext(), contentRect.width() - 2));
        }
        updateData();
    }

    /**
     * Data source for the chart. Lines are addressed by index and points by position, with
     * position 0 at the right edge. Implementations call dataObservable.notifyChanged to make
     * registered views reload.
     */
    public static abstract class Adapter extends Observable<MinutesView> {
        protected final DataObservable dataObservable = new DataObservable();

        public abstract int getLineCount();

        public abstract int getPointCount();

        public abstract 	Range<Float>[] getRanges();

        /**
         * NaN means no data at this position; the view skips it when drawing and selecting.
         */
        public abstract 	float getValue(int index, int position);

        public abstract 	Pair<String, String> getRangeLabels();

        public abstract 	Pair<String, String> getEndLabels();

        public abstract 	Pair<String, String> getSelectionLabels(int index, int position);

        /**
         * Labels for a guide value: the first is drawn at the left edge and the second at the
         * right; null draws neither.
         */
        public Pair<String, String> getLabels(int index, float value) {
            return null;
        }

        public abstract 	int getLineColor(int index);

        public abstract 	String getLabelText(int index);

        public abstract 	String getTimeText(int index);

        /**
         * Receives the content width in dp, minus the 2px inset, from onLayout and setAdapter.
         */
        public abstract 	void setWidth(float width);

        /**
         * Receives a whole number of points from scroll and fling gestures; finger movement to the
         * left gives positive values.
         */
        public abstract 	void scroll(int offset);

        /**
         * A non-zero result makes drawContent fill the area under that line with priceFillPaint.
         */
        protected int getFillFlag(int index) {
            return 0;
        }

        /**
         * Values at which drawMiddleLines draws horizontal guides for this line; null or empty
         * draws none.
         */
        public float[] getGuideValues(int index) {
            return null;
        }
    }

    public final static class DataObservable extends Observable<MinutesView> {
        public final void notifyChanged() {
            // Calls updateData on each registered view, in reverse registration order.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).updateData();
            }
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Carries the part of the scroll distance smaller than one point between events, so slow
         * drags still add up. With spacing 5, two distances of 3 give offset 0 and then 1, leaving
         * a remainder of 1.
         */
        private float scrollRemainder;

        @Override
        public final void onLongPress(MotionEvent e) {
            selecting = true;
            selectAt(e.getX());
            ViewParent p = getParent();
            if (p != null)
                p.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (adapter == null) return false;
            float remainder = scrollRemainder + distanceX;
            int offset = (int) (remainder / pointSpacing);
            scrollRemainder = remainder % pointSpacing;
            if (offset != 0) {
                adapter.scroll(offset);
                invalidate();
            }
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (adapter == null) return false;
            // Scrolls by twice the distance between the down and up events, counted in points; the
            // velocity is not used. A 100px leftward fling at 5px spacing scrolls 40 points.
            int offset = (int) (2 * (e1.getX() - e2.getX()) / pointSpacing);
            if (offset != 0) {
                adapter.scroll(offset);
                invalidate();
            }
            return true;
        }
    }
}
