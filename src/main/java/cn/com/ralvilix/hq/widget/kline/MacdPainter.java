/*
 * Draws the MACD pane. data[0] and data[1] become lines in the first two tech colours through
 * LineDrawer, and data[2] becomes a histogram of vertical strokes from the zero level. All three
 * share one min..max scale, so the lines and bars line up vertically.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class MacdPainter extends LineDrawer {

    @Override
    public final void draw(Canvas canvas, Paint paint, RectF bounds, float[][] data, float max, float min) {
        if (data == null || data.length == 0 || bounds == null) {
            return;
        }

        final int length = data.length;

        // 0号为diff，
        if (length > 0) {
            paint.setColor(KlineStyle.getTechColor(0));
            drawLineSeries(canvas, paint, bounds, data[0], max, min);
        }

        // 1号为dea
        if (length > 1) {
            paint.setColor(KlineStyle.getTechColor(1));
            drawLineSeries(canvas, paint, bounds, data[1], max, min);
        }

        // 2号为macd
        if (length > 2) {
            float[] macdVals = data[2];
            if (macdVals != null) {
                final float unit = bounds.bottom - bounds.top;
                final float base = max - min;
                final float canvasRight = bounds.right - 1f;
                final float canvasLeft = bounds.left + 1f;
                final float canvasBottom = bounds.bottom - 1f;

                final int totalBars = macdVals.length;
                // This is the y of value 0, with unit holding the pane height and base the value
                // range. With min -2, max 2, top 0 and bottom 100, the zero line is y 49 and a
                // value of 1 rises to y 24.
                final float baseY = canvasBottom - unit * normalize(base, min, 0);

                for (int i = 0; i < totalBars; ++i) {
                    final float value = macdVals[i];

                    final float offsetX = barCenterX(bounds, i);
                    final float offsetY = canvasBottom - unit * normalize(base, min, value);

                    // A value of exactly zero takes the rising colour.
                    if (value >= 0f) {
                        paint.setColor(KlineStyle.riseColor);
                    } else {
                        paint.setColor(KlineStyle.fallColor);
                    }

                    // Bars outside the inner horizontal edges are skipped individually, and the
                    // loop goes on.
                    if (offsetX <= canvasRight && offsetX >= canvasLeft) {
                        canvas.drawLine(offsetX, baseY, offsetX, offsetY, paint);
                    }
                }
            }
        }
    }
}
