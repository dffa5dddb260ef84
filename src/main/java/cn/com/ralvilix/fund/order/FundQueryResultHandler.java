/*
 * Passes every response's bytes and error code to the inherited handleNoticeBytes, without looking
 * at the message tag.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.trade2.NoticeCallback;
import com.net.task.ErrorCode;

public final class FundQueryResultHandler extends NoticeCallback {

    public FundQueryResultHandler(Listener listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String message, byte[] data, ErrorCode errorCode) {
        handleNoticeBytes(data, errorCode);
    }
}
