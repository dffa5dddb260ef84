/*
 * Base for raw byte responses that report to a TradeResultListener; onResponse forwards the bytes
 * to handleBytes only when requestGuard accepts the serial number. The static helpers read one
 * field from a list of record maps, giving either the first record's value or every record's value
 * joined together.
 */
package cn.com.ralvilix.trade2;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;
import java.util.List;

public abstract class RecordCallback implements ResponseListener {

    protected ReqSnCounter requestGuard = new ReqSnCounter();
    protected TradeResultListener listener;

    public RecordCallback(TradeResultListener listener){
        this.listener = listener;
    }

    protected static String getFirstValue(List<EnumMap<FieldKey, Object>> records, FieldKey key) {
        // A null or empty list, or a missing or null field, yields an empty string rather than
        // null.
        if(records == null || records.size() == 0)
            return "";
        Object value = records.get(0).get(key);
        return value == null ? "" : value.toString();
    }

    protected static String joinValues(List<EnumMap<FieldKey, Object>> records, FieldKey key){
        if(records == null || records.size() == 0)
            return "";

        // Each value is followed by a comma, and a null field adds only the comma, so values "a",
        // null and "b" give "a,,b,".
        String result = "";
        for(EnumMap<FieldKey, Object> record : records){
            Object value = record.get(key);
            result = result + (value == null ? "" : value.toString());
            result = result + ",";
        }
        return result;
    }

    @Override
    public final void onResponse(String reqSn, byte[] data, ErrorCode err) {
        if (!requestGuard.checkReqSn(reqSn))
            return;
        handleBytes(data, err);
    }

    public abstract boolean handleRecords(LoginAccount account, List<EnumMap<FieldKey, Object>> recordList);

    public abstract void handleBytes(byte[] data, ErrorCode err);
}
