/*
 * NoticeCallback subclass that ignores the request id and passes every reply's bytes and error
 * code to the inherited handleNoticeBytes.
 */
package cn.com.ralvilix.fund.query.sign;

import com.net.task.ErrorCode;

import cn.com.ralvilix.trade2.NoticeCallback;

public final class ProtocolQueryHandler extends NoticeCallback {
    public ProtocolQueryHandler(Listener listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String reqId, byte[] result, ErrorCode errorCode) {
        handleNoticeBytes(result,errorCode);
    }
}
