/*
 * Relays the three outcomes of a fund transaction query to a FundCallback: each FundTransCallback
 * method passes its argument unchanged to the matching method of the target given at construction.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundTransQueryListener;

import com.net.task.ErrorCode;

public class FundDataPresenter implements FundTransQueryListener.FundTransCallback {

    LoginType request;
    FundTransQueryListener dataModel = new FundTransQueryListener();
    FundCallback target;

    public FundDataPresenter(FundCallback target, LoginType request) {
        // Routes the query's results to this presenter; target must not be null, since every
        // override dereferences it.
        dataModel.setCallback(this);
        this.request = request;
        this.target = target;
    }


    @Override
    public void onRawResult(ErrorCode errorCode) {
        target.onDataFailure(errorCode);
    }

    @Override
    public void onInfoLoaded(FundDetailInfo fundInfo) {
        target.onDataLoaded(fundInfo);
    }

    @Override
    public void onFailure(String errMsg) {
        target.onDataError(errMsg);
    }

}
