/*
 * Owns the trade password request handler, built with this presenter as its callback. It forwards
 * errors, network failures and the returned value to ModifyTradePasswordView.
 */
package cn.com.ralvilix.trade.password;

import cn.com.ralvilix.trade.fund.ComUrlHandler;

import com.net.task.ErrorCode;

public final class ModifyTradePasswordPresenter implements ComUrlHandler.Callback {
    ModifyTradePasswordView view;
    /**
     * Package-private so the fragment can send through it and report local errors on its callback.
     */
    ComUrlHandler tradePasswordRequest = new ComUrlHandler(this);

    public ModifyTradePasswordPresenter(ModifyTradePasswordView view) {
        this.view = view;
    }

    @Override
    public void onError(String msg) {
        view.showError(msg);
    }

    @Override
    public void onComUrl(String comUrl) {
        view.onSessionUpdated(comUrl);
    }

    @Override
    public void onNetworkError(ErrorCode ecode) {
        view.showException(ecode);
    }

}
