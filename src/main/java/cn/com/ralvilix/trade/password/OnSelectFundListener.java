/*
 * Implemented by the host activity to receive the fund list and current selection.
 */
package cn.com.ralvilix.trade.password;

import java.util.ArrayList;

import cn.com.ralvilix.trade.fund.FundAccount;

public interface OnSelectFundListener {
    void onFundSelected(ArrayList<FundAccount> list, String selectedFundId);
}
