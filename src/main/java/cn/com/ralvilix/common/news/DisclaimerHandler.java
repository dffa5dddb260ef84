/*
 * Turns the raw reply to a disclaimer request into calls on a DisclaimerListener. With no listener
 * set, every reply is dropped. A transport ErrorCode is reported first. Otherwise, for the
 * "disclaimer" tag, the bytes are parsed into a RecordTable and the listener receives either an
 * error message or the title and content.
 */
package cn.com.ralvilix.common.news;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class DisclaimerHandler implements ResponseListener {

    private DisclaimerListener listener;

    public DisclaimerHandler(DisclaimerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String tag, byte result[], ErrorCode ec) {
        if (listener != null) {
            if (ec != null) {
                listener.onException(ec);
            } else if (tag.equals("disclaimer")) {
                RecordTable table;
                try {
                    table = new RecordTable(result);
                } catch (Exception e) {
                    // A failed parse reaches the listener only as a fixed message; the exception
                    // text goes to the log.
                    listener.onError("结果解析错误");
                    Log.w(tag, e.toString());
                    return;
                }

                // An error table carries its message in the header, which is passed on unchanged.
                if (table.isError()) {
                    listener.onError(table.getHeader());
                } else {
                    // Title and content are read straight from the table, without the
                    // first()/next() walk that the list handlers use.
                    String title = table.getString("title");
                    String content = table.getString("content");
                    listener.onResult(title, content);
                }
            }

        }

    }

    public interface DisclaimerListener {
        void onResult(String title, String content);

        void onError(String error);

        void onException(ErrorCode ec);
    }
}
