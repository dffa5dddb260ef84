/*
 * Shares a portfolio. sharePortfolio requests a share link, and shareLoader calls this presenter
 * back with the link, an empty result or an error. A link goes to ShareHelper with a fixed title
 * and a message naming portfolioName. Failures become a warning or an error dialog, each limited
 * by networkChecker. mContext, portfolioName, custId, symbol and statusView are never set in this
 * class, so they must be assigned before sharePortfolio runs.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;

import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.share.ShareHelper;
import cn.com.ralvilix.talent.focus.UrlLoader;
import cn.com.ralvilix.util.RefreshThrottle;
import com.net.task.ErrorCode;

/**
 * 组合精选分享
 *
 */
public final class PortfolioSharePresenter implements UrlLoader.UrlCallback, PortfolioShareAction{
    DialogPresenter statusView = null;
    /**
     * Built with this presenter as its callback, so its results arrive in onUrl, onEmpty and
     * onError.
     */
    private UrlLoader shareLoader = new UrlLoader(PortfolioSharePresenter.this);
    Context mContext;
    String portfolioName;
    String custId;
    String symbol;
    private RefreshThrottle networkChecker = new RefreshThrottle();

    @Override
    public void onError(ErrorCode errorCode) {

        if (networkChecker.allowRefresh())
            statusView.showErrorDialog(errorCode);
    }

    @Override
    public void onUrl(String url) {
        String title = "财富助手";
        // portfolioName is concatenated as it is, so a null name appears as "null" in the message.
        String widgetContent ="我在这里发现一个组合【" + portfolioName+"】还不错，推荐关注";
        ShareHelper.share(mContext, title, widgetContent, url);
    }

    @Override
    public void onEmpty(String msg) {
        if (networkChecker.allowRefresh())
            statusView.showWarning(msg);
    }

    @Override
    public void sharePortfolio() {
        String params = "tc_mfuncno=1100&tc_sfuncno=223&qrytype=1&symbol=" + symbol;
        // A null customer id or phone number is sent as an empty value. DeviceInfo.osVersion follows
        // "Android" with no separator.
        String withCust = params + "&custid=" + (custId == null ? "" : custId) + "&os=Android"
                + DeviceInfo.osVersion;
        String withSoft = withCust + "&soft_name=20";
        String phoneNum = PhoneNumHolder.getPhoneNum();
        String query = withSoft + "&phone_num=" + (phoneNum == null ? "" : phoneNum);
        // The request name passes through shareLoader.requestGuard.appendReqSn, and shareLoader
        // receives the reply.
        StockRequests.query(shareLoader.requestGuard.appendReqSn("share_portfolio"), query, shareLoader);
    }
}
