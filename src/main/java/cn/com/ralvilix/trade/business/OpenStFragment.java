/*
 * Lists the security status items queried for the logged-in account and lets the user act on one
 * of them. queryStatus runs when the fragment becomes visible or resumes while visible.
 * OpenStViewBridge receives the handler callbacks and calls back the OpenStView methods here,
 * which update the list or show dialogs. Clicking an item stores its fields. Status "0" is handed
 * to the host activity, while "1" starts a risk-tip query whose notice becomes a confirm dialog;
 * accepting it sends a cancel request. presenter and account are set in onViewCreated, so earlier
 * queries return at once.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.agreement.SecuStatusItem;
import cn.com.ralvilix.f.l.agreement.StatusQueryHandler;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

/**
 * @brief 证券状态查询界面碎片
 * @details 列出查询到的证券状态，并根据所选条目的状态查询风险提示或提交确认请求。
 */

public final class OpenStFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
		MessageDialogFragment.ConfirmListener, OpenStockAdapter.OpenStockItemListener, OpenStView {

	/**
	 * The host activity must implement this; onAttach casts the context and throws
	 * ClassCastException otherwise.
	 */
	public interface OpenStListener {
		void onViewReady();
		/**
		 * onItemClick fills secuid, custid and fundid from the item's secuId, qryFlag and remark,
		 * and passes "0" as operType.
		 */
		void onStatusChecked(String market, String status, String secuid, String custid, String fundid, String operType);
		void onBackRequested();
	}

	/**
	 * These request codes tell the dialogs apart in onConfirm (1, 2) and onOk (3).
	 */
	private static final int REQCODE_NONE_TIP = 1;
	private static final int REQCODE_RETRY = 2;
	private static final int REQCODE_CONFIRM_CANCEL = 3;

	/**
	 * Created at field initialisation, so it is usable before the view exists; for example,
	 * onPause can hide overlays at any point.
	 */
	private DialogApi dialogHelper = new DialogManager();
	private OpenStListener listener;
	private OpenStViewBridge presenter;
	private LinearLayout rootView;
	private TextView tipText;
	private RecyclerView recyclerView;
	private OpenStockAdapter adapter;
	private LoginAccount account;

	/**
	 * These hold the last clicked item. onOk sends them with the cancel request, and they stay
	 * empty until an item is clicked.
	 */
	private String contractId = "";
	private String dealNo = "";
	private String serialNo = "";
	private String dealType = "";

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			// Any failure of the cast is rethrown as ClassCastException with the context's
			// description.
			this.listener = (OpenStListener) context;
		} catch (final Exception e) {
			throw new ClassCastException(context.toString() + "must implements OpenSTListener");
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The layout root must be a LinearLayout, because of the cast.
		this.rootView = (LinearLayout) inflater.inflate(R.layout.openst_fragment, container, false);
		this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.rcvView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
		this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.adapter = new OpenStockAdapter(this);
		this.recyclerView.setAdapter(this.adapter);
		this.tipText = (TextView) this.rootView.findViewById(R.id.tipText);
		// The tip stays hidden until showStatusList receives a non-empty list.
		this.tipText.setVisibility(View.GONE);
		return this.rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (this.listener != null) {
			this.listener.onViewReady();
		}

		// The account is read once here. queryStatus uses this stored copy and never looks it up
		// again.
		this.presenter = new OpenStViewBridge(this);
		this.account = AccountSession.getAccount(loginType);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Loading and retry overlays are removed on every pause; queryStatus shows the loading
		// overlay again on the next query.
		this.dialogHelper.hideLoading();
		this.dialogHelper.hideRetry();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Together with onResume, a visible fragment queries on both the visibility change and
		// each resume.
		if (isVisibleToUser) {
			queryStatus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getUserVisibleHint()) {
			queryStatus();
		}
	}

	private void queryStatus() {
		if (null == this.account)
			return;

		// While AccountSession.isLoginFlag() is true, no query is sent and no loading overlay
		// appears.
		if (AccountSession.isLoginFlag()) {
			return;
		}

		// The retry overlay is hidden before loading is shown, so the two never show together.
		this.dialogHelper.hideRetry();
		this.dialogHelper.showLoading(getActivity(), this.rootView);

		if (null != this.presenter) {
			final OpenStViewBridge bridge = this.presenter;
			final StatusQueryHandler statusQuery = bridge.statusQueryPresenter;
			String params = "";
			if (this.account != null) {
				params = this.account.sessionKey;
			}
			// Any non-empty result from the check is treated as an error message.
			final String loginError = LoginInfoChecker.checkLoginInfo(params);
			if (loginError != null && loginError.length() > 0) {
				// 登录信息校验不通过时，延迟回调错误
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bridge.onStatusQueryError(loginError);
					}
				}, 500L);
			} else {
				// The session key is spliced between fixed parameters. The reply goes to the
				// bridge's StatusQueryHandler, which was built with the bridge as its callback.
				HttpRequest.send("openststatusquery",
						"tc_mfuncno=1400&tc_sfuncno=259&" + params + "&securight=4&market=1|3", statusQuery);
			}
		}
	}

	@Override
	public void showStatusList(ArrayList<SecuStatusItem> items, String tip) {
		// Results arriving after the fragment is detached are dropped.
		if (null == getActivity())
			return;

		this.dialogHelper.hideLoading();

		// A null or empty list hides loading and shows an alert with REQCODE_NONE_TIP. Confirming
		// it calls onBackRequested on the host.
		if (null == items || items.size() == 0) {
			this.dialogHelper.showAlertMessageWithCode(null, getString(R.string.nonSTGDErrorTip),
					OpenStFragment.this, REQCODE_NONE_TIP);
			return;
		}

		this.tipText.setVisibility(View.VISIBLE);
		this.tipText.setText(tip);
		this.recyclerView.setVisibility(View.VISIBLE);
		// The adapter's list is replaced by reference and fully redrawn.
		this.adapter.items = items;
		this.adapter.notifyDataSetChanged();

	}

	@Override
	public void showRequestError(com.net.task.ErrorCode errCode) {
		this.dialogHelper.dismissProgress();
		this.dialogHelper.showError(getContext(), errCode);
	}

	@Override
	public void showServerError(com.net.task.ErrorCode errCode) {
		this.dialogHelper.hideLoading();
		this.dialogHelper.showError(getContext(), errCode);

		// Only server errors add a retry overlay; clicking it reruns queryStatus through the
		// debounced listener.
		this.dialogHelper.showRetry(getContext(), rootView, null, refreshClickListener);
	}

	@Override
	public void showNetworkError(com.net.task.ErrorCode errCode) {
		this.dialogHelper.dismissProgress();
		this.dialogHelper.showError(getContext(), errCode);
	}

	@Override
	public void showAlert(String tip) {
		this.dialogHelper.hideLoading();
		this.dialogHelper.showAlertWithTitle(null, tip, null, getActivity(), 0);

	}

	@Override
	public void showWarning(String tip) {
		if (null == getActivity())
			return;

		this.dialogHelper.dismissProgress();
		// The bridge routes cancel success here. Confirming with REQCODE_RETRY reruns queryStatus,
		// so the list is refreshed after a cancel.
		this.dialogHelper.showAlertMessageWithCode(null, tip, OpenStFragment.this, REQCODE_RETRY);
	}

	@Override
	public void showInfo(String tip) {
		this.dialogHelper.dismissProgress();
		this.dialogHelper.showAlertWithTitle(null, tip, null, getActivity(), 0);
	}

	@Override
	public void showMessage(String tip) {
		this.dialogHelper.dismissProgress();
		this.dialogHelper.showAlertWithTitle(null, tip, null, getActivity(), 0);
	}

	@Override
	public void onConfirm(int requestCode) {
		switch (requestCode) {
			case REQCODE_NONE_TIP:
				listener.onBackRequested();
				break;

			case REQCODE_RETRY:
				queryStatus();
				break;
		}
	}

	@Override
	public void onOk(final int requestCode) {
		switch (requestCode) {

			case REQCODE_CONFIRM_CANCEL: {

				// The progress dialog opened here is closed by showWarning, showMessage or
				// showNetworkError when the cancel reply arrives.
				this.dialogHelper.showProgressInActivity(getActivity(), null);
				this.presenter.orderPresenter.requestCancel(this.account, this.contractId, this.dealNo, this.serialNo,
						"2", this.dealType);

			}
			break;
		}
	}

	@Override
	public void onCancelPressed(final int requestCode) {

	}

	@Override
	public void onItemClick(SecuStatusItem item) {
		if (null == listener)
			return;

		// The fields are overwritten before the status check. An item with a null or other status
		// still replaces them but triggers nothing.
		this.contractId = item.secuId;
		this.dealNo = item.qryFlag;
		this.serialNo = item.remark;
		this.dealType = item.market;

		if (item.status == null) {
			return;
		}

		// Only "0" and "1" lead anywhere; any other status returns silently.
		if (item.status.equals("0")) {

			listener.onStatusChecked(item.market, item.status, contractId, dealNo, serialNo, "0");

		} else if (item.status.equals("1")) {

			// note: 有风险提示

			this.dialogHelper.showProgressInActivity(getActivity(), null);
			if (null != this.presenter) {
				// The bridge turns the resulting notice into showConfirmDialog with the notice's
				// title and content.
				this.presenter.securityPresenter.queryRiskTip(this.account, item.market, item.status);
			}

		}
	}

	@Override
	public void showConfirmDialog(String title, String message) {

		if (null == getActivity()) {
			return;
		}

		this.dialogHelper.dismissProgress();
		// The accept button reports REQCODE_CONFIRM_CANCEL to onOk, which sends the cancel request
		// for the stored item.
		this.dialogHelper.showConfirm(title, message, getString(R.string.accept),
				null, OpenStFragment.this, REQCODE_CONFIRM_CANCEL);
	}

	/**
	 * The retry overlay's click handler; the debounced base collapses rapid repeat clicks into one
	 * query.
	 */
	private View.OnClickListener refreshClickListener = new DebouncedClickListener() {
		@Override
		public void dispatchClick(final View v) {
			queryStatus();
		}
	};
}
