/*
 * Owns the modify and fund query handlers, both built with this presenter as their callback. It
 * forwards each result to ModifyFundPasswordView, dropping repeated fund ids from fund lists
 * first.
 */
package cn.com.ralvilix.trade.password;

import java.util.ArrayList;
import java.util.HashMap;

import cn.com.ralvilix.trade.fund.FundAccount;
import cn.com.ralvilix.trade.fund.FundQueryHandler;
import cn.com.ralvilix.trade.fund.ModifyPasswordHandler;

import com.net.task.ErrorCode;

public final class ModifyFundPasswordPresenter implements ModifyPasswordHandler.Callback, FundQueryHandler.Callback {
    private ModifyFundPasswordView view;

    /**
     * Package-private so the fragment can send requests through these handlers and report local
     * errors on their callbacks.
     */
    ModifyPasswordHandler modifyPasswordRequest = new ModifyPasswordHandler(this);
    FundQueryHandler queryFundRequest = new FundQueryHandler(this);

    public ModifyFundPasswordPresenter(ModifyFundPasswordView view) {
        this.view = view;
    }

    @Override
    public void onError(String msg) {
        view.showError(msg);
    }

    @Override
    public void onFundList(ArrayList<FundAccount> list) {
        // Keeps the first account for each fundId. If no id repeats, the original list passes
        // through in order; otherwise the view gets the map's values in HashMap order. For
        // example, ids A, B, A give 2 entries against 3, so a new two-item list is sent.
        HashMap<String, FundAccount> byFundId = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            FundAccount account = list.get(i);
            if (byFundId.get(account.fundId) == null) {
                byFundId.put(account.fundId, account);
            }
        }
        if (byFundId.size() == list.size()) {
            view.showFundList(list);
        } else {
            ArrayList<FundAccount> uniqueFunds = new ArrayList<>();
            for (FundAccount fa : byFundId.values()) {
                uniqueFunds.add(fa);
            }
            view.showFundList(uniqueFunds);
        }
    }

    @Override
    public void onNetworkError(ErrorCode errorCode) {
        view.showException(errorCode);
    }

    @Override
    public void onSuccess() {
        view.onPasswordModified();
    }
}
