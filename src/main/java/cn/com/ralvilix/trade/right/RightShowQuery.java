/*
 * Fetches the tip and prompt messages to show for a permission and turns them into TipMessage
 * objects. A reply may hold several tables. The first has one row per tip; later tables hold
 * question sets that answer-type tips point to by a 1-based number in their web address field.
 * Requests go through ServiceRouter with a serial from urlHelper, and only replies whose serial
 * passes checkReqSn reach the listener.
 */
package cn.com.ralvilix.trade.right;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.f.l.rating.TestSurvey;
import cn.com.ralvilix.network.ServiceRouter;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class RightShowQuery implements ResponseListener {
    public interface RightShowCallback {
        void onResult(ErrorCode errno);
        void onError(String errorMsg);
        void onTipList(ArrayList<TipMessage> tipMessageList);
    }

    protected ReqSnCounter urlHelper;
    protected RightShowCallback listener;

    public RightShowQuery(RightShowCallback listener) {
        this.listener = listener;
        this.urlHelper = new ReqSnCounter();
    }

    @Override
    public final void onResponse(String reqSn, byte[] response, ErrorCode errno) {
        if (this.urlHelper.checkReqSn(reqSn)) {
            if (errno != null) {
                this.listener.onResult(errno);
            } else {
                RecordTable[] rtb;

                try {
                    // parseAll splits the body into all of its tables. An exception here is
                    // reported as the parse-error message.
                    rtb = RecordTable.parseAll(response);
                } catch (Exception e) {
                    this.listener.onError("结果解析错误");
                    return;
                }
                // An empty result or a null first table is also treated as a parse failure.
                if (rtb.length == 0 || rtb[0] == null) {
                    this.listener.onError("结果解析错误");
                    return;
                }
                RecordTable srtb = rtb[0];
                if (srtb.isError()) {
                    this.listener.onError(srtb.getHeader());
                } else {
                    final ArrayList<TipMessage> tipMessageList = new ArrayList<>();
                    srtb.first();
                    while(!srtb.isAfterEnd()) {
                        TipMessage item = new TipMessage();
                        item.title = srtb.getString("title");
                        item.type = srtb.getString("type");
                        item.content = srtb.getString("content");
                        item.webAddr = srtb.getString("webaddr");
                        String lockTime = srtb.getString("locktime");
                        // A missing or non-numeric locktime falls back to 0 instead of failing the
                        // row.
                        int locktime = 0;
                        if (lockTime != null) {
                            try {
                                locktime = Integer.parseInt(lockTime);
                            } catch (Exception e) {
                                // just skip the error here.
                            }
                        }
                        item.lockTime = locktime;
                        item.showTips = srtb.getString("showtips");
                        item.tips = srtb.getString("tips");
                        item.answer = srtb.getString("ans");
                        item.request = srtb.getString("req");
                        // Only "answer" tips with no req value load questions. Other types,
                        // including the other kinds that isAnswerType accepts, keep subItems null.
                        if (item.type != null && item.type.equals("answer") && (item.request == null || item.request.length() == 0)) {
                            int index = -1;
                            try {
                                // Example: webAddr "2" gives index 2, which selects rtb[1], the
                                // second table. "0", a number above the table count, or
                                // non-numeric text leaves subItems null.
                                index = Integer.parseInt(item.webAddr);
                            } catch (Exception e) {
                                // just skip.
                            }
                            // parse given quiz set, put question the same
                            // order as web addr field ( answer set number. )
                            if (index >= 1 && index <= rtb.length) {
                                item.subItems = TestSurvey.buildQuestions(rtb[index - 1]);
                            }
                        }
                        tipMessageList.add(item);
                        srtb.next();
                    }

                    this.listener.onTipList(tipMessageList);
                }
            }
        }
    }

    /**
     * On success, the session key is appended after '&' to params and the request is routed with
     * the rightshowfunc tag. The result arrives later through onResponse.
     */
    public final boolean queryRightShow(LoginAccount loginAccount, String params) {
        String loginError = LoginInfoChecker.checkLoginInfo(loginAccount != null ? loginAccount.sessionKey : "");
        if (loginError != null && loginError.length() > 0) {
            if (this.listener != null) {
                this.listener.onError(loginError);
            }
            return false;
        }
        params += "&" + loginAccount.sessionKey;
        ServiceRouter.routeCallback(this.urlHelper.appendReqSn("rightshowfunc"), params, this);
        return true;
    }
}
