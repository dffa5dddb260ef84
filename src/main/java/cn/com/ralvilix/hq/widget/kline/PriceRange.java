/*
 * Finds the maximum and minimum over the main-indicator values of a list of bars and rebuilds
 * those values as one column per series. KlineModel calls update for the visible bars and widens
 * its price range with maxValue and minValue. Each call overwrites all three fields.
 */
package cn.com.ralvilix.hq.widget.kline;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import java.util.ArrayList;

public final class PriceRange {
    float maxValue;
    float minValue;

    float[][] seriesColumns;

    PriceRange() {}

    public final void update(ArrayList<KLinePoint> bars) {
        if (bars == null || bars.size() == 0
                || bars.get(0) == null || bars.get(0).mainIndicator == null) {
            maxValue = minValue = 0f;

            this.seriesColumns = null;
        } else {
            float[] firstPoints = bars.get(0).mainIndicator;
            // An empty first array seeds NaN, which the first valid value replaces. If no value is
            // valid, both ends become 0 below.
            maxValue = minValue = firstPoints.length != 0 ? firstPoints[0] : Float.NaN;
            for (int i = 0; i < bars.size(); ++i) {
                KLinePoint bar = bars.get(i);
                float[] points = bar.mainIndicator;
                if (points == null || points.length == 0) {
                    continue;
                }

                for (float f : points) {
                    if (!ValueChecks.isValidFloat(f)) {
                        continue;
                    }

                    if (!ValueChecks.isValidFloat(maxValue))
                        maxValue = f;
                    if (!ValueChecks.isValidFloat(minValue))
                        minValue = f;

                    // For example, values {3, NaN} and {1, 4} give max 4 and min 1.
                    if (maxValue < f)
                        maxValue = f;
                    if (minValue > f)
                        minValue = f;
                }
            }

            if (!ValueChecks.isValidFloat(maxValue))
                maxValue = 0f;
            if (!ValueChecks.isValidFloat(minValue))
                minValue = 0f;
        }

        if (bars != null && bars.size() != 0 && bars.get(0) != null) {
            float[] series = bars.get(0).mainIndicator;
            if (series != null) {
                final int seriesCount = series.length;
                this.seriesColumns = new float[seriesCount][];

                // seriesColumns[i][j] holds value i of bar j, with the series count taken from the
                // first bar.
                for (int i = 0; i < seriesCount; ++i) {
                    int size = bars.size();
                    final float[] column = new float[size];

                    for (int j = 0; j < size; ++j) {
                        column[j] = bars.get(j).mainIndicator[i];
                    }

                    this.seriesColumns[i] = column;
                }
            }
        }
    }
}
