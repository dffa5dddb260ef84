/*
 * Caches converted K-line bars per request, keyed by period code, indicator key and adjustment
 * code. mergeRecords turns a quote table plus two row-aligned indicator tables into KLinePoint
 * lists. It then splices them into any cached list for the same key, matching bars by date and
 * time. removeByIndicator drops every entry built with a given indicator key.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.core.util.DecimalValue;
import com.net.number.RecordTable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * K线缓存，以周期+指标+复权作为key
 **/
public final class KLineCache {

    int[] indicatorParams;
    HashMap<IndicatorType, int[]> paramsByIndicator = new HashMap<>();
    /**
     * Each list is kept in ascending time order; the merge below relies on that when it compares
     * only list ends.
     */
    HashMap<String, ArrayList<KLinePoint>> cacheByKey = new HashMap<>();

    /**
     * Example: DAY, an indicator whose key is "USEMACD|3|12|26|9", and NOFQ give
     * "513_USEMACD|3|12|26|9_0".
     */
    static String cacheKey(KLineRequest req) {
        if (req == null) {
            return null;
        }
        return req.period.code + "_" + req.indicator.key + "_" + req.adjust.code;
    }

    /**
     * Reads row index of records and divides each column by factor with integer division, so
     * fractions are dropped; a zero factor throws. Returns null for a null or error table.
     */
    private static long[] scaledLongs(RecordTable records, int index, int factor) {
        long[] values = null;
        if (records != null && !records.isError()) {
            values = new long[records.columnCount];
            records.seek(index);
            for (int i = 0; i < records.columnCount; i++) {
                values[i] = records.getLong(i) / factor;
            }
        }
        return values;
    }

    /**
     * Reads every column of one row through getTimestamp as floats; null when the table is absent
     * or in error.
     */
    private static float[] floatValues(RecordTable records, int index) {
        float[] values = null;
        if (records != null && !records.isError()) {
            values = new float[records.columnCount];
            records.seek(index);
            for (int i = 0; i < records.columnCount; i++) {
                values[i] = records.getTimestamp(i).floatValue();
            }
        }
        return values;
    }

    /**
     * Builds one KLinePoint per row of records, taking row i of records2 as main indicator values
     * and row i of records3 as volume averages or sub-indicator values. records2 and records3 must
     * therefore be row-aligned with records.
     */
    final void mergeRecords(KLineRequest request, RecordTable stockinfo, RecordTable records, RecordTable records2,
                            RecordTable records3) {
        if (request == null || records == null || records.isError()) {
            return;
        }
        // Lot size and precision come from stockinfo's current row, so it needs at least one row.
        if (stockinfo == null || stockinfo.rowCount == 0 || records.rowCount == 0) {
            return;
        }
        // 转换后的记录
        ArrayList<KLinePoint> points = new ArrayList<>();

        int lotSize = stockinfo.getInt(StockField.LOTSIZE.key);
        int decPlaces = stockinfo.getInt(StockField.PRECISION.key);
        int rows = records.rowCount;
        if (rows == 0) {
            return;
        }
        for (int i = 0; i < rows; i++) {
            records.seek(i);
            KLinePoint point = new KLinePoint();
            point.date = records.getInt("hqda");
            point.time = records.getInt("hqtm");
            point.low = new DecimalValue(records.getTimestampByName("zdcj").floatValue(), decPlaces);
            point.high = new DecimalValue(records.getTimestampByName("zgcj").floatValue(), decPlaces);
            point.close = new DecimalValue(records.getTimestampByName("zjcj").floatValue(), decPlaces);
            point.open = new DecimalValue(records.getTimestampByName("jrkp").floatValue(), decPlaces);
            point.prevClose = new DecimalValue(records.getTimestampByName("zrsp").floatValue(), decPlaces);
            // Volume is stored in lots; a zero lot size would throw here.
            point.volume = records.getLong("cjsl") / lotSize;
            point.mainIndicator = floatValues(records2, i);

            // With a null indicator neither volumeMa nor subIndicator is filled.
            if (request.indicator != null) {
                if (request.indicator == IndicatorType.VMA) {
                    point.volumeMa = scaledLongs(records3, i, lotSize);
                } else {
                    point.subIndicator = floatValues(records3, i);
                }
            }
            points.add(point);
        }
        String key = cacheKey(request);
        ArrayList<KLinePoint> oldPoints = cacheByKey.get(key);
        // 不存在，直接丢入
        if (oldPoints == null || oldPoints.size() == 0) {
            if (oldPoints == null) {
                oldPoints = new ArrayList<>();
            }
            oldPoints.addAll(points);
        } else {// 之前有缓存，判断时间连贯性
            // Old and new batches are compared only at their ends, so both must already be in time
            // order.
            int lastIndex = points.size() - 1;
            KLinePoint firstPoint = oldPoints.get(0);
            KLinePoint lastPoint = points.get(lastIndex);
            // The whole new batch is older than the cache, so it goes in front.
            if (lastPoint.compareTime(firstPoint) < 0) {
                oldPoints.addAll(0, points);
            } else {// 时间交叉
                // indexOf uses KLinePoint.equals, which matches on date and time only.
                int rightIndex = points.indexOf(firstPoint);
                if (rightIndex >= 0) { // 更早的数据与旧数据交叉
                    // Example: old [t3,t4,t5], new [t1,t2,t3,t4] gives rightIndex 2; t3 and t4
                    // replace old slots 0 and 1, then t1,t2 are prepended, giving [t1..t5].
                    for (int i = rightIndex; i < rows; i++) {
                        if (i - rightIndex < oldPoints.size()) {
                            oldPoints.set(i - rightIndex, points.get(i));
                        } else {
                            oldPoints.add(points.get(i));
                        }
                    }
                    oldPoints.addAll(0, points.subList(0, rightIndex));
                } else {
                    // Example: old [t1,t2,t3], new [t2,t3,t4] gives leftIndex 1; slots 1 and 2 are
                    // replaced and t4 is appended.
                    int leftIndex = oldPoints.indexOf(points.get(0));// 旧数据在左边且与新数据交叉
                    if (leftIndex >= 0) {
                        int left2rightLen = oldPoints.size();
                        for (int i = 0; i < points.size(); i++) {
                            if (i + leftIndex < left2rightLen) {
                                oldPoints.set(i + leftIndex, points.get(i));
                            } else {
                                oldPoints.add(points.get(i));
                            }
                        }
                    } else { // 时间不交叉
                        // No shared bar and the new batch is not wholly older, so it is appended
                        // at the end.
                        oldPoints.addAll(points);
                    }
                }
            }
        }
        // Needed because the empty-cache branch may have created a fresh list.
        cacheByKey.put(key, oldPoints);
    }

    /**
     * The underscores make this an exact match on the middle segment of the key. It only finds
     * entries built with the indicator's current key, so call it before applyParams changes that
     * key.
     */
    public final void removeByIndicator(IndicatorType indicatorType) {
        // 移除KEY带有指标KEY的数据
        ArrayList<String> keys = new ArrayList<>();
        for (String key : cacheByKey.keySet()) {
            if (key.indexOf("_" + indicatorType.key + "_") != -1) {
                keys.add(key);
            }
        }
        // Keys are collected first because removing during keySet iteration would throw
        // ConcurrentModificationException.
        for (String key : keys) {
            cacheByKey.remove(key);
        }
    }
}
