/*
 * Stores a code, a type and a response listener at construction, and each call to run sends them
 * to StockRequests.queryAsync; because the fields are final, every run repeats the same query.
 */
package cn.com.ralvilix.quote;

import com.net.task.ResponseListener;

public class FetchTask implements Runnable {
    private final String code;
    private final String type;
    private final ResponseListener listener;

    public FetchTask(String code, String type, ResponseListener listener) {
        this.code = code;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        StockRequests.queryAsync(code, type, listener);
    }
}
