/*
 * Draws one frame of a candlestick chart onto a Canvas from the KlineModel held in data: frames,
 * price and lower-area axis labels, date labels with divider lines, the candles, then
 * primaryRenderer's lines in priceRect and the volume bars or secondaryRenderer's lines in
 * volumeRect. The caller must set the rects, leftX, rightX, period and indicatorType before
 * onDraw, which draws nothing while data is null. textPaint is reused for frames, text and
 * candles, so each section resets its style before drawing. indexAt maps a touch x back to a
 * visible bar using the same width-plus-gap step that onDraw uses.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.util.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Draws the K line chart, the volume/indicator area below it and their labels.
 */
public final class KLineDrawer {
    /** The paint to draw borders, text, date dividers and candles. */
    final Paint textPaint;
    /** The paint to draw indicator lines and volume bars. */
    private final Paint linePaint;
    /**
     * When true, onDraw draws size-fitted max, middle and min price labels with a middle guide
     * line, plus axis labels for the lower area; when false it draws only the max and min price
     * labels.
     */
    boolean showLabels;
    /**
     * Outer price-area frame; date labels sit just below its bottom and date dividers span its
     * height.
     */
    RectF contentRect;
    /**
     * Area where candles and primary indicator lines are scaled between data.minValue and
     * data.maxValue.
     */
    RectF priceRect;
    /**
     * Lower area for volume bars or the secondary indicator, also framed and crossed by date
     * dividers.
     */
    RectF volumeRect;
    /**
     * Chooses the date-label rule: month changes for DAY, WEEK and MONTH, day changes for the
     * other periods.
     */
    public KLinePeriod period;
    /**
     * VMA draws volume bars on a 0-to-volumeMax axis; every other type takes its axis from
     * getYRange.
     */
    public IndicatorType indicatorType;
    int selectedIndex;
    float offset;
    float scratchE;
    float scratchF;
    /**
     * Horizontal bounds for label placement, the middle guide line and the hit range of indexAt.
     */
    float leftX;
    float rightX;
    /**
     * Top edge for the max price label when showLabels is true.
     */
    float baseY;
    float scratchO;
    // the touch point, the selected bar's centre and the two legend rows
    float touchY;
    float selectedX;
    float legendTopY;
    float volumeLegendY;
    public LineDrawer primaryRenderer;
    public LineDrawer secondaryRenderer;
    public CandleDrawer seriesPainter;
    /**
     * Data for the frame; while null, onDraw returns at once and indexAt returns -1.
     */
    KlineModel data;

    KLineDrawer() {
        textPaint = new Paint();
        linePaint = new Paint();
        // -1 means no bar is selected.
        selectedIndex = -1;
        scratchE = 0.0f;
        scratchF = 0.0f;
        leftX = 0.0f;
        rightX = 0.0f;
        baseY = 0.0f;
        scratchO = 0.0f;

        linePaint.setStrokeWidth(1.5f);
    }

