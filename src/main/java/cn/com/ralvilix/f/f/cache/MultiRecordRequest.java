/*
 * Turns a reply holding several tables into one DataSet per table, stored in records. parseRecords
 * reports failures through onError and returns null. onData calls onSuccess only when it received
 * a list.
 */
package cn.com.ralvilix.f.f.cache;

import com.net.number.RecordTable;

import java.util.ArrayList;

public final class MultiRecordRequest extends AbstractF10Request {
    public String stockCode;
    public ArrayList<DataSet> records;

    public MultiRecordRequest(String stockCode, F10Callback callback) {
        super(callback);
        this.stockCode = stockCode;
    }

    /**
     * Returns null without any report when result or callback is null. Only the first table's
     * error flag is checked; later tables are parsed as they come.
     */
    private ArrayList<DataSet> parseRecords(byte[] result) {
        if (result == null || callback == null) {
            return null;
        }
        RecordTable[] tables = null;
        try {
            tables = RecordTable.parseAll(result);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            return null;
        }
        if (tables.length == 0 || tables[0] == null) {
            callback.onError("结果为空");
            return null;
        }
        if (tables[0].isError()) {
            callback.onError(tables[0].getHeader());
            return null;
        }
        ArrayList<DataSet> records = new ArrayList<DataSet>();
        for (RecordTable table : tables) {
            DataSet record = new DataSet();
            record.parse(table);
            records.add(record);
        }
        return records;
    }

    @Override
    public final void onData(String request, byte[] result) {
        // records is overwritten even when parsing fails, becoming null.
        records = parseRecords(result);
        if (records != null) {
            callback.onSuccess();
        }
    }
}
