/*
 * Sends the order for the submit form and forwards the three CybzqOrderHandler callbacks to
 * OrderSubmitView. requestOrder checks the session key in the same way as the check presenter: if
 * the check fails, it posts OrderErrorTask 500 ms later instead of sending; otherwise it sends one
 * plain query string through HttpRequest.
 */
package cn.com.ralvilix.trade.cybzq.information;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.CybzqOrderHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ErrorCode;

public final class OrderSubmitPresenter
        implements CybzqOrderHandler.Callback {
    private OrderSubmitView view;

    CybzqOrderHandler queryTask;

    public OrderSubmitPresenter(OrderSubmitView v) {
        queryTask = new CybzqOrderHandler(this);

        view = v;
    }

    @Override
    public void onOrderError(String error) {
        view.showInfoError(error);
    }

    @Override
    public void onOrderMessage(String msg) {
        view.showConfirmError(msg);
    }

    @Override
    public void onOrderNetError(ErrorCode errorCode) {
        view.showRequestError(errorCode);
    }

    public void requestOrder(LoginAccount account, String linkName,
                             String mobileNo, String secuid, String serialNo) {
        String accountKey = account != null ? account.sessionKey : "";

        // A login problem is reported asynchronously instead of sending the request
        String loginInfoRet = LoginInfoChecker.checkLoginInfo(accountKey);
        if (loginInfoRet != null && loginInfoRet.length() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new cn.com.ralvilix.f.l.agreement.OrderErrorTask(queryTask, loginInfoRet), 500);
            return;
        }

        // Each optional field is added only when it is non-empty, so a null or empty value leaves
        // its parameter out.
        String serial = "";
        if (serialNo != null && serialNo.length() > 0) {
            serial = "&serial_no=" + serialNo;
        }
        String requestParam1 = "tc_mfuncno=1400&tc_sfuncno=3019&";

        String linkStr = "";
        if (linkName != null && linkName.length() > 0) {
            linkStr = "&linkman=" + linkName;
        }
        String phoneStr = "";
        if (mobileNo != null && mobileNo.length() > 0) {
            phoneStr = "&mobileno=" + mobileNo;
        }
        String secuidStr = "";
        if (secuid != null && secuid.length() > 0) {
            secuidStr = "&trdacct=" + secuid;
        }
        // For key K, name N, phone P, secuid S and serial 9 the result is
        // "tc_mfuncno=1400&tc_sfuncno=3019&K&linkman=N&mobileno=P&trdacct=S&serial_no=9". The two
        // branches differ only by serial, which is already empty whenever serialNo is empty.
        String requestParam = requestParam1 + accountKey + (serialNo != null && serialNo.length() > 0 ?
                linkStr + phoneStr + secuidStr + serial : linkStr + phoneStr + secuidStr);
        HttpRequest.sendRequestPlain("cybzqorder", requestParam, queryTask);
    }
}
