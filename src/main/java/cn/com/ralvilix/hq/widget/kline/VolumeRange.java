/*
 * Finds the largest and smallest non-negative volume-average value across a list of bars and
 * rebuilds the values as one column per series. Negative numbers count as missing. KlineModel
 * reads maxValue to raise its volume ceiling in VMA mode.
 */
package cn.com.ralvilix.hq.widget.kline;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import java.util.ArrayList;

public final class VolumeRange {
    long maxValue;
    private long minValue;

    long[][] seriesColumns;

    VolumeRange() {}

    public final void update(ArrayList<KLinePoint> bars) {
        if (bars == null || bars.size() == 0
                || bars.get(0) == null || bars.get(0).volumeMa == null) {
            maxValue = minValue = 0L;

            this.seriesColumns = null;
        } else {
            // A seed of -1, or any negative seed, is replaced by the first non-negative value. For
            // {-1, 300} then {500, 200} the result is max 500 and min 200.
            maxValue = minValue = bars.get(0).volumeMa.length > 0 ? bars.get(0).volumeMa[0] : -1L;

            for (int i = 0; i < bars.size(); ++i) {
                KLinePoint bar = bars.get(i);
                long[] points = bar.volumeMa;
                if (points == null || points.length == 0) {
                    continue;
                }

                for (long v : points) {
                    if (!ValueChecks.isNonNegative(v)) {
                        continue;
                    }

                    if (!ValueChecks.isNonNegative(maxValue))
                        maxValue = v;
                    if (!ValueChecks.isNonNegative(minValue))
                        minValue = v;

                    if (maxValue < v)
                        maxValue = v;
                    if (minValue > v)
                        minValue = v;
                }
            }

            // With no non-negative value, both ends fall back to 0.
            if (!ValueChecks.isNonNegative(maxValue))
                maxValue = 0L;
            if (!ValueChecks.isNonNegative(minValue))
                minValue = 0L;
        }

        if (bars != null && bars.size() != 0 && bars.get(0) != null) {
            long[] series = bars.get(0).volumeMa;
            if (series != null) {
                final int seriesCount = series.length;
                this.seriesColumns = new long[seriesCount][];

                // seriesColumns[i][j] holds value i of bar j, and the series count comes from the
                // first bar.
                for (int i = 0; i < seriesCount; ++i) {
                    final int size = bars.size();
                    final long[] column = new long[size];

                    for (int j = 0; j < size; ++j) {
                        column[j] = bars.get(j).volumeMa[i];
                    }

                    this.seriesColumns[i] = column;
                }
            }
        }
    }
}
