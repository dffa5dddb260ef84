/*
 * Draws the first data series as filled dots of radius 4, one per bar slot, coloured by how each
 * value compares with its two neighbours. It places the dots with barCenterX and normalize from
 * LineDrawer and takes its colours from KlineStyle. Any series after data[0] is ignored.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class CirclePainter extends LineDrawer {
    @Override
    public final void draw(Canvas canvas, Paint paint, RectF bounds, float[][] data, float max, float min) {
        if (data == null || data.length == 0) {
            return;
        }

        final float[] input = data[0];
        if (input == null || bounds == null) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);

        // The height loses 10 px and the bottom moves up 5 px, so a dot stays inside at both
        // extremes: with top 0 and bottom 110, min maps to y 105 and max to y 5.
        final float rectHeight = bounds.bottom - bounds.top - 2f - 8f;

        final float unit = max - min;

        final float canvasBottom = bounds.bottom - 1f - 4f;
        final float canvasRight = bounds.right - 1f;
        final float canvasLeft = bounds.left + 1f;

        float lastX, nextX;
        final int length = input.length;

        for (int i = 0; i < length; ++i) {
            if (!ValueChecks.isValidFloat(input[i])) {
                continue;
            }

            final float centerX = barCenterX(bounds, i);
            final float centerY = canvasBottom - normalize(unit, min, input[i]) * rectHeight;

            // A missing neighbour at either end counts as 0.
            if (i == 0) {
                lastX = 0;
                nextX = length > 1 ? input[i + 1] : 0;
            } else if (i == length - 1) {
                lastX = input[i - 1];
                nextX = 0;
            } else {
                lastX = input[i - 1];
                nextX = input[i + 1];
            }

            if ((input[i] > lastX && input[i] > nextX)
                    || (input[i] < lastX && input[i] < nextX)) {
                // local peak or trough
                paint.setColor(KlineStyle.neutralColor);
            } else if (input[i] >= lastX && input[i] <= nextX) {
                // rising
                paint.setColor(KlineStyle.riseColor);
            } else if (input[i] <= lastX && input[i] >= nextX) {
                // falling
                paint.setColor(KlineStyle.fallColor);
            } else {
                // The branches above cover every ordering of real numbers, so only a NaN neighbour
                // reaches here.
                paint.setColor(KlineStyle.neutralColor);
            }

            // Dots outside the inner edges are skipped one by one, and later dots are still tried.
            if (centerX <= canvasRight && centerX >= canvasLeft) {
                canvas.drawCircle(centerX, centerY, 4f, paint);
            }
        }
    }
}
