/*
 * Minutes chart with a header strip that draws a quota caption at the left above the content area
 * and a legend at the right. The legend takes one colored dot and one label per adapter line, from
 * the adapter's line colors and label texts.
 */
package cn.com.ralvilix.hq.hksc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.com.ralvilix.hq.widget.MinutesView;

public class HkscMarketLimitChartView extends MinutesView {

    public HkscMarketLimitChartView(Context context) {
        super(context);
    }

    public HkscMarketLimitChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HkscMarketLimitChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        float left;
        float top;
        float cx;
        // Half the font's ascent height is used both to lift the dot above the text baseline and
        // as the gap between legend items; an ascent of -20 gives 10.
        float radius = -fontMetrics.ascent / 2;

        labelPaint.setTextAlign(Paint.Align.LEFT);
        left = contentRect.left;
        top = contentRect.top - fontMetrics.descent;
        canvas.drawText("使用额度(亿元)", left, top, labelPaint);

        if ( adapter != null ){
            labelPaint.setTextAlign(Paint.Align.RIGHT);

            cx = contentRect.right;
            // Lines are walked from last to first so the legend builds leftwards from the right
            // edge. After each label, cx moves left by the label width plus radius to the dot
            // center, then by another radius before the next label.
            for (int line=adapter.getLineCount()-1; line>=0; line--){
                left = cx;
                top = contentRect.top - fontMetrics.descent;
                canvas.drawText(adapter.getLabelText(line),left,top,labelPaint);

                cx = cx - labelPaint.measureText(adapter.getLabelText(line)) - radius;
                dotPaint.setColor( adapter.getLineColor(line) );
                canvas.drawCircle(cx, contentRect.top - fontMetrics.descent - radius, this.dotRadius, dotPaint);

                cx = cx - radius;
            }
        }
    }
}
