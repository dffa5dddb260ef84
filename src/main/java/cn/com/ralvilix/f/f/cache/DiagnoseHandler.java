/*
 * Turns the reply to the "stockdiagnose" request into DiagnoseListener calls. Transport errors,
 * unparsable bodies and error records go to onError, and a non-empty "url" field goes to onUrl.
 * Replies with any other tag, or arriving when there is no listener, are ignored.
 */
package cn.com.ralvilix.f.f.cache;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class DiagnoseHandler implements ResponseListener {

    private DiagnoseListener listener;

    public DiagnoseHandler(DiagnoseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String requestTag, byte[] data,
                                 ErrorCode error) {
        switch (requestTag) {
            case "stockdiagnose": {
                if (listener != null) {
                    if (error != null) {
                        listener.onError(error.toString());
                        return;
                    }
                    RecordTable result;
                    try {
                        // Any exception thrown while decoding the bytes is reported as a fixed
                        // parse-error message instead of propagating to the network layer.
                        result = new RecordTable(data);
                    } catch (Exception e) {
                        listener.onError("结果解析错误");
                        return;
                    }
                    if (result.isError()) {
                        // The record's header text serves as the error message.
                        listener.onError(result.getHeader());
                        return;
                    }
                    String url = result.getString("url");
                    // A successful result with no url calls neither method, so the listener gets
                    // no callback for it.
                    if (url != null && url.length() > 0) {
                        listener.onUrl(url);
                    }
                }
            }
            default:
                break;
        }
    }

    /**
     * 个股诊断请求的回调。
     */
    public interface DiagnoseListener {
        /**
         * 诊断完成，带报告地址。
         *
         * @param url 个股诊断的报告地址。
         */
        void onUrl(String url);

        /**
         * 生成个股报告有错误信息。
         *
         * @param message 错误信息。
         */
        void onError(String message);
    }
}
