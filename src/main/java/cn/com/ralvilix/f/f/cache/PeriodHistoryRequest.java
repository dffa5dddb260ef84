/*
 * Parses a history response into tables grouped by time range and reports the outcome through the
 * constructor's callback. onData reports parse failures, empty results or an error header through
 * onError. Otherwise it rebuilds periodData, filing each table under its own range through
 * bucketFor and also under ALL, then calls onSuccess.
 */
package cn.com.ralvilix.f.f.cache;

import android.util.Log;

import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class PeriodHistoryRequest extends AbstractF10Request {

    /** 时间范围 */
    public enum Period {
        FIRST, HALF_YEAR, THIRD, YEAR, ALL
    }

    public String stockCode;

    public EnumMap<Period, ArrayList<ParcelableTable>> periodData = new EnumMap<>(Period.class);

    public PeriodHistoryRequest(String stockCode, F10Callback callback) {
        super(callback);
        this.stockCode = stockCode;
    }

    @Override
    public void onData(String logTag, byte[] result) {
        // A null result or callback ends the call without reporting anything.
        if (result == null || callback == null) return;
        RecordTable[] tables;
        try {
            tables = RecordTable.parseAll(result);
        } catch (Exception ex) {
            callback.onError("结果解析错误");
            Log.w(logTag, ex.toString());
            return;
        }

        if (tables.length == 0 || tables[0] == null) {
            callback.onError("结果为空");
            Log.w(logTag, "结果为空");
            return;
        }

        if (tables[0].isError()) {
            callback.onError(tables[0].getHeader());
            return;
        }

        periodData = new EnumMap<>(Period.class);

        Map<String, ParcelableTable> contents = new HashMap<>();
        // bucketFor("0") returns the ALL list, so every table created below is collected there
        // too.
        ArrayList<ParcelableTable> buffer = bucketFor("0");

        for (RecordTable close : tables) {
            for (close.first(); !close.isAfterEnd(); close.next()) {
                ArrayList<String> content = DataSet.splitAll(close.getObject(0).toString(), "@");
                // Rows whose first column does not split on "@" into exactly a title and a period,
                // such as "a@b@c", are skipped.
                if (content.size() != 2) {
                    continue;
                }
                String title = content.get(0);
                String period = content.get(1);
                String sub = title.substring(0, 4);
                // Rows are grouped by the title's first four characters plus the period; title
                // "ABCDxyz" with period "2" gives key "ABCD2", and later rows with that key parse
                // into the same table.
                ParcelableTable table = contents.get(sub + period);
                if (table == null) {
                    table = new ParcelableTable(sub, period, content.get(0));
                    contents.put(sub + period, table);
                    ArrayList<ParcelableTable> periodBuffer = bucketFor(content.get(1));
                    if (periodBuffer != null) {
                        periodBuffer.add(table);
                    }
                    if (buffer != null) {
                        buffer.add(table);
                    }
                }
                table.parseRow(close);
            }
        }
        callback.onSuccess();
    }

    /**
     * Maps 0 to ALL and 1 to 4 to FIRST, HALF_YEAR, THIRD and YEAR, creating an empty list on
     * first use; other numbers give null, and non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    private ArrayList<ParcelableTable> bucketFor(String period) {
        Period key = null;
        switch(Integer.parseInt(period)) {
            case 0:
                key = Period.ALL;
                break;
            case 1:
                key = Period.FIRST;
                break;
            case 2:
                key = Period.HALF_YEAR;
                break;
            case 3:
                key = Period.THIRD;
                break;
            case 4:
                key = Period.YEAR;
                break;
        }

        ArrayList<ParcelableTable> buffer = null;
        if (key != null) {
            buffer = periodData.get(key);
            if (buffer == null) {
                buffer = new ArrayList<>();
                periodData.put(key, buffer);
                buffer = periodData.get(key);
            }
        }
        return buffer;
    }

}
