/*
 * Scans a list of bars once to record the highest high, the lowest low, and the largest and
 * smallest positive volume, seeded from the first bar. A null or empty list resets all four to
 * zero, with the prices as two-decimal values. The price fields end up referencing the bars' own
 * DecimalValue objects.
 */
package cn.com.ralvilix.hq.widget.kline;

import java.util.ArrayList;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.core.util.DecimalValue;

/**
 * Tracks the maximum and minimum price and volume.
 */
public final class RangeTracker {

    DecimalValue highestPrice;
    DecimalValue lowestPrice;
    long highestVolume;
    private long lowestVolume;

    RangeTracker() {
        highestPrice = new DecimalValue(0.0F, 2);
        lowestPrice = new DecimalValue(0.0F, 2);
        highestVolume = 0L;
        lowestVolume = 0L;
    }


    public final void computeRange(final ArrayList<KLinePoint> bars) {
        if ((bars == null) || (bars.size() == 0)) {
            highestPrice = new DecimalValue(0.0F, 2);
            lowestPrice = new DecimalValue(0.0F, 2);
            highestVolume = 0L;
            lowestVolume = 0L;
        } else {
            final int size = bars.size();

            highestPrice = bars.get(0).high;
            lowestPrice = bars.get(0).low;
            // Seeding from the first bar keeps the zero defaults out of the result. The loop then
            // starts at 0, and the first bar is compared against itself with no effect.
            highestVolume = lowestVolume = bars.get(0).volume;

            KLinePoint bar;
            for (int i = 0; i < size; i++) {
                bar = bars.get(i);

                // The comparisons are strict, so on ties the earliest bar's value is kept.
                if (bar.high.compareToValue(highestPrice) > 0) {
                    highestPrice = bar.high;
                }
                if (bar.low.compareToValue(lowestPrice) < 0) {
                    lowestPrice = bar.low;
                }
                // Bars with zero or negative volume are ignored for the volume range.
                if (bar.volume > 0L) {
                    if (bar.volume > highestVolume) {
                        highestVolume = bar.volume;
                    } else if (bar.volume < lowestVolume) {
                        lowestVolume = bar.volume;
                    }
                }
            }
        }
    }
}
