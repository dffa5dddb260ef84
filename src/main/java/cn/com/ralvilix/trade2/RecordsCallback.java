/*
 * Parses a guarded byte reply into a list of field maps for a RecordListener, which also serves as
 * BinaryCallback's QueryCallback config. Transport errors go to onResult, and bytes that fail to
 * parse or an error table go to onError. A good table is converted by ResultParser.toMapList and
 * passed to onRecords.
 */
package cn.com.ralvilix.trade2;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryCallback;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public abstract class RecordsCallback extends BinaryCallback {
    protected RecordListener listener;

    public RecordsCallback(RecordListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    protected final void onBytes(byte[] data, ErrorCode err) {
        // Without a listener, the reply is dropped before parsing.
        if (listener == null)
            return;
        if(err != null){
            listener.onResult(err);
            return;
        }

        RecordTable recordTable;
        try {
            recordTable = new RecordTable(data);
        } catch (Exception e) {
            listener.onError("结果解析错误");
            return;
        }
        if (recordTable.isError()) {
            listener.onError(recordTable.getHeader());
            return;
        }

        listener.onRecords(ResultParser.toMapList(recordTable));
    }

    public interface RecordListener extends QueryCallback {
        void onRecords(List<EnumMap<FieldKey, Object>> recordsList);
    }
}
