/*
 * Draws one-row text legends for the chart panes and remembers the area each one covered for touch
 * tests. Each legend starts with the same first label in techInfoSetColor, then places labels left
 * to right with a 30 px gap after each, each in its series colour. drawMainLegend sets the box
 * that inSettingsArea checks. drawIndicatorLegend and drawVolumeLegend share the box that
 * inIndicatorArea checks, so that test follows whichever of them ran last. Until a legend is
 * drawn, a box is the single point (0, 0).
 */
package cn.com.ralvilix.hq.widget.kline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.util.ValueFormatter;

final class LegendPainter {
    private static final PointF settingsTopLeft = new PointF();
    private static final PointF settingsBottomRight = new PointF();

    private static final PointF indicatorTopLeft = new PointF();
    private static final PointF indicatorBottomRight = new PointF();

    static void drawMainLegend(Canvas canvas, Paint paint, float leftMargin, float topMargin, float maxRight, float rowHeight, float[] data, int[] midParams) {
        if (data == null) {
            return;
        }

        settingsTopLeft.set(leftMargin, topMargin);

        paint.setAntiAlias(true);

        int currentSize = KlineStyle.techTextSize;
        paint.setTextSize(currentSize);
        float currentWidth = 0;

        // shrink the text until the whole legend fits, down to size 5
        do {
            paint.setTextSize(currentSize);
            // The width is measured from leftMargin, so maxRight is an absolute x coordinate, not
            // a width.
            currentWidth = leftMargin;
            currentWidth += 30 + paint.measureText("设置");

            currentWidth += 30 + paint.measureText("MA");

            // These strings must match the ones the drawing loop below builds, or the fit test
            // measures text that is never drawn.
            for (int i = 0; i < data.length; ++i) {
                String transposedLabel = "";

                // A label is the parameter, "=" and the value: midParams {5, 10} with data {12.3,
                // NaN} give "5=12.3" and "10=".
                if (midParams != null && midParams.length > i) {
                    transposedLabel += midParams[i];
                }

                transposedLabel += "=";

                if (ValueChecks.isValidFloat(data[i])) {
                    transposedLabel += data[i];
                }

                currentWidth += 30 + paint.measureText(transposedLabel);
            }
        } while (currentWidth >= maxRight && currentSize > 5 && --currentSize >= 5);

        // currentSize is the last size measured. If the text is still too wide at 6, the condition
        // drops it to 5 for one more pass, and at 5 the loop ends even if the text still
        // overflows.
        paint.setTextSize(currentSize);

        float contentHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        contentHeight = (float) Math.ceil(contentHeight);
        // Centres the text in the row. Font-metric top is negative, so with rowHeight 40, top -19
        // and bottom 5, the 24 px text gets its baseline at topMargin + 27.
        float positionY = (rowHeight - contentHeight) / 2f + topMargin - paint.getFontMetrics().top;
        float positionX = leftMargin;

        paint.setColor(KlineStyle.techInfoSetColor);
        canvas.drawText("设置", positionX, positionY, paint);
        positionX += 30 + paint.measureText("设置");

        paint.setColor(KlineStyle.techNameColor);

        paint.setColor(KlineStyle.techNameColor);
        canvas.drawText("MA", positionX, positionY, paint);
        positionX += 30 + paint.measureText("MA");

        for (int i = 0; i < data.length; ++i) {
            String transposedLabel = "";

            if (midParams != null && midParams.length > i) {
                transposedLabel += midParams[i];
            }

            transposedLabel += "=";

            if (ValueChecks.isValidFloat(data[i])) {
                transposedLabel += data[i];
            }

            paint.setColor(KlineStyle.getTechColor(i));
            canvas.drawText(transposedLabel, positionX, positionY, paint);
            positionX += 30 + paint.measureText(transposedLabel);
        }

        // The right edge includes the 30 px gap after the last label.
        settingsBottomRight.set(positionX, topMargin + rowHeight);
        // Restores the configured size so the shrink does not carry over to later text drawn with
        // this paint.
        paint.setTextSize(KlineStyle.techTextSize);
    }

