/*
 * Holds the full bar list and the window of bars on screen, and derives the value ranges the chart
 * is scaled by. The window width comes from viewWidth and the KlineStyle bar size. update settles
 * startIndex and endIndex, copies that window into visibleBars and recomputes the range helpers
 * from it. setBarCount only moves startIndex, so its effect shows after the next update.
 */
package cn.com.ralvilix.hq.widget.kline;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.core.util.DecimalValue;
import java.util.ArrayList;

public final class KlineModel {
    public ArrayList<KLinePoint> allBars;
    public int selectedIndex;
    public ArrayList<KLinePoint> visibleBars;
    public int startIndex;
    public int endIndex;

    public int barCount;
    public DecimalValue maxValue;
    public DecimalValue minValue;
    public long volumeMax;
    float viewWidth;

    public final RangeTracker mainRange;
    public final VolumeRange volumeRange;
    public final PriceRange priceRange;
    public final IndicatorRange indicatorRange;

    public KLinePeriod auxData;
    public AdjustMode mainData;

    public IndicatorType indicatorType;
    // the number of loaded bars, and the bars added at the left since the last load
    public int itemCount;
    public int scrollOffset;

    KlineModel() {
        allBars = new ArrayList<>();
        selectedIndex = 0;
        visibleBars = new ArrayList<>();
        startIndex = -1;
        endIndex = -1;
        barCount = 0;
        maxValue = new DecimalValue(0f, 0);
        minValue = new DecimalValue(0f, 0);
        volumeMax = 0L;

        mainRange = new RangeTracker();
        volumeRange = new VolumeRange();
        priceRange = new PriceRange();
        indicatorRange = new IndicatorRange();
    }

    /**
     * Moves the window start left by count, clamped at 0 on the left and to the last full window
     * on the right. With start 50, count 20, 100 bars and 40 visible, the start becomes 30.
     */
    final void setBarCount(int count) {
        if (count == 0)
            return;
        barCount = count;

        int tempEnd = startIndex - count;
        if (tempEnd < 0) {
            startIndex = 0;
        } else if (allBars == null) {
            startIndex = 0;
        } else {
            int numsOfBar = getVisibleCount();
            int rightEnd = allBars.size() - tempEnd;
            if (rightEnd < numsOfBar) { // 翻到最右边
                startIndex = allBars.size() - numsOfBar;
            } else {
                startIndex = tempEnd;
            }
        }
    }

    public final void update() {
        if (allBars != null && allBars.size() != 0) {
            int visibleCount = getVisibleCount();

            if (startIndex == -1) {
                // With 100 bars and 40 visible, the first call shows bars 60..99. With 30 bars the
                // start clamps to 0 and endIndex to 29.
                startIndex = allBars.size() - visibleCount;
            }

            if (startIndex < 0) {
                startIndex = 0;
            }

            endIndex = startIndex + visibleCount - 1;
            if (endIndex >= allBars.size()) {
                endIndex = allBars.size() - 1;
            }
        }

        // An unusable window returns here, leaving visibleBars and every range from the previous
        // call in place.
        if (allBars == null || startIndex < 0
                || endIndex < 0 || endIndex >= allBars.size())
            return;

        visibleBars = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; ++i) {
            visibleBars.add(allBars.get(i));
        }

        mainRange.computeRange(visibleBars);

        priceRange.update(visibleBars);
        // In VMA mode the volume ceiling is the larger of mainRange.highestVolume and the
        // volume-average maximum. Otherwise only the sub-indicator range is refreshed, and
        // volumeMax keeps its last value.
        if (indicatorType == IndicatorType.VMA) {
            volumeRange.update(visibleBars);
            volumeMax = mainRange.highestVolume;
            if (volumeMax < volumeRange.maxValue) {
                volumeMax = volumeRange.maxValue;
            }
        } else {
            indicatorRange.update(visibleBars);
        }

        maxValue = mainRange.highestPrice;
        minValue = mainRange.lowestPrice;
        // Widens the price range to cover the main-indicator lines, keeping the decimal scale of
        // the bar prices.
        if (maxValue.floatValue() < priceRange.maxValue) {
            maxValue = new DecimalValue(priceRange.maxValue, mainRange.highestPrice.scale);
        }
        if (minValue.floatValue() > priceRange.minValue) {
            minValue = new DecimalValue(priceRange.minValue, mainRange.lowestPrice.scale);
        }
    }

    public final int getVisibleCount() {
        // Each bar takes its width plus a 20% gap, so 600 px with 10 px bars holds 50 bars, and a
        // partial bar is truncated.
        return (int) (viewWidth / (KlineStyle.getBarWidth() + KlineStyle.getBarGap())) + 0;
    }
}
