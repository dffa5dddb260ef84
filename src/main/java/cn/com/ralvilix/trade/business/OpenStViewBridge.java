/*
 * Owns the three agreement handlers used by OpenStFragment, each built with this bridge as its
 * callback, and forwards every callback to the OpenStView given at construction. Handler fields
 * are package-private so the fragment can call them directly. Cancel success maps to showWarning,
 * cancel error to showMessage, a notice to a confirm dialog, and status errors to an alert.
 */
package cn.com.ralvilix.trade.business;

import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.NoticeCallback;
import cn.com.ralvilix.f.l.agreement.OpenStCancelHandler;
import cn.com.ralvilix.f.l.agreement.SecuStatusItem;
import cn.com.ralvilix.f.l.agreement.StRiskTipQuery;
import cn.com.ralvilix.f.l.agreement.StatusQueryHandler;

import java.util.ArrayList;

public final class OpenStViewBridge implements OpenStCancelHandler.Callback, StatusQueryHandler.StatusQueryCallback,
		NoticeCallback.Listener {

	private OpenStView view;
	/**
	 * queryStatus uses statusQueryPresenter, onItemClick uses securityPresenter, and onOk uses
	 * orderPresenter.
	 */
	StatusQueryHandler statusQueryPresenter = new StatusQueryHandler(this);
	StRiskTipQuery securityPresenter = new StRiskTipQuery(this);
	OpenStCancelHandler orderPresenter = new OpenStCancelHandler(this);

	public OpenStViewBridge(OpenStView view) {
		this.view = view;
	}

	@Override
	public void onCancelNetError(com.net.task.ErrorCode ec) {
		this.view.showNetworkError(ec);
	}

	public void onServerError(com.net.task.ErrorCode ec) {
		// This is the only route to showServerError, which in the fragment also offers the retry
		// overlay.
		this.view.showServerError(ec);
	}

	@Override
	public void onResponse(com.net.task.ErrorCode ec) {
		this.view.showRequestError(ec);
	}

	@Override
	public void onStatusList(ArrayList<SecuStatusItem> items, String tip) {
		this.view.showStatusList(items, tip);
	}

	@Override
	public void onStatusQueryError(String err) {
		this.view.showAlert(err);

	}

	@Override
	public void onNotice(Notice notice) {
		this.view.showConfirmDialog(notice.title, notice.content);
	}

	@Override
	public void onRawResponse(com.net.task.ErrorCode ec) {
		this.view.showRequestError(ec);
	}

	@Override
	public void onError(String info) {
		this.view.showInfo(info);
	}

	@Override
	public void onCancelError(String err) {
		this.view.showMessage(err);
	}

	@Override
	public void onCancelSuccess(String info) {
		// In the fragment, confirming the warning reruns the status query.
		this.view.showWarning(info);
	}

}
