/*
 * Callback interface delivering one loaded FundBrief to its implementer through onFundDataLoaded.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundBrief;

public interface FundQueryCallback {
    void onFundDataLoaded(FundBrief data);
}