    static void drawIndicatorLegend(Canvas canvas, Paint paint, float leftMargin, float topMargin, float rowHeight, float[] data, IndicatorType indicatorType) {
        indicatorTopLeft.set(leftMargin, topMargin);

        // Label 0 is the indicator name, and label i then pairs with data[i - 1] and tech colour i
        // - 1. So labels {"A", "B", "C"} with data {0.5, NaN} draw "A", "B=0.5" and "C=".
        String[] labels = indicatorType.paramLabels;
        if (labels == null) {
            return;
        }

        paint.setAntiAlias(true);
        paint.setTextSize(KlineStyle.techTextSize);

        float contentHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        contentHeight = (float) Math.ceil(contentHeight);
        float positionY = (rowHeight - contentHeight) / 2f + topMargin - paint.getFontMetrics().top;
        float positionX = leftMargin;

        paint.setColor(KlineStyle.techInfoSetColor);
        canvas.drawText("设置", positionX, positionY, paint);
        positionX += 30 + paint.measureText("设置");

        for (int i = 0; i < labels.length; ++i) {
            String label = labels[i];

            if (i == 0) {
                paint.setColor(KlineStyle.techNameColor);
            } else {
                paint.setColor(KlineStyle.getTechColor(i - 1));
                // Labels past the end of data are drawn without "=" or a value.
                if (data != null && i <= data.length) {
                    label += "=";
                    if (ValueChecks.isValidFloat(data[i - 1])) {
                        label += data[i - 1];
                    }
                }
            }

            canvas.drawText(label, positionX, positionY, paint);
            positionX += 30 + paint.measureText(label);
        }

        indicatorBottomRight.set(positionX, topMargin + rowHeight);
    }

    static void drawVolumeLegend(Canvas canvas, Paint paint, float leftMargin, float topMargin, float rowHeight, long[] data, int[] midParams) {
        if (data == null) {
            return;
        }

        indicatorTopLeft.set(leftMargin, topMargin);

        paint.setAntiAlias(true);
        paint.setTextSize(KlineStyle.techTextSize);

        float contentHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        contentHeight = (float) Math.ceil(contentHeight);
        float positionY = (rowHeight - contentHeight) / 2f + topMargin - paint.getFontMetrics().top;
        float positionX = leftMargin;

        paint.setColor(KlineStyle.techInfoSetColor);
        canvas.drawText("设置", positionX, positionY, paint);
        positionX += 30 + paint.measureText("设置");

        paint.setColor(KlineStyle.techNameColor);
        final String name = IndicatorType.VMA.mName;
        canvas.drawText(name, positionX, positionY, paint);
        positionX += 30 + paint.measureText(name);

        // Value 0 reads "VOL:" plus the amount, and later values read "MA", the period midParams[i
        // - 1] and "=". So {1200, 800, -1} with periods {5, 10} give "VOL:" and "MA5=" with
        // formatted amounts, then a bare "MA10=".
        for (int i = 0; i < data.length; ++i) {
            String transposedLabel = "VOL:";

            if (i == 0) { // current volume
                paint.setColor(KlineStyle.volumeLabelColor);
            } else {
                transposedLabel = "MA";

                if (midParams != null && midParams.length > i - 1) {
                    transposedLabel += "" + midParams[i - 1] + "=";
                }
                // Colour i - 1 matches the same shift VolumeLinePainter applies to series i.
                paint.setColor(KlineStyle.getTechColor(i - 1));
            }

            if (ValueChecks.isNonNegative(data[i])) {
                transposedLabel += ValueFormatter.formatAmount(data[i]);
            }

            canvas.drawText(transposedLabel, positionX, positionY, paint);
            positionX += 30 + paint.measureText(transposedLabel);
        }

        indicatorBottomRight.set(positionX, topMargin + rowHeight);
    }

    /**
     * All edges are inclusive.
     */
    static boolean inSettingsArea(float x, float y) {
        return x >= settingsTopLeft.x && x <= settingsBottomRight.x && y >= settingsTopLeft.y && y <= settingsBottomRight.y;
    }

    static boolean inIndicatorArea(float x, float y) {
        return x >= indicatorTopLeft.x && x <= indicatorBottomRight.x && y >= indicatorTopLeft.y && y <= indicatorBottomRight.y;
    }
}
