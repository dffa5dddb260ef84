/*
 * Draws a list of bars into a rectangle, mapping each price linearly between the caller's lowest
 * and highest price onto the rect's height. Bars go left to right at the width and gap read from
 * KlineStyle, and drawing stops once the next bar would pass the right edge. Candlestick mode
 * picks the colour from close against open, or from close against the previous close when those
 * are equal, and AppConfig's candle style decides whether rising bars are stroked. The bars
 * holding the highest high and the lowest low get a price label from drawPriceLabel. OHLC mode
 * draws an open tick on the left, a high-low line and a close tick on the right.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.core.util.DecimalValue;

/**
 * Renders K-line bars on the chart, either as candlesticks (rising bodies optionally
 * hollow) or as OHLC bars.
 */
public final class CandleDrawer {

    /** Draws a price label with a short leader line beside a bar. */
    private static void drawPriceLabel(final Canvas canvas, final Paint paint, final RectF contentRect,
            final float value, final float xPos, final float yPos, final int precision) {
        String priceText = new DecimalValue(value, precision).toString();
        // Two spaces of padding on each side make the rounded background reach past the digits.
        priceText = "  ".concat(priceText).concat("  ");
        final float textWidth = paint.measureText(priceText);
        final float textHalfHeight = (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2;

        final float lineStart;
        final float textStart;
        // If a 30 px leader plus the text would run past the right edge, the label flips to the
        // left of the bar. For example, with xPos 900, textWidth 80, right 1000 and bar width 10,
        // the sum 1010 exceeds 1000, so textStart is 795 and the leader runs from 875 to 905, the
        // bar's centre.
        if (xPos + textWidth + 30 > contentRect.right) {
            textStart = xPos - textWidth - 30 + KlineStyle.getBarWidth() / 2;
            lineStart = textStart + textWidth;
        } else {
            // The default places the leader from the bar centre rightwards, with the text starting
            // 30 px later.
            lineStart = xPos + KlineStyle.getBarWidth() / 2;
            textStart = lineStart + 30;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor( KlineStyle.crossRectColor);
        canvas.drawLine(lineStart, yPos, lineStart + 30, yPos, paint);
        // draw background first
        paint.setColor( KlineStyle.crossRectColor);
        // The box spans half a font height above and below yPos, so the label is vertically
        // centred on the price it marks.
        canvas.drawRoundRect(new RectF(textStart, yPos - textHalfHeight, textStart + textWidth, yPos + textHalfHeight), 20, 20, paint);
        // draw text
        paint.setColor( KlineStyle.crossTextColor);
        // Subtracting fontMetrics.top, which is negative, moves the baseline down so the glyph
        // tops line up with the top of the box.
        canvas.drawText(priceText, textStart, ((yPos - textHalfHeight) - paint.getFontMetrics().top), paint);
    }




    /**
     * K-Line bars.
     */
    static void drawBars(final Canvas canvas, final Paint paint, final RectF rect,
            final ArrayList<KLinePoint> bars, final float highestPrice,
            final float lowestPrice, final boolean isClassicalBar, final int decimalCount) {
        // A null or empty list, or no rect, draws nothing.
        if (bars == null || bars.size() == 0 || rect == null) {
            return;
        }

        final float height = rect.bottom - rect.top;
        float right = rect.left;
        // Bottom and right limits sit 1 px inside the rect so the edge strokes stay within it.
        final float bottom = rect.bottom - 1;
        final float contentWidth = rect.right - 1;
        final float leftBoundary = rect.left;

        // Find the bars with the highest high and the lowest low
        final int[] markedIndices = new int[2];
        // The extremes are found over the whole list, including bars that later fail to fit. The
        // comparisons are strict, so on ties the earliest bar is marked.
        if (bars != null) {
            final int barCount = bars.size();
            float high = 0;
            float low = bars.get(0).low.floatValue();
            for (int i = 0; i < barCount; i++) {
                final KLinePoint b = bars.get(i);
                final float bHigh = b.high.floatValue();
                final float bLow = b.low.floatValue();
                if (bHigh > high) {
                    high = bHigh;
                    markedIndices[0] = i;
                }
                if (bLow < low) {
                    low = bLow;
                    markedIndices[1] = i;
                }
            }
        }

        // hr is the price span. When it is zero, normalize returns 0 and every bar sits on the
        // bottom line.
        final float hr = highestPrice - lowestPrice;

        float openY;
        float highY;
        float lowY;
        float closeY;
        float preCloseY;

        for (int i = 0, size = bars.size(); i < size; i++) {
            final KLinePoint p = bars.get(i);
            final float open = p.open.floatValue();
            final float high = p.high.floatValue();
            final float low = p.low.floatValue();
            final float close = p.close.floatValue();
            final float preClose = p.prevClose.floatValue();

            // y=0 at the top, so highy < lowy
            openY = bottom - normalize(hr, lowestPrice, open) * height;
            // Example: with lowest 10, highest 20, height 200 and rect.bottom 300 (so bottom 299),
            // a price of 15 normalizes to 0.5 and maps to y 199.
            highY = bottom - normalize(hr, lowestPrice, high) * height;
            lowY = bottom - normalize(hr, lowestPrice, low) * height;
            closeY = bottom - normalize(hr, lowestPrice, close) * height;
            preCloseY = bottom - normalize(hr, lowestPrice, preClose) * height;

            // The loop stops at the first bar whose right edge would exceed the limit, so later
            // bars are not drawn.
            if (!(((right + KlineStyle.getBarWidth()) <= contentWidth) && (leftBoundary <= right))) {
                break;
            }

            if (isClassicalBar) {
                // Candlestick style
                final float halfBarWidth = KlineStyle.getBarWidth() / 2;
                final float classicalCenterX = right + halfBarWidth;
                final float barRight = right + KlineStyle.getBarWidth();

                // Determine style mode
                CandleStyle candleStyle = AppConfig.getInstance().candleStyle;

                // The style is reset to FILL for each bar because the previous bar may have left
                // it as STROKE.
                paint.setStyle(Paint.Style.FILL);

                // A smaller y is a higher price, so closeY < openY means the bar rose.
                if (closeY < openY) {
                    // Rise (close > open): hollow (stroke only) when configured
                    if (candleStyle != null && candleStyle == CandleStyle.HOLLOW) {
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    paint.setColor( KlineStyle.riseColor);
                    // The upper wick runs from the high down to the body top (close), then the
                    // body, then the lower wick from open down to the low.
                    canvas.drawLine(classicalCenterX, highY, classicalCenterX, closeY, paint);
                    canvas.drawRect(new RectF(right, closeY, barRight, openY), paint);
                    canvas.drawLine(classicalCenterX, openY, classicalCenterX, lowY, paint);
                } else if (closeY > openY) {
                    // Fall (close < open): filled
                    paint.setColor( KlineStyle.fallColor);
                    canvas.drawLine(classicalCenterX, highY, classicalCenterX, openY, paint);
                    canvas.drawRect(new RectF(right, openY, barRight, closeY), paint);
                    canvas.drawLine(classicalCenterX, closeY, classicalCenterX, lowY, paint);
                } else {
                    // close == open
                    if (closeY > preCloseY) {
                        paint.setColor( KlineStyle.fallColor);
                    } else if (closeY < preCloseY) {
                        if (candleStyle != null && candleStyle == CandleStyle.HOLLOW) {
                            paint.setStyle(Paint.Style.STROKE);
                        }
                        paint.setColor( KlineStyle.riseColor);
                    } else {
                        paint.setColor( KlineStyle.neutralColor);
                    }
                    canvas.drawLine(classicalCenterX, highY, classicalCenterX, closeY, paint);
                    // A flat tick across the full bar width stands in for the zero-height body.
                    canvas.drawLine(right, openY, barRight, openY, paint);
                    canvas.drawLine(classicalCenterX, openY, classicalCenterX, lowY, paint);
                }

                // FILL is restored so the labels and the next bar start filled.
                paint.setStyle(Paint.Style.FILL);

                // else-if: when a single bar holds both extremes, only the high label is drawn.
                if (i == markedIndices[0]) {
                    drawPriceLabel(canvas, paint, rect, high, right, highY, decimalCount);
                } else if (i == markedIndices[1]) {
                    drawPriceLabel(canvas, paint, rect, low, right, lowY, decimalCount);
                }
            } else {
                // OHLC bar style
                final float centerX = right + KlineStyle.getBarWidth() / 2;
                final float barRight = right + KlineStyle.getBarWidth();

                if (closeY < openY) {
                    paint.setColor( KlineStyle.riseColor);
                } else if (closeY > openY) {
                    paint.setColor( KlineStyle.fallColor);
                } else { // == open
                    if (closeY > preCloseY) {
                        paint.setColor( KlineStyle.fallColor);
                    } else if (closeY < preCloseY) {
                        paint.setColor( KlineStyle.riseColor);
                    } else {
                        paint.setColor( KlineStyle.neutralColor);
                    }
                }

                // Left tick at open, vertical high-low line at the centre, right tick at close.
                canvas.drawLine(right, openY, centerX, openY, paint);
                canvas.drawLine(centerX, highY, centerX, lowY, paint);
                canvas.drawLine(centerX, closeY, barRight, closeY, paint);
            }

            // The step is re-read from static KlineStyle on each bar, and zoom gestures change it.
            right += KlineStyle.getBarWidth() + KlineStyle.getBarGap();
        }
    }



    /**
     * Despite its name, the first parameter is the price span, and the result is the fraction of
     * that span above low. For example, (15 - 10) / 10 = 0.5. Prices outside the span give
     * fractions outside 0..1, which places those bars outside the rect.
     */
    private static float normalize(final float high, final float low, final float x) {
        return high != 0 ? (x - low) / high : 0;
    }
}
