/*
 * A base painter that turns arrays of indicator values into polylines across the bar slots of a
 * chart pane. barCenterX gives the x of each slot and normalize gives the fraction of the value
 * range, and drawLineSeries combines them into connected segments. CirclePainter, MacdPainter and
 * VolumeLinePainter reuse these helpers and override draw. The float variant scales between min
 * and max, and the long variant between 0 and max.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineDrawer {

    /**
     * The slot centre is left + index * (width + gap) + width / 2, so with 10 px bars and a 2 px
     * gap, index 3 lands at left + 41.
     */
    static float barCenterX(RectF rect, int index) {
        return rect.left + (KlineStyle.getBarWidth() + KlineStyle.getBarGap()) * index + KlineStyle.getBarWidth() / 2f;
    }

    static void drawLineSeries(Canvas canvas, Paint paint, RectF bounds, float[] input, float max, float min) {
        if (input == null) {
            return;
        }

        final float rectHeight = bounds.bottom - bounds.top;
        final float unit = max - min;

        float lastX = Float.NaN, lastY = Float.NaN;

        final float canvasBottom = bounds.bottom - 1f;
        final float canvasRight = bounds.right - 1f;
        final float canvasLeft = bounds.left;

        for (int i = 0, length = input.length; i < length; ++i) {
            // Invalid values are skipped without resetting the previous point, so the line bridges
            // a gap straight to the next valid value.
            if (!ValueChecks.isValidFloat(input[i])) {
                continue;
            }

            final float centerX = barCenterX(bounds, i);
            // Maps min to the bottom row and higher values upward: with min 10, max 20, top 0 and
            // bottom 100, value 15 lands at y 49.
            final float centerY = canvasBottom - normalize(unit, min, input[i]) * rectHeight;

            // A value of NaN marks that no previous point exists. The first point starts half a bar
            // to its left, so a lone point still draws a short stroke.
            if (Float.isNaN(lastX) || Float.isNaN(lastY)) {
                lastX = centerX - KlineStyle.getBarWidth() / 2f;
                lastY = centerY;
            }

            // x grows with the index, so once a slot passes the right edge, the rest of the series
            // is not drawn.
            if (centerX > canvasRight || centerX < canvasLeft) {
                break;
            }

            canvas.drawLine(lastX, lastY, centerX, centerY, paint);
            lastX = centerX;
            lastY = centerY;
        }
    }

    static void drawLineSeries(Canvas canvas, Paint paint, RectF bounds, long[] input, float max) {
        if (input == null) {
            return;
        }

        final float rectHeight = bounds.bottom - bounds.top;
        // The long series always scales from 0, and the float max is truncated to a whole number.
        final long maxValue = (long) max;
        final long minValue = 0;

        float lastX = Float.NaN, lastY = Float.NaN;

        final float canvasBottom = bounds.bottom - 1f;
        final float canvasRight = bounds.right - 1f;
        final float canvasLeft = bounds.left;

        for (int i = 0, length = input.length; i < length; ++i) {
            long value = input[i];
            if (!ValueChecks.isNonNegative(value)) {
                continue;
            }

            final float centerX = barCenterX(bounds, i);
            final float centerY = canvasBottom - normalize(maxValue, minValue, value) * rectHeight;

            if (Float.isNaN(lastX) || Float.isNaN(lastY)) {
                lastX = centerX - KlineStyle.getBarWidth() / 2f;
                lastY = centerY;
            }

            if (centerX > canvasRight || centerX < canvasLeft) {
                break;
            }

            canvas.drawLine(lastX, lastY, centerX, centerY, paint);
            lastX = centerX;
            lastY = centerY;
        }
    }

    /**
     * A zero range yields 0, which puts every point on the bottom line instead of dividing by
     * zero.
     */
    static float normalize(float unit, float base, float value) {
        if (unit != 0f) {
            return (value - base) / unit;
        } else {
            return 0f;
        }
    }

    public void draw(Canvas canvas, Paint paint, RectF bounds, float[][] data, float max, float min) {
        if (data == null || data.length == 0 || bounds == null) {
            return;
        }

        final int length = data.length;
        // Series i gets tech colour i, and every series is scaled against the same max and min.
        for (int i = 0; i < length; ++i) {
            paint.setColor(KlineStyle.getTechColor(i));
            drawLineSeries(canvas, paint, bounds, data[i], max, min);
        }
    }

    public void draw(Canvas canvas, Paint paint, RectF bounds, long[][] data, long max) {
        if (bounds == null) {
            return;
        }

        final int length = data.length;
        for (int i = 0; i < length; ++i) {
            paint.setColor(KlineStyle.getTechColor(i));
            drawLineSeries(canvas, paint, bounds, data[i], max);
        }
    }
}
