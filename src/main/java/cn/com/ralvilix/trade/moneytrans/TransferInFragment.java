/*
 * Runs the securities-to-bank transfer screen. For common logins, choosing a bank in
 * updateBankInputs sends a "fundavailable" request built from that bank's fund id and currency.
 * transferPresenter handles the reply and calls back onMaxDrawSuccess, which fills availMoneyView,
 * or onMaxDrawFailure, which shows a short toast. Other login types hide the available-funds area.
 * A credit login instead shows a transfer tip taken from TipManager.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.fund.trade.transfer.FundAvailableHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.trade.R;
import com.net.task.ErrorCode;

/**
 * 证券转银行
 */
public final class TransferInFragment extends BankTransferFragment implements FundAvailableHandler.FundAvailableListener {
    /**
     * Sends the available-funds query. It is created in initHandlersAndKeyboard, and its listener
     * is this fragment.
     */
    private FundAvailableHandler transferPresenter;

    /**
     * Shown only for a credit login when both the view and the tip exist.
     */
    private TextView rzrqTipView;
    private ViewGroup availableMoneyLayout;

    @Override
    protected void initViews() {
        super.initViews();
        availableMoneyLayout = rootView.findViewById(R.id.availabeMoneyLL);
        // This matches updateBankInputs, which queries available funds only for common logins.
        if (loginType != LoginType.LOGIN_TYPE_COMMON) {
            // 非普通账号登录时，隐藏可用资金
            availableMoneyLayout.setVisibility(View.GONE);
        }
        rzrqTipView = rootView.findViewById(R.id.rzrqTransTipTv);
        okButton.setText(getString(R.string.toBank));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.moneytrans_zy_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For a credit login, the tip stays at its layout default unless both the view and the tip
        // content exist.
        if (loginType == LoginType.LOGIN_TYPE_CREDIT) {
            TipInfo tipInfo = TipManager.getTip(TipKey.RZRQ_ZQZYH);
            // 设置 转账提示
            if (rzrqTipView != null && tipInfo != null) {
                rzrqTipView.setText(tipInfo.content);
                rzrqTipView.setVisibility(View.VISIBLE);
            }
        } else {
            rzrqTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateBankInputs(int selected) {
        super.updateBankInputs(selected);
        // Indexes outside the bank list, such as -1 when nothing is selected, send nothing.
        if (selected >= 0 && selected < accounts.size()) {
            BankInfo bankInfo = accounts.get(selected);
            if (bankInfo != null) {
                LoginAccount account = AccountSession.getAccount(loginType);
                // 仅普通账号登录时查询可用资金
                if (account != null && loginType == LoginType.LOGIN_TYPE_COMMON) {
                    String fundId = bankInfo.accountNo;
                    String moneyType = String.valueOf(bankInfo.currency.code);
                    if (account == null) {
                        transferPresenter.listener.onMaxDrawFailure("没有登录信息");
                    } else {
                        // A non-empty message from LoginInfoChecker stops the request and is
                        // reported through the presenter's listener, the same path as a failed
                        // query.
                        String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                        if (loginError != null && loginError.length() > 0) {
                            transferPresenter.listener.onMaxDrawFailure(loginError);
                        } else {
                            // For a common login the query is
                            // "tc_mfuncno=1400&tc_sfuncno=290&<fundid param>&moneytype=<code>". A
                            // credit type adds no function prefix, so the query starts with "&".
                            // Any other type reports missing login info and sends nothing.
                            StringBuilder query = new StringBuilder();
                            switch (account.loginType) {
                                case LOGIN_TYPE_COMMON:
                                    query.append("tc_mfuncno=1400&tc_sfuncno=290");
                                    break;
                                case LOGIN_TYPE_CREDIT:
                                    break;
                                default:
                                    transferPresenter.listener.onMaxDrawFailure("没有登录信息");
                                    return;
                            }
                            // The fund id is passed through QueryStrings.setParam with the session
                            // key instead of being appended as is.
                            String fundIdParam = QueryStrings.setParam(account.sessionKey, "fundid", fundId);
                            query.append("&").append(fundIdParam);
                            query.append("&moneytype=").append(moneyType);
                            // The response goes to transferPresenter, which reports to this
                            // fragment's callbacks.
                            HttpRequest.send("fundavailable", query.toString(), transferPresenter);
                        }
                    }
                }
            }
        }
    }

    public void onRawError(ErrorCode error) {
        dialogHelper.showError(getActivity(), error);
    }

    @Override
    public void onMaxDrawSuccess(String availableMoney) {
        if (availMoneyView != null) {
            // Appends the yuan unit to the amount text received.
            availMoneyView.setText(availableMoney + "元");
        }
    }

    @Override
    public void onMaxDrawFailure(String errorMsg) {
        dialogHelper.showShortToast(getActivity(), errorMsg);
    }

    @Override
    protected void initHandlersAndKeyboard() {
        super.initHandlersAndKeyboard();
        transferPresenter = new FundAvailableHandler(this);
    }

}
