/*
 * Fetches notices for one stock code with sub-function 1551 of function 1400 and turns the reply
 * into NotifyItem objects for a NotifyListener. queryNotify tags the request with its own
 * ReqSnCounter and passes this object as the response listener, so onResponse receives the raw
 * bytes, parses them into a RecordTable and walks every row. Each row's title becomes the item
 * name, and its content is split into name and value fields.
 */
package cn.com.ralvilix.f.l.hkstock;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.f.cache.DataSet;
import cn.com.ralvilix.f.l.request.QueryCallback;
import cn.com.ralvilix.f.l.request.QueryField;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class NotifyQuery implements ResponseListener {

    /**
     * May be null; onResponse then drops every reply without parsing.
     */
    protected NotifyListener listener;
    protected ReqSnCounter client = new ReqSnCounter();

    public NotifyQuery(NotifyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqType, byte[] data, ErrorCode error) {
        if (listener == null) return;
        // A transport error goes to onResult as the ErrorCode, and parsing is skipped.
        if (error != null) {
            listener.onResult(error);
            return;
        }
        RecordTable result;
        // Any exception while building the table from the bytes is reported to onError as a fixed
        // parse-error message and is not rethrown.
        try {
            result = new RecordTable(data);
        } catch (Exception e) {
            listener.onError("结果解析错误");
            return;
        }
        if (result.isError()) {
            listener.onError(result.getHeader());
        } else {
            List<NotifyItem> items = new ArrayList<>();
            result.first();
            while (!result.isAfterEnd()) {
                NotifyItem item = new NotifyItem();
                item.name = result.getString("title");
                // content is a '|'-separated list of name=value pairs
                ArrayList<String> fieldsText = DataSet.splitAll(result.getString("content"), "|");
                for (int i = 0; i < fieldsText.size(); i++) {
                    // Empty segments are skipped so they add no blank field.
                    if (fieldsText.get(i).length() == 0) continue;
                    ArrayList<String> fieldPair = DataSet.splitAll(fieldsText.get(i), "=");
                    if (fieldPair.size() == 0) continue;
                    QueryField field = new QueryField();
                    // Only the first two pieces are used: the first as the name and the second,
                    // when present, as the value.
                    if (fieldPair.size() > 0) field.fieldName = fieldPair.get(0);
                    if (fieldPair.size() > 1) field.fieldValue = fieldPair.get(1);
                    item.fields.add(field);
                }
                items.add(item);
                result.next();
            }
            listener.onNotifyItems(items);
        }
    }

    public final boolean queryNotify(String stockCode, LoginAccount account) {
        StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=1551");
        params.append("&").append(account.sessionKey);
        params.append("&zqdm=").append(stockCode);
        HttpRequest.sendRequestPlain(client.appendReqSn("notify_query"), params.toString(), this);
        return true;
    }

    public interface NotifyListener extends QueryCallback {
        void onNotifyItems(List<NotifyItem> items);
    }

    public final class NotifyItem {
        public String name;
        public List<QueryField> fields = new ArrayList<>();
    }
}
