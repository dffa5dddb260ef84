/*
 * Handles replies to push-device registration and removal, telling them apart by request id. A
 * PushDevice reply ends in either onPushIdReceived with a non-empty id or onRegisterFailed. A
 * DeletePushDevice reply calls onUnregistered only on success and otherwise just logs. Replies
 * with any other request id are ignored.
 */
package cn.com.ralvilix.message;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class PushDeviceHandler implements ResponseListener {
    public interface Listener {
        void onPushIdReceived(String id);
        void onRegisterFailed();
        void onUnregistered();
    }
    private final Listener listener;
    /**
     * Cleared here on every PushDevice reply, success or failure; nothing in this class sets it to
     * true.
     */
    public boolean registering;

    public PushDeviceHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String requestId, byte[] content, ErrorCode error) {
        switch (requestId) {
            case "PushDevice":
                registering = false;
                if (error != null) {
                    Log.w(requestId, error.toString());
                    listener.onRegisterFailed();
                } else {
                    RecordTable table;
                    try {
                        table = new RecordTable(content);
                    } catch (Exception e) {
                        Log.w(requestId, "结果解析错误");
                        listener.onRegisterFailed();
                        return;
                    }
                    if (table.isError()) {
                        Log.w(requestId, table.getHeader());
                        listener.onRegisterFailed();
                    } else if (table.rowCount == 0) {
                        Log.w(requestId, "response 0 row");
                        listener.onRegisterFailed();
                    } else {
                        // A missing id, or one whose text is empty, also ends in onRegisterFailed.
                        Object tmp = table.getValue("id");
                        String id = null;
                        if (tmp != null) {
                            id = tmp.toString();
                            if (id.length() > 0) {
                                listener.onPushIdReceived(id);
                                return;
                            }
                        }
                        Log.w(requestId, "no push id");
                        listener.onRegisterFailed();
                    }
                }
                break;
            case "DeletePushDevice":
                // Removal failures reach only the log; the listener is not told.
                if (error != null) {
                    Log.w(requestId, error.toString());
                } else {
                    RecordTable table;
                    try {
                        table = new RecordTable(content);
                    } catch (Exception e) {
                        Log.w(requestId, "结果解析错误");
                        return;
                    }
                    if (table.isError()) {
                        Log.w(requestId, table.getHeader());
                    } else {
                        listener.onUnregistered();
                    }
                }
                break;
        }
    }
}
