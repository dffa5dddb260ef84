/*
 * Subscribes to one named push channel and turns each pushed reply into a MessageRecord for a
 * PushCallback. subscribe sends the request through PushChannel with this object as the listener
 * and keeps the returned Task, which cancel later hands back to PushChannel. If subscribe was
 * never called, cancel does nothing. Replies arrive in onResponse, which reads only the first
 * table's "data" string, splits it into key=value pairs and forwards the record only when it
 * carries a non-empty id.
 */
package cn.com.ralvilix.message;

import android.util.Log;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.Task;

/**
 * Receives pushed records for one push name and turns the first table into a MessageRecord. The
 * callback may be null, in which case errors are only logged and messages are dropped.
 */
public final class QuerySession implements ResultListener {
    private final String pushName;
    private final PushCallback callback;
    /**
     * Set only by subscribe, and only when pushName is not null; while it stays null, cancel has
     * no effect.
     */
    private Task pushHandle;

    public QuerySession(PushCallback callback, String pushName) {
        this.callback = callback;
        this.pushName = pushName;
    }

    @Override
    public final void onError(String tag, ErrorCode error) {
        Log.w(tag, error.toString());
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public final void onResponse(String tag, RecordTable[] tables) {
        // An empty reply is dropped silently and never reaches the callback.
        if (tables.length == 0) {
            return;
        }
        RecordTable table = tables[0];
        if (table.isError()) {
            Log.w(tag, table.getHeader());
            // the server refused the request: the callback hears it as a flagged reply
            if (callback != null) {
                callback.onError(ErrorCode.FLAG_ERROR);
            }
            return;
        }
        String data = table.getString("data");

        // the payload is a list of key=value pairs separated by '|'
        MessageRecord message = new MessageRecord();
        // '|' is a regex metacharacter, so it is escaped. A key that appears twice keeps its later
        // value.
        for (String item : data.split("\\|")) {
            // The split is at the first '=', so a value may itself contain '='. For example,
            // "url=a?b=c" gives key "url" and value "a?b=c". Items without '=' are skipped, and
            // unknown keys fall to default and are ignored.
            int index = item.indexOf("=");
            if (index == -1) {
                continue;
            }
            String key = item.substring(0, index);
            String value = item.substring(index + 1);
            switch (key) {
                case "pd":
                    message.id = value;
                    break;
                case "title":
                    message.title = value;
                    break;
                case "pt":
                    message.board = value;
                    break;
                case "gglx":
                    message.type = value;
                    break;
                case "date":
                    message.date = value;
                    break;
                case "mt":
                    message.contentType = value;
                    break;
                case "url":
                    message.url = value;
                    break;
                case "nrsl":
                    message.content = value;
                    break;
                case "is_all":
                    // Only the exact value "0" sets needsContent to true, and any other value sets
                    // it to false. A missing key leaves the field as MessageRecord initialises it.
                    message.needsContent = "0".equals(value);
                    break;
                case "tclx":
                    message.popType = value;
                    break;
                case "start_date":
                    message.startDate = value;
                    break;
                case "end_date":
                    message.endDate = value;
                    break;
                case "start_time":
                    message.startTime = value;
                    break;
                case "end_time":
                    message.endTime = value;
                default:
            }
        }
        // A record without a non-empty "pd" value is dropped, and the callback is not notified.
        if (message.id != null && message.id.length() > 0) {
            if (callback != null) {
                callback.onMessage(message);
            }
        }
    }

    public final void cancel() {
        if (pushHandle != null) {
            PushChannel.cancel(pushHandle);
        }
    }

    public final void subscribe() {
        if (pushName != null) {
            // The returned handle is the only thing cancel needs in order to stop this
            // subscription.
            pushHandle = PushChannel.send("Push", String.format("tc_mfuncno=%s&tc_sfuncno=%s&appid=%s&name=%s", "199", "1", "202", pushName), this);
        }
    }

}
