/*
 * Loads the account's orders into a checkable list and sends the checked ones to be cancelled.
 * Subclasses supply the adapter, the query callback and the cancel callback, which onViewCreated
 * creates. onStart runs executeCancel, which empties the list, checks the session key and passes
 * the account to the query callback; onStop empties the list again. Results arrive through
 * onRecords, onResult and onError, each ignored once the activity is gone or finishing.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.BinaryCallback;
import cn.com.ralvilix.trade2.RecordCallback;
import cn.com.ralvilix.trade2.RecordsCallback;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.util.RefreshThrottle;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public abstract class OrderListFragment extends CancelOrderFragment implements RecordsCallback.RecordListener {
	/**
	 * Limits how often onResult shows its error dialog; the retry view is shown whether or not the
	 * error is.
	 */
	protected RefreshThrottle pendingCancel = new RefreshThrottle();
	protected RecordsCallback orderQuery;
	protected RecordCallback cancelRequester;
	protected List<EnumMap<FieldKey,Object>> orderList;
	protected OrderListAdapter adapter;

    @Override
    public final void onError(String message) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            dialogHelper.hideLoading();
            dialogHelper.showRetry(getActivity(), backContainer, null, confirmListener);
        }
    }

    @Override
    protected final void clear() {
        super.clear();
        dialogHelper.hideRetry();
        dialogHelper.hideEmpty();
        if (orderList != null) {
            orderList.clear();
            orderList = null;
        }
        // orderList is null at this point, so setOrders leaves the adapter with zero items and an
        // empty selection.
        adapter.setOrders(orderList);
    }

	@Override
	public final void onResult(ErrorCode result) {
        if(getActivity() != null && !getActivity().isFinishing()){
            dialogHelper.hideLoading();
            if (pendingCancel.allowRefresh()) {
                dialogHelper.showError(getActivity(), result);
            }
            dialogHelper.showRetry(getActivity(), backContainer, null, confirmListener);
		}
	}

    @Override
    protected final void executeCancel() {
        clear();
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        final BinaryCallback handler = orderQuery;

        boolean result = false;
        // A non-empty message from checkLoginInfo goes to the handler's config error callback, if
        // one is set, and validate is not called.
        final String sessionKey = loginAccount == null ? "" : loginAccount.sessionKey;
        final String resolveFail = LoginInfoChecker.checkLoginInfo(sessionKey);
        if (resolveFail != null && resolveFail.length() > 0) {
            if (handler.config != null) {
                handler.config.onError(resolveFail);
            }
        } else {
            result = handler.validate(loginAccount);
        }

        // Login info and the loading view are applied only when validate accepted the account;
        // CancelOrderAdapter needs that login info for its buy/sell column.
        if (result) {
            adapter.setLoginInfo(loginAccount);
            dialogHelper.showLoading(getActivity(), backContainer);
        }
    }

    @Override
	public final void onRecords(List<EnumMap<FieldKey,Object>> list) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            dialogHelper.hideLoading();
            adapter.setOrders(list);
            // Expects a non-null list; an empty list shows the empty view in place of rows.
            if (list.size() == 0) {
                dialogHelper.showEmpty(getContext(), backContainer, null);
            } else {
                dialogHelper.hideEmpty();
            }
        }
	}

    @Override
    public final void onStart() {
        super.onStart();
        // Queries only when an account exists for this login type and the login flag is clear.
        if (AccountSession.getAccount(loginType) != null && !AccountSession.isLoginFlag()) {
            executeCancel();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        clear();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        orderQuery = createQueryHelper();
        cancelRequester = createCancelHelper();
    }

    @Override
    protected final CheckableAdapter getCancelModel() {
        // If this runs before onViewCreated, an adapter is created here. onViewCreated later
        // replaces it with a new one, dropping any selection held by the first.
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    @Override
    protected final void onCancelRequested() {
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        final RecordCallback handler = cancelRequester;
        final List<EnumMap<FieldKey, Object>> selectedOrders = new ArrayList<>();
        // getSelectedPositions is sorted, so orders are collected in list order: checked rows
        // {2,0} give item 0 and then item 2.
        for (int pos : adapter.getSelectedPositions()) {
            selectedOrders.add(adapter.getItem(pos));
        }
        // The progress view appears only when handleRecords returns true.
        if (handler.handleRecords(loginAccount, selectedOrders)) {
            dialogHelper.showProgressInActivity(getActivity(), null);
        }
    }

    protected abstract OrderListAdapter createAdapter();
    protected abstract RecordsCallback createQueryHelper();
    protected abstract RecordCallback createCancelHelper();
}
