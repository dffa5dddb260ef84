/*
 * Draws volume-average series as lines scaled from 0 to max using LineDrawer. Series i takes tech
 * colour i - 1, so the first drawn series gets colour 0, as in the volume legend.
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class VolumeLinePainter extends LineDrawer {

    @Override
    public final void draw(Canvas canvas, Paint paint, RectF bounds, long[][] data, long max) {
        if (data == null || data.length == 0 || bounds == null) {
            return;
        }

        final int length = data.length;

        if (length > 1) {
            // 将data[0]的元素全部略去
            for (int i = 1; i < length; ++i) {
                paint.setColor(KlineStyle.getTechColor(i - 1));
                drawLineSeries(canvas, paint, bounds, data[i], max);
            }
        }
    }
}