    /**
     * Height in whole pixels of one text line, rounded up from the font's top-to-bottom span, so
     * 12.2 becomes 13.
     */
    static int textHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * The yyyyMMdd integer date is rewritten as yyyy-MM-dd, and a non-zero hhmm time is appended
     * as hours:minutes with two-digit minutes, so 930 gives 9:30 and 1305 gives 13:05. When
     * previous has the same date, only the time is returned. If the date cannot be parsed, the
     * stack trace is printed and null is returned.
     */
    static String formatDate(KLinePoint current, KLinePoint previous) {
        final SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String key = null;
        try {
            key = to.format(from.parse(String.valueOf(current.date)));
            if (current.time != 0) {
                String time = String.valueOf(current.time / 100) + ":" + String.format(Locale.US, "%02d", current.time % 100);
                if (previous != null) {
                    if (previous.date == current.date) {
                        key = time;
                    } else {
                        key += " " + time;
                    }
                } else {
                    key += " " + time;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Ends the text 5 px left of right, lowering the text size one unit at a time until the start
     * x is not negative: right 40 with a 38 px wide text gives x = -3, so it retries one size
     * smaller. The paint keeps the last size tried.
     */
    private void drawFittedText(Canvas canvas, String text, float right, float baseline) {
        float sf = KlineStyle.techTextSizeF;
        textPaint.setTextSize(sf);
        while (true) {
            float x = right - textPaint.measureText(text) - 5f;
            if (x < 0) {
                textPaint.setTextSize(--sf);
            } else {
                canvas.drawText(text, x, baseline, textPaint);
                return;
            }
        }
    }

    /**
     * Axis range for non-VMA indicators, from data.indicatorRange. For SAR and BOLL it is narrowed
     * to its overlap with the price range, so indicator 8..14 with prices 10..12 gives 10..12; the
     * same range scales the candles drawn over those two indicators at the end of onDraw.
     */
    private float[] getYRange() {
        float min = data.indicatorRange.minValue;
        float max = data.indicatorRange.maxValue;

        if (indicatorType == IndicatorType.SAR || indicatorType == IndicatorType.BOLL) {
            float minValue = data.minValue.floatValue();
            float maxValue = data.maxValue.floatValue();

            min = min > minValue ? min : minValue;
            max = max < maxValue ? max : maxValue;
        }

        return new float[]{min, max};
    }

    /**
     * Later items lie on top: frames, labels, date dividers, candles, primary lines, then the
     * lower area. Without a secondaryRenderer the lower area gets only its frame and labels.
     */
    final void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }

        // 绘制边框
        textPaint.setStrokeWidth(0.0F);
        textPaint.setAntiAlias(true);
        textPaint.setColor(KlineStyle.borderColor);
        textPaint.setFlags(0);
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(contentRect, textPaint);

        // 绘制量图的边框
        textPaint.setColor(KlineStyle.borderColor);
        textPaint.setStyle(Paint.Style.STROKE);
        // This size is the base the labels below start from, and drawFittedText may shrink it.
        textPaint.setTextSize(KlineStyle.techTextSizeF);
        canvas.drawRect(volumeRect, textPaint);

        //绘制价格标签
        if (showLabels) {
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            // Baseline minus the negative font top puts the top of the max label at baseY.
            drawFittedText(canvas, data.maxValue.toString(), leftX, baseY - textPaint.getFontMetrics().top);

            float middleY = (priceRect.top + priceRect.bottom) / 2;
            canvas.drawLine(leftX, middleY, rightX, middleY, textPaint);
            float middle = (data.minValue.floatValue() + data.maxValue.floatValue()) / 2;
            DecimalValue dispMiddle = new DecimalValue(middle, data.minValue.scale);
            // The middle price is the average of min and max, kept at the min price's scale;
            // subtracting half the negative font top lowers the baseline by half a line, roughly
            // centring the text on the guide line.
            drawFittedText(canvas, dispMiddle.toString(), leftX, middleY - textPaint.getFontMetrics().top / 2);
            drawFittedText(canvas, data.minValue.toString(), leftX, priceRect.bottom);
        } else {
            //只绘制上下两端的价格标签
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(data.maxValue.toString(), leftX, priceRect.top - textPaint.getFontMetrics().top, textPaint);
            canvas.drawText(data.minValue.toString(), leftX, priceRect.bottom, textPaint);
        }

        //绘制量图的标签
        if (showLabels && data.visibleBars != null && data.visibleBars.size() != 0) {
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            // The upper label's top touches the area's top, and the lower label's baseline sits on
            // its bottom.
            float minY = volumeRect.top - textPaint.getFontMetrics().top;
            float maxY = volumeRect.bottom;
            if (indicatorType == IndicatorType.VMA) {
                // The volume axis runs from 0 at the bottom to volumeMax at the top, formatted by
                // ValueFormatter.formatAmount.
                drawFittedText(canvas, ValueFormatter.formatAmount(data.volumeMax), leftX, minY);
                drawFittedText(canvas, "0", leftX, maxY);
            } else {
                float myRange[] = getYRange();
                float minV = myRange[0];
                float maxV = myRange[1];

                // Indicator bounds are shown with the price's decimal scale.
                DecimalValue minValue = new DecimalValue(minV, data.minValue.scale);
                DecimalValue maxValue = new DecimalValue(maxV, data.minValue.scale);
                drawFittedText(canvas, maxValue.toString(), leftX, minY);
                drawFittedText(canvas, minValue.toString(), leftX, maxY);
            }
        }

        // 绘制日期文字
        if(data != null && data.visibleBars != null && data.visibleBars.size() != 0){
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(KlineStyle.borderColor);
            // Labels go 15 px below contentRect's bottom plus the font's bottom extent.
            float baseLine = contentRect.bottom + textPaint.getFontMetrics().bottom + 15;
            // centerX starts at the middle of the first bar and advances by bar width plus gap per
            // bar, the same step the volume bars and indexAt use.
            float centerX = contentRect.left + KlineStyle.getBarWidth() / 2F;
            // leftDrawX is the x of the last drawn label, starting at 0. keyPosition is that
            // label's bar index and is passed to formatDate as previous, so a label repeats the
            // date only when the day changed since the last shown label.
            float leftDrawX = 0;
            int keyPosition = 0;
            KLinePoint previous = null;
            KLinePoint current = null;
            int listSize = data.visibleBars.size();
            for (int i = 0; i < listSize; i++) {
                current = data.visibleBars.get(i);
                if(i > 0){
                    previous = data.visibleBars.get(i - 1);
                }

                boolean showKeyDay = false;
                if(previous != null){
                    // For daily and longer periods, date / 100 drops the day, so a label marks a
                    // month change; shorter periods mark a new day or a bar whose time is 1130.
                    // The first bar never qualifies because previous is still null.
                    if(period == KLinePeriod.DAY || period == KLinePeriod.WEEK || period == KLinePeriod.MONTH){
                        if(previous.date / 100 != current.date / 100){
                            showKeyDay = true;
                        }
                    }else{
                        if(previous.date != current.date || current.time == 1130){
                            showKeyDay = true;
                        }
                    }
                }

                if(showKeyDay){
                    //获取时间字符串
                    String key = formatDate(current, keyPosition == 0 ? null : data.visibleBars.get(keyPosition));
                    float textWidth = textPaint.measureText(key);
                    //超过左右边的判断
                    float left = centerX - textWidth / 2;
                    // A candidate is drawn only if the label, centred on its bar, fits between
                    // leftX and rightX.
                    boolean inside = left >= leftX && left + textWidth <= rightX;
                    //时间位置间隔检查,相邻时间显示需保持一定间隔，不然会挤在一起
                    boolean spaced = (centerX - leftDrawX) >= (rightX - leftX) / 4;
                    if(inside && spaced){
                        //绘制日期文字
                        canvas.drawText(key, left, baseLine, textPaint);
                        //绘制日期分界线
                        canvas.drawLine(centerX, contentRect.top, centerX, contentRect.bottom, textPaint);
                        canvas.drawLine(centerX, volumeRect.top, centerX, volumeRect.bottom, textPaint);
                        keyPosition = i;
                        leftDrawX = centerX;
                    }
                }
                centerX += KlineStyle.getBarWidth() + KlineStyle.getBarGap();
            }
        }

        // Stroke width 1 applies from here on to the candles drawn with textPaint.
        textPaint.setStrokeWidth(1F);

        // K线图绘制
        if (data.visibleBars != null && data.visibleBars.size() != 0) {
            // Candles are scaled between the price min and max.
            CandleDrawer.drawBars(canvas, textPaint, priceRect, data.visibleBars, data.maxValue.floatValue(), data.minValue.floatValue(), true, data.minValue.scale);
        }

        // 绘制指标线
        if (primaryRenderer != null && data.visibleBars != null && data.visibleBars.size() > 0) {
            primaryRenderer.draw(canvas, linePaint, priceRect, data.priceRange.seriesColumns,
                    data.maxValue.floatValue(), data.minValue.floatValue());
        }

        // Without a secondaryRenderer the lower area keeps only the frame and labels drawn above.
        if (secondaryRenderer == null) {
            return;
        }
        //绘制量图
        if (indicatorType == IndicatorType.VMA && data.visibleBars != null && data.visibleBars.size() > 0) {
            ArrayList<KLinePoint> bars = data.visibleBars;
            long volumeMax = data.volumeMax;
            if (volumeRect != null) {
                float left = volumeRect.left;
                // Bars rise from one pixel above the bottom edge and scale to the full area
                // height.
                float barBottom = volumeRect.bottom - 1;
                float height = volumeRect.bottom - volumeRect.top;
                float minLeft = volumeRect.left;
                float maxRight = volumeRect.right - 1;
                int size = bars.size();
                CandleStyle candleStyle = AppConfig.getInstance().candleStyle;
                for (int i = 0; i < size; i++) {
                    // 只绘制完全落在量图内的柱
                    if (left >= minLeft && KlineStyle.getBarWidth() + left <= maxRight) {
                        KLinePoint bar = bars.get(i);
                        // Height is proportional to volume: volume 500 of volumeMax 1000 in an 80
                        // px area puts the top 40 px above barBottom.
                        float barTop = barBottom - bar.volume * height / volumeMax;
                        linePaint.setStyle(Paint.Style.FILL);
                        // Colour follows the candle: fallColor when open > close, riseColor when
                        // open < close (outlined in HOLLOW style). A flat candle is compared with
                        // prevClose the same way, and neutralColor is used only when close also
                        // equals prevClose.
                        if (bar.open.floatValue() > bar.close.floatValue()) {
                            linePaint.setColor(KlineStyle.fallColor);
                        } else if (bar.open.floatValue() < bar.close.floatValue()) {
                            if (candleStyle == CandleStyle.HOLLOW) {
                                linePaint.setStyle(Paint.Style.STROKE);
                            }
                            linePaint.setColor(KlineStyle.riseColor);
                        } else if (bar.close.floatValue() < bar.prevClose.floatValue()) {
                            linePaint.setColor(KlineStyle.fallColor);
                        } else if (bar.close.floatValue() > bar.prevClose.floatValue()) {
                            if (candleStyle == CandleStyle.HOLLOW) {
                                linePaint.setStyle(Paint.Style.STROKE);
                            }
                            linePaint.setColor(KlineStyle.riseColor);
                        } else {
                            linePaint.setColor(KlineStyle.neutralColor);
                        }
                        canvas.drawRect(left, barTop, left + KlineStyle.getBarWidth(), barBottom, linePaint);
                    }
                    left += KlineStyle.getBarWidth() + KlineStyle.getBarGap();
                }
                // Back to fill, so an outline style set for the last rising bar does not carry
                // into the renderer's lines.
                linePaint.setStyle(Paint.Style.FILL);
            }

            secondaryRenderer.draw(canvas, linePaint, volumeRect,
                    data.volumeRange.seriesColumns, data.volumeMax);

        } else if (data.allBars != null && data.allBars.size() > 0) {
            float[] myRange = getYRange();
            float minV = myRange[0];
            float maxV = myRange[1];
            secondaryRenderer.draw(canvas, linePaint, volumeRect,
                    data.indicatorRange.seriesColumns, maxV, minV);
            // SAR和BOLL指标在指标区叠加绘制K线
            if (indicatorType == IndicatorType.SAR || indicatorType == IndicatorType.BOLL) {
                // These candles use linePaint and the indicator range, not the price range.
                CandleDrawer.drawBars(canvas, linePaint, volumeRect, data.visibleBars, maxV, minV, false, data.minValue.scale);
            }
        }
    }

    /**
     * Steps right from leftX by bar width plus gap and returns the first bar whose step end
     * reaches pos: with leftX 10, width 6 and gap 2, pos 25 passes 18 and stops at 26, giving 1.
     * Returns -1 when pos is outside leftX..rightX, beyond the last bar, or when there is no data.
     */
    final int indexAt(float pos) {
        if (data == null || data.visibleBars == null || pos < leftX || pos > rightX) {
            return -1;
        }
        int maxLen = data.visibleBars.size();
        float left = leftX;
        for (int i = 0; i < maxLen; i++) {
            left += KlineStyle.getBarWidth() + KlineStyle.getBarGap();
            if (left >= pos) {
                return i;
            }
        }
        return -1;
    }
}
