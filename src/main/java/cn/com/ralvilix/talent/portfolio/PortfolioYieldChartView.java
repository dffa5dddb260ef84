/*
 * Yield chart built on MinutesView that draws a legend of colored dots and line names above the
 * plot, and three time labels along the bottom axis.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.com.ralvilix.hq.widget.MinutesView;

public class PortfolioYieldChartView extends MinutesView {
    public PortfolioYieldChartView(Context context) {
        super(context);
    }

    public PortfolioYieldChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PortfolioYieldChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean hasHeader() {
        return true;
    }

    /**
     * Legend items run left to right from contentRect.left, and xS is half the font ascent.
     * Example: an ascent of -20 gives xS 10, so the first dot is at left+10, its label starts at
     * left+20, and the next dot is at left+20+labelWidth+10.
     */
    @Override
    public final void drawOverlay(Canvas canvas) {
        if (adapter == null)
            return;

        float x = contentRect.left;
        float xS = -fontMetrics.ascent / 2;
        final float y = contentRect.top - fontMetrics.descent - xS;
        labelPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < adapter.getLineCount(); i++) {
            x += xS;
            dotPaint.setColor(adapter.getLineColor(i));
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            x += xS;
            canvas.drawText(adapter.getLabelText(i), x, contentRect.top - fontMetrics.descent, labelPaint);
            x += labelPaint.measureText(adapter.getLabelText(i));
        }
    }

    /**
     * Index 0 is drawn right-aligned at the right edge, index pointCount-1 left-aligned at the
     * left edge, and index pointCount/2 centred on a vertical line between them; for example, 21
     * points label indexes 0, 10 and 20.
     */
    @Override
    public final void drawTimeLabels(Canvas canvas) {
        int half = pointCount / 2;
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(adapter.getTimeText(0), contentRect.right - 1, labelBaseline, labelPaint);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        final float x2 = contentRect.right - 1 - pointSpacing * half;
        canvas.drawLine(x2, contentRect.top, x2, contentRect.bottom, borderPaint);
        canvas.drawText(adapter.getTimeText(half), x2, labelBaseline, labelPaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        final int count = pointCount - 1;
        canvas.drawText(adapter.getTimeText(count), contentRect.left - 1, labelBaseline, labelPaint);
    }
}
