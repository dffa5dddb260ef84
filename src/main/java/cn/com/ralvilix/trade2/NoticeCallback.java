/*
 * Turns a raw notice reply into a Notice and hands it to the Listener; subclasses call
 * handleNoticeBytes with the bytes and error they receive. Transport errors go to onResponse, and
 * bytes that fail to parse or an error table go to onError. Otherwise onNotice receives the
 * result.
 */
package cn.com.ralvilix.trade2;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public abstract class NoticeCallback implements ResponseListener {

    public interface Listener {
        void onNotice(Notice notice);

        void onError(String err);

        void onResponse(ErrorCode err);
    }

    public final Listener listener;

    public NoticeCallback(Listener listener) {
        this.listener = listener;
    }

    protected final void handleNoticeBytes(byte[] data, ErrorCode err) {
        // With no listener, the reply is dropped before any parsing.
        if (listener == null)
            return;
        if(err != null){
            listener.onResponse(err);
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

        Notice notice = new Notice();
        // Only the first row is read; any further rows are ignored.
        recordTable.first();
        notice.type = recordTable.getString("type");
        notice.title = recordTable.getString("title");
        notice.content = recordTable.getString("content");
        notice.webAddr = recordTable.getString("webaddr");

        listener.onNotice(notice);
    }
}
