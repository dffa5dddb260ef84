/*
 * Holds chart colours, legend text size and bar width as static state shared by every painter here
 * and every chart in the process. readAttributes fills most colours from a view's attributes.
 * Before it runs, the uninitialised colour ints hold 0 and getTechColor returns black. The bar
 * width set by setBarWidth drives both the slot positions in LineDrawer and the visible count in
 * KlineModel.
 */
package cn.com.ralvilix.hq.widget.kline;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

final class KlineStyle {
    static int borderColor;
    static int riseColor;
    static int fallColor;
    static int neutralColor;
    static int techNameColor;
    static int crossColor;
    static int crossRectColor;
    static int crossTextColor;

    private static int tech0Color;
    private static int tech1Color;
    private static int tech2Color;
    private static int tech3Color;
    private static int tech4Color;
    private static int[] techColors;
    static int techInfoSetColor;
    private static float barUnitWidth = 10f;
    static int volumeLabelColor = Color.BLACK;
    static int techTextSize = 20;
    static float techTextSizeF = 20f;

    /**
     * Indexes outside 0..4 fall back to black, so a sixth series draws in black.
     */
    static int getTechColor(int index) {
        if (techColors != null && index >= 0 && index < techColors.length) {
            return techColors[index];
        }

        return Color.BLACK;
    }

    static void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.klineView);
        {
            borderColor = array.getColor(R.styleable.klineView_border_color, Color.BLACK);

            crossColor = array.getColor(R.styleable.klineView_cross_color, Color.BLACK);
            crossRectColor = array.getColor(R.styleable.klineView_cross_rect_color, Color.BLUE);
            crossTextColor = array.getColor(R.styleable.klineView_cross_text_color, Color.WHITE);

            techNameColor = array.getColor(R.styleable.klineView_techname_color, Color.BLACK);

            tech0Color = array.getColor(R.styleable.klineView_tech0_color, Color.BLUE);
            tech1Color = array.getColor(R.styleable.klineView_tech1_color, Color.YELLOW);
            tech2Color = array.getColor(R.styleable.klineView_tech2_color, Color.BLACK);
            tech3Color = array.getColor(R.styleable.klineView_tech3_color, Color.BLACK);
            tech4Color = array.getColor(R.styleable.klineView_tech4_color, Color.BLACK);

            techInfoSetColor = array.getColor(R.styleable.klineView_techinfo_set_color, Color.BLACK);

            techTextSize = array.getDimensionPixelSize(R.styleable.klineView_techInfo_textSize, 20);
            techTextSizeF = techTextSize;

            // The volume label has no attribute of its own and follows techNameColor.
            volumeLabelColor = techNameColor;

            techColors = new int[5];
            techColors[0] = tech0Color;
            techColors[1] = tech1Color;
            techColors[2] = tech2Color;
            techColors[3] = tech3Color;
            techColors[4] = tech4Color;
        }
        // recycle hands the TypedArray back to the framework, so array must not be read after this
        // line.
        array.recycle();
    }

    static float getBarGap() {
        // The gap is a fifth of the bar width: 10 px bars get a 2 px gap and a 12 px step.
        return (float) (barUnitWidth * 0.2);
    }

    static float getBarWidth() {
        return barUnitWidth;
    }

    static void setBarWidth(float barWidth) {
        barUnitWidth = barWidth;
    }
}
