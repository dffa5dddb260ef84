/*
 * Requests business information of a given type and feeds the raw reply bytes to the
 * NoticeCallback base class, which reports to its Listener. Replies are passed on only when
 * funcRegistry accepts their serial number, and queryByType tags its request through that same
 * counter.
 */
package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.trade2.NoticeCallback;
import cn.com.ralvilix.trade2.NoticeCallback.Listener;
import com.net.task.ErrorCode;

// 按类型查询业务信息
public final class JzlBusiInfoQuery extends NoticeCallback {

    private ReqSnCounter funcRegistry = new ReqSnCounter();
    public JzlBusiInfoQuery(Listener listener) {
        super(listener);
    }

    @Override
    public final void onResponse(String reqSn, byte[] response, ErrorCode errorCode) {
        // Replies that checkReqSn does not accept are ignored, including any error code they
        // carry.
        if (funcRegistry.checkReqSn(reqSn)) {
            handleNoticeBytes(response, errorCode);
        }
    }

    /**
     * Always returns true, and type is appended to the query as given.
     */
    public final boolean queryByType(String type) {
        String query = "tc_mfuncno=1400&tc_sfuncno=1715&qrytype=" + type;
        HttpRequest.sendRequestCompat(funcRegistry.appendReqSn("ttljzlbusiinfo"), query, this);
        return true;
    }
}
