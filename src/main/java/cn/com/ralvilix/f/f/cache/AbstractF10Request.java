/*
 * Sends an F10 query through StockRequests.queryAsync and receives the reply itself, acting as its
 * own ResponseListener. send builds the query from fixed function numbers plus the caller's
 * params. onResponse drops replies when there is no callback, and sends transport errors to
 * onPacket. Only error-free replies reach the subclass's onData, which shares the protected
 * callback for reporting.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.StockRequests;

import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractF10Request implements ResponseListener {
    protected final F10Callback callback;

    public AbstractF10Request(F10Callback callback) {
        this.callback = callback;
    }

    public interface F10Callback {
        void onSuccess();

        void onError(String rcode);

        void onPacket(ErrorCode error);
    }

    /**
     * Returns an empty string for null or empty params; otherwise each entry becomes "&key=value"
     * in map iteration order, then every space is replaced by an underscore, so {a=x y} gives
     * "&a=x_y".
     */
    private static String toQueryString(Map<String, Object> params) {
        String query = "";
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query += "&" + entry.getKey() + "=" + entry.getValue();
            }
            query = query.replace(" ", "_");
        }
        return query;
    }

    public final void send(String f10Url, Map<String, Object> params) {
        if (f10Url != null) {
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            // Writes into the caller's map, so any existing "key" entry is overwritten with the
            // URL.
            params.put("key", f10Url);
            String query = "tc_mfuncno=1500&tc_sfuncno=1" + toQueryString(params);
            StockRequests.queryAsync(f10Url, query, this);
        }
    }

    @Override
    public final void onResponse(String reqId, byte[] result, ErrorCode error) {
        // With no callback nothing is reported and onData is never reached, so subclasses never
        // parse.
        if (callback == null) return;
        if (error != null) {
            //网络传输错误
            callback.onPacket(error);
            return;
        }
        onData(reqId, result);
    }

    public abstract void onData(String request, byte[] result);
}
