/*
 * Adapts the legacy query callback to ContractView. The DefaultContractHandler built here receives
 * the network result, and each callback forwards it unchanged to the matching view method. The
 * fragment reads session and callback directly when it sends its request.
 */
package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.contract.DefaultContractHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;

import java.util.EnumMap;
import java.util.List;

public final class ContractQueryPresenter implements LegacyQueryCallback {

    private ContractView view;
    LoginType session;

    DefaultContractHandler callback;

    public ContractQueryPresenter(ContractView view, LoginType session) {
        this.view = view;
        this.session = session;
        // The handler holds this presenter, so it must be the handler passed to the request for
        // any result to reach the view.
        this.callback = new DefaultContractHandler(this);
    }

    @Override
    public void onQueryError(String errorMessage) {
        view.onMessage(errorMessage);
    }

    @Override
    public void onNetError(ErrorCode error) {
        view.onRequestError(error);
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        view.onContractsLoaded(records);
    }

    public interface ContractView {

        void onContractsLoaded(List<EnumMap<FieldKey, Object>> records);

        void onRequestError(ErrorCode error);

        void onMessage(String message);
    }
}
