/*
 * Hosts the K-line chart. It lays out a price pane, a volume or indicator pane and their legend
 * bands, and hands drawing to a KLineDrawer that reads the same KlineModel this view changes.
 * Scroll, fling and pinch shift or resize the visible window through the model and KlineStyle's
 * static bar width, then mark the cached bitmap dirty and invalidate. When the window reaches the
 * start of the data, the listener is asked for older bars. With bitmap caching on, the chart is
 * redrawn into an RGB_565 bitmap only when dirty, while the crosshair and legends are painted over
 * it on every frame. A long press and the moves after it drive the selection, which is reported to
 * the listener.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

public class KLineView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotateButtonHost {

    /**
     * onLoadMore receives the date and time of the first visible bar and the current visible
     * count.
     */
    public interface KLineViewListener {
        void onItemSelected(KLinePoint point);
        void onKLineSelectionCleared();
        void onLeftButtonClick();
        void onRightButtonClick();
        void onLoadMore(int d, int t, int count);
    }

    /** 第几个K线条 */
    private int scaleAnchorIndex = 0;
    /** 缩放原点 */
    private float scaleFocusX = 0;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private KLineViewListener listener;
    /**
     * Timestamp of the last onLoadMore call, used to space requests at least 100 ms apart.
     */
    private long lastLoadTime = 0;

    public final KLineDrawer chartRenderer;
    public final KlineModel dataModel;

    /**
     * When false, onDraw paints only the renderer's output, and the crosshair and legend overlay
     * below is skipped.
     */
    public boolean useBitmapCache;
    public boolean cacheDirty;
    private Bitmap cacheBitmap;

    /** 两次onScroll不一定不不足一根KBar，累计 剩余值，若超过一个一个kbar值 则移动数据 */
    private float scrollRemainder;

    public KLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attributes and the colours below go into static KlineStyle fields, so every KLineView
        // shares them.
        KlineStyle.readAttributes(context, attrs);

        // 建立缓存颜色
        KlineStyle.riseColor = ValueFormatter.colorForChange(1.0F);
        // Rise, fall and neutral colours come from ValueFormatter for a positive, negative and
        // zero change.
        KlineStyle.fallColor = ValueFormatter.colorForChange(-1.0F);
        KlineStyle.neutralColor = ValueFormatter.colorForChange(0.0F);

        setLongClickable(true);
        gestureDetector = new GestureDetector(getContext(), this);
        scaleDetector = new ScaleGestureDetector(getContext(), this);

        chartRenderer = new KLineDrawer();
        dataModel = new KlineModel();
        // The renderer reads this same model object, so gesture changes to it show up on the next
        // draw.
        chartRenderer.data = dataModel;
    }

    /*----------Selection-------------*/

    // Seeks to the closest datapoint and selects and recreates the overlay
    private void selectAt(final float x, final float y) {
        // Redraw and notify only when indexAt yields a different, non -1 bar. Staying on the same
        // bar does nothing.
        boolean crosshairChanged = false;

        if (chartRenderer.data != null && chartRenderer.data.visibleBars != null) {
            final int index = chartRenderer.indexAt(x);
            if (index != -1 && index != chartRenderer.selectedIndex) {
                chartRenderer.selectedIndex = index;
                chartRenderer.touchY = y;
                crosshairChanged = true;
            }
        }

        if (crosshairChanged) {
            invalidate();

            // The range check keeps the get() inside visibleBars.
            if (this.chartRenderer.selectedIndex >= 0 && listener != null && dataModel.visibleBars != null && this.chartRenderer.selectedIndex < dataModel.visibleBars.size()) {
                final KLinePoint selected = dataModel.visibleBars.get(this.chartRenderer.selectedIndex);
                listener.onItemSelected(selected);
            }
        }
    }


    /**
     * Invalidation is left to the caller.
     */
    public final void clearSelection() {
        chartRenderer.selectedIndex = -1;
        if (listener != null) {
            listener.onKLineSelectionCleared();
        }
    }

    public void setOnKlineViewlistener(final KLineViewListener l) {
        this.listener = l;
    }

    /** 默认 10 */
    public static void resetZoom() {
        // Static: this changes the bar width for every view without redrawing any of them.
        KlineStyle.setBarWidth(10.0F);
    }

    // Checks the start of the visible content, reloads more if at the beginning
    private void requestMoreData() {

        // A request is sent only if more than 100 ms have passed, startIndex is at or before 0, a
        // listener is set and bars are visible. The timestamp moves only when a request is
        // actually sent.
        if (SystemClock.elapsedRealtime() - lastLoadTime > 100 && dataModel.startIndex <= 0 && listener != null && dataModel.visibleBars != null && dataModel.visibleBars.size() > 0) {
            final KLinePoint firstItem = dataModel.visibleBars.get(0);
            final int d = firstItem.date;
            final int t = firstItem.time;
            listener.onLoadMore(d, t, dataModel.getVisibleCount());
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    public final void setYAxisOnLeft(final boolean b) {
        chartRenderer.showLabels = b;
    }

    public KLinePoint[] getCurStartEndKLineItem() {
        // Both slots stay null when no bars are visible.
        KLinePoint[] kLinePoint = new KLinePoint[2];
        if (dataModel.visibleBars != null && dataModel.visibleBars.size() > 0) {
            kLinePoint[0] = dataModel.visibleBars.get(0);
            kLinePoint[1] = dataModel.visibleBars.get(dataModel.visibleBars.size() - 1);
        }
        return kLinePoint;
    }

    @Override
    public Point getRotateButtonLocation() {
        // Returns a point 40 dp left of and above the volume pane's top-right corner, or null
        // before the first layout has created volumeRect.
        Point point = null;
        if (chartRenderer.volumeRect != null) {
            float w = ResUtil.dpToPx(getContext(), 40.0F);
            point = new Point((int) (chartRenderer.volumeRect.right - w), (int) (chartRenderer.volumeRect.top - w));
        }
        return point;
    }

    /**
     * 获得屏幕显示的 数量
     */
    public int getShowCount() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Based on screen width, not view width. For example, 1080 px with bar width 10 and gap 2
        // gives 90.
        return (int) ((float) outMetrics.widthPixels / (KlineStyle.getBarWidth()+ KlineStyle.getBarGap()));
    }

    /**
     * 显示的起始数量
     */
    public int getStartCount() {

        // Difference between the model's selectedIndex and its startIndex.
        return (dataModel.selectedIndex - dataModel.startIndex);

    }

    /*----------Overrides-------------*/


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips drawing until the view has a size. Bitmap.createBitmap rejects zero dimensions.
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }

        if (!useBitmapCache) {
            canvas.drawColor( Color.WHITE);
            chartRenderer.onDraw(canvas);
        } else {
            // A new bitmap is made on first use or after a size change, and it must be fully
            // redrawn.
            if (cacheBitmap == null || cacheBitmap.getWidth() != this.getWidth() || cacheBitmap.getHeight() != this.getHeight()) {
                cacheBitmap = null;
                cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
                cacheDirty = true;
            }
            if (cacheDirty) {
                cacheBitmap.eraseColor(Color.WHITE);
                final Canvas cacheCanvas = new Canvas(cacheBitmap);
                // The model is updated before rendering so the drawn bars reflect gestures since
                // the last frame.
                dataModel.update();
                chartRenderer.onDraw(cacheCanvas);
                cacheDirty = false;
            }
            // Everything after the bitmap is redrawn every frame, so moving the crosshair never
            // re-renders the cached chart.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);

            // Draw crosshair, not cached
            {
                if (chartRenderer.selectedIndex >= 0 && chartRenderer.data.visibleBars != null && (chartRenderer.selectedIndex < chartRenderer.data.visibleBars.size())) {
                    // Centre of the selected bar. For example, with leftX 60, index 3, width 10
                    // and gap 2, this is 60 + 36 + 5 = 101, plus half the stroke width.
                    chartRenderer.selectedX = chartRenderer.leftX + chartRenderer.selectedIndex * (KlineStyle.getBarWidth() + KlineStyle.getBarGap()) + KlineStyle.getBarWidth() / 2 + chartRenderer.textPaint.getStrokeWidth() / 2;

                    String textY;
                    boolean shouldDrawHorizontalLine;

                    chartRenderer.textPaint.setTextSize(KlineStyle.techTextSizeF);
                    final float yLabelH = KLineDrawer.textHeight(chartRenderer.textPaint);

                    float yLabelX = chartRenderer.leftX;
                    float yRectX = chartRenderer.leftX;

                    // The y label is centred on the touch point, then clamped into whichever pane
                    // was touched.
                    float yLabelY = chartRenderer.touchY - yLabelH / 2;

                    // The touch y picks the pane: the price pane, the volume/indicator pane, or
                    // neither, in which case no horizontal line is drawn.
                    if (chartRenderer.touchY > chartRenderer.contentRect.top && chartRenderer.touchY < chartRenderer.contentRect.bottom) {
                        // Inside main chart, use main chart mins and maxs
                        final float y = chartRenderer.touchY;
                        final float valueSpread = chartRenderer.data.maxValue.floatValue() - chartRenderer.data.minValue.floatValue();
                        // This inverts the price mapping. With bottom 400, height 300, min 10 and
                        // max 20, a touch at y 250 reads (150 × 10 / 300) + 10 = 15, shown at
                        // minValue's scale.
                        final float value = ((chartRenderer.contentRect.bottom - y) * valueSpread / chartRenderer.contentRect.height()) + chartRenderer.data.minValue.floatValue();

                        final int precision = chartRenderer.data.minValue.scale;

                        textY = new DecimalValue(value, precision).toString();
                        shouldDrawHorizontalLine = true;

                        if (yLabelY < chartRenderer.contentRect.top) { // Text will be off top, lower it
                            yLabelY = chartRenderer.contentRect.top;
                        } else if ((yLabelY + yLabelH) > chartRenderer.contentRect.bottom) { // Text will be off bottom, raise it
                            yLabelY = chartRenderer.contentRect.bottom - yLabelH;
                        }
                    } else if (chartRenderer.touchY > chartRenderer.volumeRect.top && chartRenderer.touchY < chartRenderer.volumeRect.bottom) {
                        // Inside volume chart, use volume mins and maxes
                        shouldDrawHorizontalLine = true;
                        final float y = chartRenderer.touchY;
                        // The volume axis runs from 0 at the pane bottom up to volumeMax, with no
                        // minimum offset.
                        if (chartRenderer.indicatorType == IndicatorType.VMA) { // 交易量
                            final float valueSpread = chartRenderer.data.volumeMax;
                            final float vol = ((chartRenderer.volumeRect.bottom - y) * valueSpread / chartRenderer.volumeRect.height());
                            textY = ValueFormatter.formatAmount((long) (vol));
                        } else {
                            // Other indicators map between the indicator range's min and max,
                            // shown with 2 decimals.
                            final float valueSpread = chartRenderer.data.indicatorRange.maxValue - chartRenderer.data.indicatorRange.minValue;
                            final float value = (((chartRenderer.volumeRect.bottom - y) * valueSpread / chartRenderer.volumeRect.height())) + chartRenderer.data.indicatorRange.minValue;
                            textY = new DecimalValue(value, 2).toString();
                        }

                        if (yLabelY < chartRenderer.volumeRect.top) { // Text will be off top, lower it
                            yLabelY = chartRenderer.volumeRect.top;
                        } else if ((yLabelY + yLabelH) > chartRenderer.volumeRect.bottom) { // Text will be off bottom, raise it
                            yLabelY = chartRenderer.volumeRect.bottom - yLabelH;
                        }
                    } else {
                        // Neither
                        textY = "";
                        shouldDrawHorizontalLine = false;
                    }

                    textY = "  " + textY + "  ";
                    final float textWidth = 2 + chartRenderer.textPaint.measureText(textY);

                    // Without left labels, the box sits at leftX inside the plot and the line
                    // starts after it. With labels, the box sits in the left margin, clamped to x
                    // 0.
                    if (!chartRenderer.showLabels) {
                        yLabelX = yLabelX + textWidth;
                    } else {
                        yRectX = chartRenderer.leftX - textWidth;
                        if (yRectX < 0) {
                            yRectX = 0;
                        }
                    }

                    chartRenderer.textPaint.setColor(KlineStyle.crossColor);
                    // Draw the horizontal line
                    if (shouldDrawHorizontalLine) {
                        // The horizontal line and value box are drawn only when the touch is
                        // inside one of the two panes.
                        canvas.drawLine(yLabelX, chartRenderer.touchY, chartRenderer.rightX, chartRenderer.touchY, chartRenderer.textPaint);

                        // Draw yValue
                        chartRenderer.textPaint.setColor( KlineStyle.crossRectColor);
                        chartRenderer.textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(new RectF(yRectX, yLabelY, yRectX + textWidth, yLabelY + yLabelH), 20, 20, chartRenderer.textPaint);

                        chartRenderer.textPaint.setColor( KlineStyle.crossTextColor);
                        // The baseline is set so the text top meets the box top.
                        canvas.drawText(textY, yRectX+1, yLabelY - chartRenderer.textPaint.getFontMetrics().top, chartRenderer.textPaint);
                    }

                    chartRenderer.textPaint.setTextSize(KlineStyle.techTextSizeF);

                    // The date label for the selected bar sits in the band just below the price
                    // pane.
                    String date = "  " + KLineDrawer.formatDate(chartRenderer.data.visibleBars.get(chartRenderer.selectedIndex), null) + "  ";

                    // Measure
                    float textWidthDate = chartRenderer.textPaint.measureText(date);
                    final float textHeightDate = chartRenderer.textPaint.getFontMetrics().bottom - chartRenderer.textPaint.getFontMetrics().top;

                    // Draw date
                    float xOffsetDate = chartRenderer.selectedX - textWidthDate / 2;
                    float offsetDateBottom = textHeightDate + chartRenderer.contentRect.bottom;

                    // The date box is clamped so it stays within the price pane's left and right
                    // edges.
                    if (xOffsetDate < chartRenderer.contentRect.left) {
                        xOffsetDate = chartRenderer.contentRect.left;
                    } else if (xOffsetDate + textWidthDate > chartRenderer.contentRect.right) {
                        xOffsetDate = chartRenderer.contentRect.right - textWidthDate;
                    }

                    // Draw background
                    chartRenderer.textPaint.setColor(KlineStyle.crossRectColor);
                    chartRenderer.textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRoundRect(new RectF(xOffsetDate, chartRenderer.contentRect.bottom, xOffsetDate + textWidthDate, offsetDateBottom), 20, 20, chartRenderer.textPaint);

                    chartRenderer.textPaint.setColor(KlineStyle.crossTextColor);
                    canvas.drawText(date, xOffsetDate, chartRenderer.contentRect.bottom - chartRenderer.textPaint.getFontMetrics().top, chartRenderer.textPaint);

                    // Draw colored vertical crosshair line
                    chartRenderer.textPaint.setColor(KlineStyle.crossColor);
                    // The vertical line is drawn in two parts, above the date box and from its
                    // bottom down through the volume pane, so the line never crosses the date
                    // text.
                    canvas.drawLine(chartRenderer.selectedX, chartRenderer.contentRect.top, chartRenderer.selectedX, chartRenderer.contentRect.bottom, chartRenderer.textPaint);
                    canvas.drawLine(chartRenderer.selectedX, offsetDateBottom, chartRenderer.selectedX, chartRenderer.volumeRect.bottom, chartRenderer.textPaint);
                }
            }
            // Overlay: legends of the selected bar, or of the last bar when nothing is selected
            {
                // Legends show the selected bar, or the last visible bar when nothing is selected.
                // An empty list gives index -1, and no legend is drawn.
                final KLineDrawer r = this.chartRenderer;
                if (r.data.visibleBars != null) {
                    int legendIndex = r.selectedIndex;
                    if (r.selectedIndex == -1) {
                        legendIndex = r.data.visibleBars.size() - 1;
                    }
                    if (legendIndex != -1) {
                        float[] mainLegendPos = {r.contentRect.left, r.legendTopY};
                        // An exception in the main legend is printed and dropped, so the
                        // volume/indicator legend below still draws.
                        try {
                            LegendPainter.drawMainLegend(canvas, r.textPaint, mainLegendPos[0], mainLegendPos[1], r.contentRect.right, r.contentRect.top - r.legendTopY,
                                    r.data.visibleBars.get(legendIndex).mainIndicator, AppConfig.getInstance().getSelectedPeriods());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        float[] techLegendPos = {r.volumeRect.left, r.volumeLegendY};
                        if (legendIndex >= 0 && legendIndex < r.data.visibleBars.size()) {
                            final float legendHeight = r.volumeRect.top - r.volumeLegendY;
                            // VMA shows the volume moving averages with the configured VMA
                            // periods. Other types show the bar's sub-indicator legend.
                            if (r.indicatorType == IndicatorType.VMA) {
                                LegendPainter.drawVolumeLegend(canvas, r.textPaint, techLegendPos[0], techLegendPos[1], legendHeight, r.data.visibleBars.get(legendIndex).volumeMa,
                                        AppConfig.getInstance().getParams(IndicatorType.VMA));
                            } else {
                                LegendPainter.drawIndicatorLegend(canvas, r.textPaint, techLegendPos[0], techLegendPos[1], legendHeight, r.data.visibleBars.get(legendIndex).subIndicator, r.indicatorType);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Converts the fling into a bar count: drag distance × velocity / 2048 / bar step. For
        // example, 300 px at 2000 px/s with a 12 px step gives 24.
        final int velocityAdjusted = (int) (Math.abs(e2.getX() - e1.getX()) * velocityX / 2048 / (KlineStyle.getBarWidth()+ KlineStyle.getBarGap()));
        dataModel.setBarCount(velocityAdjusted);
        requestMoreData();
        cacheDirty = true;
        invalidate();
        return true;
    }



    /*----------Layout-------------*/

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is recomputed only when the bounds changed.
        super.onLayout(changed, left, top, right, bottom);

        // If the view has physically moved or resized, cached information needs to be recalculated
        if (changed) {
            final KLineDrawer r = chartRenderer;

            final int innerLeft = getPaddingLeft();
            final int innerTop = getPaddingTop();
            final int innerRight = right - getPaddingRight();
            final int innerBottom = getBottom() - getPaddingBottom();

            // 左边距 显示Y坐标
            r.leftX = innerLeft;
            if (r.showLabels) {
                r.textPaint.setTextSize(KlineStyle.techTextSizeF);
                // When Y labels are shown, the left margin is made wide enough for "9999.99" at
                // the tech text size.
                r.leftX += r.textPaint.measureText("9999.99");
            }

            // Y轴偏移量
            r.legendTopY = innerTop;
            // 顶部留出两行文字高度
            r.textPaint.setTextSize(KlineStyle.techTextSize);
            // The top band is two text lines tall, for the main legend above the price pane.
            final int textHeight = KLineDrawer.textHeight(r.textPaint);
            r.baseY = innerTop + textHeight * 2;


            // 右边距 Y坐标
            r.rightX = innerRight;

            float heightSpace = innerBottom - r.baseY;
            // The price pane takes the top two thirds below baseY. For example, innerTop 0, text
            // height 20 and innerBottom 640 give contentRect 40..440, volumeLegendY 460 and
            // volumeRect 500..640. priceRect is inset 10 px from top and bottom.
            r.contentRect = new RectF(r.leftX, r.baseY, r.rightX, r.baseY + heightSpace * 2.0F / 3.0F);
            r.priceRect = new RectF(r.leftX, r.baseY + 10.0F, r.rightX, r.contentRect.bottom - 10.0F);

            r.volumeLegendY = r.contentRect.bottom + textHeight;
            r.volumeRect = new RectF(r.leftX, textHeight * 3 + r.contentRect.bottom, r.rightX, innerBottom);

            // The model is told the plot width it must fill with bars.
            this.dataModel.viewWidth = chartRenderer.rightX - chartRenderer.leftX;
            if (useBitmapCache) {
                cacheDirty = true;
            }

        }
    }

    /*----------Gestures-------------*/

    @Override
    public void onLongPress(final MotionEvent e) {
        // A long press starts a selection. Later MOVE events keep it following the finger in
        // onTouchEvent.
        selectAt(e.getX(), e.getY());
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // 正在缩放中
        float n = 1;
        // Zoom factor from the change in horizontal finger span. It stays 1 when the previous span
        // is 0.
        if (detector.getPreviousSpanX() > 0) {
            n = detector.getCurrentSpanX() / detector.getPreviousSpanX();
        }

        // onScaleEnd sets the anchor to -1, so scale events arriving outside a begin/end pair only
        // refresh.
        if (this.scaleAnchorIndex != -1) {
            final KlineModel model = this.dataModel;
            final int anchor = this.scaleAnchorIndex;
            final float focusX = this.scaleFocusX;
            final float left = chartRenderer.leftX;
            final float right = chartRenderer.rightX;

            if (anchor != -1) {
                final float barWidthPreviousOld = KlineStyle.getBarWidth();
                float barWidthPrevious = barWidthPreviousOld * n;

                // The bar width is clamped to the range 1 to 30 px.
                if (barWidthPrevious < 1) {
                    barWidthPrevious = 1;
                } else if (barWidthPrevious > 30) {
                    barWidthPrevious = 30;
                }
                KlineStyle.setBarWidth( barWidthPrevious);
                // This walks left from the anchor bar's centre under the focus point, one bar step
                // at a time. The bar just right of the first one that would cross leftX becomes the
                // new startIndex, so the anchor bar stays under the fingers.
                float visibleBarsWidthPrevious = focusX - (float) (barWidthPrevious / 2.0);

                // 初始化为这次的起始位置
                for (int i = anchor; i >= 0; i--) {
                    // Example: focusX 200, left 60, width 10, gap 2. The walk starts at 195 and
                    // drops 12 per bar, falling below 60 on the 12th step, so startIndex becomes
                    // anchor - 11. If it never crosses, startIndex is left unchanged.
                    visibleBarsWidthPrevious -= KlineStyle.getBarWidth() + KlineStyle.getBarGap();
                    if (visibleBarsWidthPrevious < left) {
                        model.startIndex = i;
                        break;
                    }
                }

                // 在进行 重绘，数据计算也应该调整为 缩放后的
                int visibleCount = (int) ((right - focusX) / (KlineStyle.getBarWidth() + KlineStyle.getBarGap()));
                // This compares how many bars fit right of the focus with how many exist from the
                // anchor on. For example, 50 fit with 100 bars and anchor 70 gives an excess of
                // 20, and the start moves 20 left. If that goes below 0, the deficit goes to
                // barCount and startIndex is pinned at 0.
                final int rightExceedCount = visibleCount - (model.allBars.size() - anchor);
                if (rightExceedCount > 0) {
                    model.startIndex -= rightExceedCount;
                    if (model.startIndex < 0) {
                        model.barCount = -model.startIndex;
                        model.startIndex = 0;
                    }
                }
            }

        }

        requestMoreData();
        cacheDirty = true;
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        final float x = detector.getFocusX();
        // The anchor is stored as an index into allBars by adding startIndex to the visible index.
        scaleAnchorIndex = chartRenderer.indexAt(x) + dataModel.startIndex;
        scaleFocusX = detector.getFocusX();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Disables the anchor-based adjustment in onScale until the next pinch begins.
        scaleAnchorIndex = -1;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Sub-bar distances are carried over between calls. With a 12 px step, a remainder of 5
        // plus distanceX 20 gives 25, which scrolls 2 bars and keeps 1. Java's % keeps the sign,
        // so -25 gives -2 bars and a remainder of -1.
        final float remainingScrolled = scrollRemainder + distanceX;
        final int barsToScroll = (int) (remainingScrolled / (KlineStyle.getBarWidth() + KlineStyle.getBarGap()));
        scrollRemainder = remainingScrolled % (KlineStyle.getBarWidth() + KlineStyle.getBarGap());
        dataModel.setBarCount(-barsToScroll);
        requestMoreData();
        cacheDirty = true;
        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (listener != null) {
            // Taps in the legend's settings or indicator areas go to the left and right button
            // callbacks.
            if (LegendPainter.inSettingsArea(x, y)) {
                listener.onLeftButtonClick();
            } else if (LegendPainter.inIndicatorArea(x, y)) {
                listener.onRightButtonClick();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (getParent() != null) {
            // Stops parent containers from intercepting, so horizontal drags reach the chart.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While a bar is selected, a move updates the crosshair and returns before the
            // detectors, so the chart does not scroll.
            if (chartRenderer.selectedIndex != -1) {
                selectAt(event.getX(), event.getY());
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 已经 touch
            if (dataModel.auxData != null && dataModel.auxData.isIntraday()) {
                // For intraday data, the crosshair clears when the finger lifts.
                clearSelection();
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN){
            if (dataModel.auxData != null && !dataModel.auxData.isIntraday()){
                // For other data, the selection stays after lifting and is cleared by the next
                // touch down.
                clearSelection();
                invalidate();
            }
        }

        if (gestureDetector != null) {
            // Every event also feeds both detectors. Returning true keeps the rest of the gesture
            // coming to this view.
            gestureDetector.onTouchEvent(event);
        }
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }
}
