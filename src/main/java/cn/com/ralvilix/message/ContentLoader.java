/*
 * Fetches the body of one MessageRecord from the server when the record needs it, then stores the
 * body and reports the outcome to an optional Listener. start either sends a request or calls
 * onDone at once. onResponse tells network errors, parse errors and success apart. On success it
 * writes the body into the copy held by SystemMessageStore and into the message table. The message
 * id is taken back from the request id, not from the field, so the request id prefix and the
 * substring offset must stay in step.
 */
package cn.com.ralvilix.message;

import android.content.ContentValues;
import android.util.Log;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.MessageDao;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/**
 * 加载消息内容
 */
public final class ContentLoader implements ResponseListener {
    public interface Listener {
        void onDone();
        void onNetworkError();
        void onParseError();
    }

    private final MessageRecord message;
    private final Listener listener;

    public ContentLoader(MessageRecord message, Listener listener) {
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onResponse(String requestId, byte[] content, ErrorCode error) {
        // When no listener was given, the response is dropped before anything is parsed or stored.
        if (listener == null) return;
        if (error != null) {
            Log.w(requestId, error.toString());
            listener.onNetworkError();
        } else {
            RecordTable table;

            try {
                table = new RecordTable(content);
            } catch (Exception ex) {
                listener.onParseError();
                return;
            }

            if (table.isError()) {
                Log.w(requestId, table.getHeader());
                listener.onParseError();
            } else {
                // "MessageContent_" is 15 characters long, so a request id of "MessageContent_42"
                // gives the id "42".
                String messageId = requestId.substring(15); // MessageContent_
                if (table.rowCount != 0) {
                    // The record held by SystemMessageStore is updated, so the cached list sees
                    // the new content. If the store has no such record, nothing is stored. A table
                    // with no rows also skips storage but still ends in onDone.
                    MessageRecord message2 = SystemMessageStore.getInstance().findById(messageId);
                    if (message2 != null) {
                        message2.content = table.getString("content");
                        message2.needsContent = false;
                        MessageDao database = LocalStorage.getMessageDao();
                        if (database != null) {
                            ContentValues cv = MessageDao.toContentValues(message2);
                            database.database.update("message", cv, "id=?", new String[]{message2.id});
                        }
                    }
                }
                finish();
            }
        }
    }

    public void start() {
        if (message.needsContent) {
            // The "MessageContent_" prefix of the request id must match the one stripped in
            // onResponse.
            NetSender.sendRequest("MessageContent_" + message.id, "tc_mfuncno=1500&tc_sfuncno=6&soft_name=20&pt=" + message.board
                    + "&pd=" + message.id, this);
        } else {
            finish();
        }
    }

    private void finish() {
        if (listener != null) listener.onDone();
    }
}
