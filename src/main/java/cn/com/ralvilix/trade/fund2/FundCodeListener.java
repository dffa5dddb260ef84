/*
 * Callback interface that hands a selected FundOrderRecord to its implementer.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundOrderRecord;

public interface FundCodeListener {
    void onFundCodeSelected(FundOrderRecord record);
}
