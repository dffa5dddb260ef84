/*
 * Callbacks the fund password presenter uses to report errors, network failures, the fund list and
 * success.
 */
package cn.com.ralvilix.trade.password;

import java.util.ArrayList;

import cn.com.ralvilix.trade.fund.FundAccount;

import com.net.task.ErrorCode;

public interface ModifyFundPasswordView {
    void showError(String error);
    void showException(ErrorCode errorCode);
    void showFundList(ArrayList<FundAccount> list);
    void onPasswordModified();
}
