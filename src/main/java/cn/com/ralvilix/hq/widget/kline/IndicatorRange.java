/*
 * Scans the sub-indicator values of a list of bars for their overall maximum and minimum, and
 * rearranges them from per-bar arrays into one column per series. update is the only entry point
 * and overwrites maxValue, minValue and seriesColumns on each call. KlineModel calls it for the
 * visible bars when the chosen indicator is not VMA.
 */
package cn.com.ralvilix.hq.widget.kline;

import cn.com.ralvilix.f.f.cache.KLinePoint;
import java.util.ArrayList;

public final class IndicatorRange {
    float maxValue;
    float minValue;

    float[][] seriesColumns;

    IndicatorRange() {}

    public final void update(ArrayList<KLinePoint> bars) {
        if (bars == null || bars.size() == 0
                || bars.get(0) == null || bars.get(0).subIndicator == null) {
            maxValue = minValue = 0f;

            this.seriesColumns = null;
        } else {
            // The seed is the first bar's first value, or NaN, and an invalid seed is replaced by
            // the first valid value below. For values {NaN, 2} then {5, -1} the result is max 5
            // and min -1.
            maxValue = minValue = bars.get(0).subIndicator.length > 0
                    ? bars.get(0).subIndicator[0] : Float.NaN;

            for (int i = 0; i < bars.size(); ++i) {
                KLinePoint bar = bars.get(i);
                float[] points = bar.subIndicator;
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

                    if (maxValue < f)
                        maxValue = f;
                    if (minValue > f)
                        minValue = f;
                }
            }

            // With no valid value at all, the range collapses to 0..0.
            if (!ValueChecks.isValidFloat(maxValue))
                maxValue = 0f;
            if (!ValueChecks.isValidFloat(minValue))
                minValue = 0f;
        }

        if (bars != null && bars.size() != 0 && bars.get(0) != null) {
            float[] series = bars.get(0).subIndicator;
            if (series != null) {
                final int seriesCount = series.length;
                // There is one column per value in the first bar, each as long as the bar list, so
                // seriesColumns[i][j] is value i of bar j.
                this.seriesColumns = new float[seriesCount][];

                for (int i = 0; i < seriesCount; ++i) {
                    int size = bars.size();
                    final float[] column = new float[size];

                    for (int j = 0; j < size; ++j) {
                        // Filling stops at the first bar with no subIndicator or too few values,
                        // and the rest of that column stays 0.
                        if (bars.get(j).subIndicator == null || bars.get(j).subIndicator.length <= i) {
                            break;
                        }

                        column[j] = bars.get(j).subIndicator[i];
                    }

                    this.seriesColumns[i] = column;
                }
            }
        }
    }
}
