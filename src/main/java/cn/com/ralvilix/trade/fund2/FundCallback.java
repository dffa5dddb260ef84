/*
 * Callback contract that receives either a loaded fund detail, an error code, or an error message.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundDetailInfo;

import com.net.task.ErrorCode;

public interface FundCallback {
    void onDataFailure(ErrorCode code);

    void onDataLoaded(FundDetailInfo fundInfo);

    void onDataError(String errMsg);
}
