/*
 * Lists the logged-in account's pending subscription orders and lets the user cancel one. When the
 * view is created, it queries through CashQueryHandler using the account's session key; onRecords
 * then fills the adapter or shows the empty state. Tapping cancel stores the order and its
 * position and opens a confirmation dialog with the order's details. If onOk receives code 1, the
 * cancel request is sent. onCancelled shows a success alert, removes the stored row, and switches
 * to the empty state if nothing is left.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.cashquery.CashQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class CancelSubscribeFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
		CashQueryHandler.CancelCallback, CancelSubscribeAdapter.OnCancelClickListener{
	private CashQueryHandler cancelRequest;
	private DialogApi dialogHelper;

	private ListView listView;
	/**
	 * The order and position chosen in onCancelClick, read later by onOk and onCancelled; they
	 * stay set between confirmations.
	 */
	private EnumMap<FieldKey, Object> orderData;
	private int selectedPosition;

	////////// CashQueryHandler.CancelCallback /////////////////////////////////////////////////
	@Override
	public final void onQueryError(String error) {
		dialogHelper.dismissProgress();
		dialogHelper.showShortToast(getContext(), error);
	}

	@Override
	public final void onNetError(ErrorCode errorCode) {
		dialogHelper.dismissProgress();
		dialogHelper.showError(getContext(), errorCode);
	}

	@Override
	public final void onRecords(List<EnumMap<FieldKey, Object>> records) {
		dialogHelper.dismissProgress();

		// An empty result hides the list and shows the empty view in its place; a non-empty result
		// is handed to the adapter as the same list object.
		if (records.size() == 0){
			dialogHelper.showEmpty(getContext(), (ViewGroup) getView(), null);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			CancelSubscribeAdapter adapter = (CancelSubscribeAdapter) listView.getAdapter();
			adapter.orders = records;
			adapter.notifyDataSetChanged();
		}
	}

	////////// CancelSubscribeAdapter.OnCancelClickListener /////////////////////////////////////////////////
	@Override
	public final void onCancelClick(EnumMap<FieldKey, Object> data, int position) {
		Object name = data.get(FieldKey.OF_NAME);
		Object time = data.get(FieldKey.RESERVEDATE);
		Object applyTime = data.get(FieldKey.OCCURDATE);
		Object number = data.get(FieldKey.OF_SNO);
		Object money = data.get(FieldKey.CPTLAMT);

		//保存数据，用于后续的撤销提交
		orderData = data;
		selectedPosition = position;

		Context context = getContext();

		// keys and values are parallel arrays, so entry i of keys labels entry i of values, and
		// both must keep the same order and length; a missing field shows as an empty string.
		String[] keys = new String[] {
				context.getString(R.string.operationType),
				context.getString(R.string.productName),
				context.getString(R.string.withdrawTime),
				context.getString(R.string.withdrawAmount),
				context.getString(R.string.applyTime),
				context.getString(R.string.sno),
		};

		String[] values = {
				context.getString(R.string.cancelSubscribe),
				name == null ? "" : name.toString(),
				time == null ? "" : time.toString(),
				money == null ? "" : money.toString(),
				applyTime == null ? "" : applyTime.toString(),
				number == null ? "" : number.toString(),
		};

		// Request code 1 ties this dialog to the check at the top of onOk.
		dialogHelper.showChoice(context.getString(R.string.orderConfirm),
				keys, values, context.getString(R.string.confirm), this, 1);
	}

	////////// ConfirmDialog.ConfirmListener /////////////////////////////////////////////////
	@Override
	public final void onOk(int which) {
		// Acts only on code 1, and only once an order has been chosen.
		if(which == 1 && orderData != null){
			LoginAccount loginAccount = AccountSession.getAccount(this.loginType);
			if (loginAccount == null) {
				dialogHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
				return;
			}

			Object time = orderData.get(FieldKey.RESERVEDATE);
			Object money = orderData.get(FieldKey.CPTLAMT);
			Object code = orderData.get(FieldKey.OF_CODE);

			// The cancel request needs the reserve date, amount and code; if any is missing, the
			// login-error toast is shown and no request goes out.
			if (time == null || money == null || code == null){
				dialogHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
				return;
			}

			dialogHelper.showProgressInActivity(getActivity(), null);
			// Progress is shown before the request and dismissed by whichever callback answers it.
			cancelRequest.requestCancel(loginAccount.sessionKey, time.toString(), money.toString(), code.toString());
		}
	}

	@Override
	public final void onCancelPressed(int which) {

	}

	@Override
	public final void onCancelled() {
		dialogHelper.dismissProgress();

		//撤销成功后，更新界面，把操作的数据删除并刷新
		dialogHelper.showAlertMessageWithCode(null, getString(R.string.cancelSubscribeSuccess), this, 0);

		CancelSubscribeAdapter adapter = (CancelSubscribeAdapter) listView.getAdapter();
		// Removes the row by the stored index, so the list must be unchanged since the tap; e.g.
		// with 3 orders and position 1, the former third order moves to index 1.
		adapter.orders.remove(selectedPosition);
		adapter.notifyDataSetChanged();

		// Removing the last row switches to the empty view, the same way an empty result does in
		// onRecords.
		if (adapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			dialogHelper.showEmpty(getContext(), (ViewGroup) getView(), null);
		}
	}
	////////// Fragment /////////////////////////////////////////////////
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate so the handler exists before onViewCreated issues the query.
		this.cancelRequest = new CashQueryHandler(this);
		this.dialogHelper = new DialogManager();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cancel_subscribe_fragment, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.list);
		// The adapter is set before the query so that onRecords can read it back from the
		// ListView.
		listView.setAdapter(new CancelSubscribeAdapter(this));

		LoginAccount loginAccount = AccountSession.getAccount(this.loginType);
		// With no logged-in account of this login type, no query is made and the list stays empty.
		if (loginAccount == null) {
			dialogHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
			return;
		}

		dialogHelper.showProgressInActivity(getActivity(), null);
		cancelRequest.requestQuery(loginAccount.sessionKey);
	}
}
