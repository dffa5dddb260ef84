/*
 * Turns the first table of a ranking reply into a list of ZhWatchItem and passes it to
 * ZhWatchCallback.onWatchList. Both listener methods first drop replies whose qid validator
 * rejects. A transport failure goes to onRequestFailed. A reply with no tables, or whose first
 * table is an error, goes to onErrorMessage.
 */
package cn.com.ralvilix.talent.focus;

import java.util.ArrayList;

import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ZhWatchParser implements ResultListener {
    public ReqSnCounter validator = new ReqSnCounter();
    private ZhWatchCallback callback;

    public ZhWatchParser(ZhWatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(String qid, ErrorCode errorCode) {
        if (!validator.checkReqSn(qid))
            return;
        if (callback != null)
            callback.onRequestFailed(errorCode);
    }

    @Override
    public void onResponse(String qid, RecordTable[] recordTables) {
        if (!validator.checkReqSn(qid))
            return;
        // With no callback the reply is dropped before the tables are inspected.
        if (callback == null)
            return;
        if (recordTables.length == 0) {
            callback.onErrorMessage("结果解析错误");
            return;
        }
        // Only the first table is read; any others are ignored.
        RecordTable recordTable = recordTables[0];
        if (recordTable.isError())
            callback.onErrorMessage(recordTable.getHeader());
        else {
            // An error-free table with no rows still calls onWatchList, with an empty list.
            ArrayList<ZhWatchItem> watchList = new ArrayList<>();
            recordTable.first();
            while (!recordTable.isAfterEnd()) {
                ZhWatchItem item = new ZhWatchItem();
                item.zid = recordTable.getString("zid");
                item.zoneName = recordTable.getString("zname");
                item.uid = recordTable.getString("uid");
                item.ucName = recordTable.getString("ucname");
                item.photo = recordTable.getString("photo");
                item.code = recordTable.getString("code");
                item.name = recordTable.getString("name");
                item.focusNum = recordTable.getString("focusnum");
                item.zoneDate = recordTable.getString("zdate");
                item.act = recordTable.getString("act");
                // Every item gets its own row's poststr.
                item.postStr = recordTable.getString("poststr");
                item.value1 = new KeyValue();
                item.value2 = new KeyValue();
                // Each KeyValue pairs the column's display label from getFieldTextByName with its
                // string value.
                item.value1.desc = recordTable.getFieldTextByName("value1");
                item.value1.value = recordTable.getString("value1");
                item.value2.desc = recordTable.getFieldTextByName("value2");
                item.value2.value = recordTable.getString("value2");
                watchList.add(item);

                recordTable.next();
            }
            callback.onWatchList(watchList);
        }
    }

    public interface ZhWatchCallback {
        void onWatchList(ArrayList<ZhWatchItem> watchList);

        void onRequestFailed(ErrorCode errorCode);

        void onErrorMessage(String message);
    }
}
