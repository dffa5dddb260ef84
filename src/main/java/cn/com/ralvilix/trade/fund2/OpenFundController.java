/*
 * Adapts the fund requester's callbacks to an OpenFundCallback screen. It also offers amount
 * parsing checks and a lookup of the stored fund risk tip.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundResponseHandler;

import com.net.task.ErrorCode;

public final class OpenFundController implements FundResponseHandler.FundCallback {
    LoginType loginType;
    FundResponseHandler requester;
    OpenFundCallback listener;

    public OpenFundController(OpenFundCallback listener, FundResponseHandler requester, LoginType loginType) {
        this.requester = requester;
        // The controller becomes the requester's callback here, so the requester must be non-null.
        this.requester.setCallback(this);
        this.loginType = loginType;
        this.listener = listener;
    }

    /**
     * Any parse failure, including null or "abc", gives false. For example, "0.01" and "1e3" give
     * true, and "0" gives false.
     */
    public static boolean isPositiveFloat(String amount) {
        boolean flag = false;
        try {
            float vlu = Float.parseFloat(amount);
            if (vlu > 0) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Whole numbers only: "5" gives true, while "1.5", "0" and null give false.
     */
    public static boolean isPositiveLong(String amount) {
        boolean flag = false;
        try {
            long vlu = Long.parseLong(amount);
            if (vlu > 0) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    @Override
    public final void onOrderRaw(ErrorCode errorCode) {
        // Order errors go to onError, which clears the form only on a missing response.
        this.listener.onError(errorCode);
    }

    @Override
    public final void onQueryRaw(ErrorCode errorCode) {
        // Detail query errors go to onNavError, which resets the net value hint.
        this.listener.onNavError(errorCode);
    }

    @Override
    public final void onDetail(FundDetailInfo fundInfo) {
        this.listener.onFundInfo(fundInfo);
    }

    @Override
    public final void onFailure(String msg) {
        // A failure text is shown as a dialog, and a no-data text as a toast.
        this.listener.showConfirmMessage(msg);
    }

    @Override
    public final void onNoData(String msg) {
        this.listener.showErrorMessage(msg);
    }

    @Override
    public final void onOrderSno(String toastString) {
        this.listener.showToast(toastString);
    }

    /** On resume of an order form: shows the fund risk tip again. */
    public final void refresh() {
        showRiskTip();
    }

    /**
     * 展示风险提示
     */
    public final void showRiskTip() {
        TipInfo recoverRiskTipInfo = TipManager.getTip(TipKey.COMMON_FUNDRISKTIP);
        // With no stored tip, the listener is not called.
        if (recoverRiskTipInfo != null) {
            this.listener.showRiskTip(recoverRiskTipInfo.content);
        }
    }
}
