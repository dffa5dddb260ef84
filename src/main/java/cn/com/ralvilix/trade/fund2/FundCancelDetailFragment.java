/*
 * Shows one fund order's details and cancels it in two network steps. onCreate reads the post
 * string from the "data" argument and builds a FundCancelResponseHandler for this fragment.
 * onViewCreated wires the list and button, then loadDetail requests the details. onDetailList
 * fills the list and reveals the cancel button. The button opens a confirm dialog (id 1), and
 * onOk(1) sends the cancel through onPost. onCancelSno shows the contract number in an alert (id
 * 2), and confirming it calls the host's onCancelOrder.
 */
package cn.com.ralvilix.trade.fund2;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.order.FundCancelResponseHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 基金撤单查询。
 * 先查再撤
 */
public final class FundCancelDetailFragment extends ContentFragment implements View.OnClickListener, ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, FundCancelResponseHandler.FundCancelCallback {

    public interface FundCancelListener {
        void onCancelOrder();
    }

    /**
     * Token taken from the "data" argument and sent unchanged as poststr in the detail request.
     */
    private String postStr;
    private FundCancelListener cancelListener;
    private RecyclerView recyclerView;
    private DualListAdapter adapter;
    /**
     * The detail fields last received. Both the confirm dialog and the cancel request read their
     * values from it by field name.
     */
    private ArrayList<QueryField> orders;

    private View cancelButton;
    private ViewGroup backContainer;
    private FundCancelResponseHandler presenter;
    private LegacyTradeFragment.LegacyResumeListener pageListener;
    private final DialogApi dialogHelper = new DialogManager();
    /**
     * Gates showError in onCancelRaw through allowRefresh().
     */
    private final RefreshThrottle networkChecker = new RefreshThrottle();

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            cancelListener = (FundCancelListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundCancelListener");
        }
        try {
            pageListener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
    }

    @Override
    public final void onCancelPressed(final int which) {
    }

    @Override
    public final void onClick(final View view) {
        // Only the cancel button registers this fragment as its click listener.
        if (view.equals(cancelButton)) {
            final String[] keys = new String[]{
                    getString(R.string.fundCode),
                    getString(R.string.fundName),
                    getString(R.string.sno_number),
                    getString(R.string.orderamt),
                    getString(R.string.orderAmount),
                    getString(R.string.orderDirect)
            };
            // Missing fields appear as empty strings through getFieldValue. The last value is the
            // fixed cancel-direction text, not a server field.
            final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(orders);
            final String[] values = new String[]{
                    getFieldValue(fieldMap, FieldKey.OF_CODE),
                    getFieldValue(fieldMap, FieldKey.OF_NAME),
                    getFieldValue(fieldMap, FieldKey.ORDERSNO3),
                    getFieldValue(fieldMap, FieldKey.ORDERAMT1),
                    getFieldValue(fieldMap, FieldKey.ORDERQTY1),
                    getString(R.string.openfund_cancel),
            };
            // Dialog id 1 routes the user's OK to onOk, which sends the cancel.
            dialogHelper.showChoice(getString(R.string.orderConfirm), keys, values, null, this, 1);
        }
    }

    @Override
    public final void onCancelError(final String errorMessage, final boolean needRetry) {
        dialogHelper.dismissProgress();
        // Without retry, the message appears in an alert with id 0, which onOk and onConfirm both
        // ignore. With retry, a retry view in backContainer calls loadDetail and reloads the
        // details; it does not resend the cancel.
        if (!needRetry) {
            dialogHelper.showAlertMessageWithCode(null, errorMessage, this, 0);
        } else {
            dialogHelper.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    loadDetail();
                }
            });
        }
    }

    @Override
    public final void onCancelRaw(final com.net.task.ErrorCode errorCode, final boolean needRetry) {
        dialogHelper.dismissProgress();
        if (!needRetry) {
            // The error dialog appears only when allowRefresh() returns true; otherwise the
            // failure shows nothing.
            if (networkChecker.allowRefresh()) {
                dialogHelper.showError(getContext(), errorCode);
            }
        } else {
            dialogHelper.showRetry(getContext(), backContainer, null, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    loadDetail();
                }
            });
        }
    }

    @Override
    public final void onCancelSno(String sno) {
        dialogHelper.dismissProgress();
        // The message reads "cancel order submitted, contract number" followed by sno. Id 2 sends
        // the user's confirm to onConfirm, which ends the flow.
        dialogHelper.showAlertMessageWithCode(getString(R.string.messageTip), "撤单委托已提交，合同编号" + sno + "。",
                this, 2);
    }

    @Override
    public final void onConfirm(final int which) {
        // Only the success alert (id 2) reaches the host. The error alert (id 0) leaves the screen
        // open.
        if (which == 2) {
            cancelListener.onCancelOrder();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FundCancelResponseHandler(this);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        postStr = getArguments().getString("data");
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_fund_cancel_detail_fragment, container, false);
    }

    @Override
    public final void onDetailList(final ArrayList<QueryField> orders) {
        this.orders = orders;
        dialogHelper.dismissProgress();
        // With a null or empty list, the list and button stay hidden as loadDetail left them, and
        // only the progress is dismissed.
        if (this.orders != null && this.orders.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            // Fills parallel arrays. For three fields, keys gets the three fieldType values and
            // values gets the three fieldValue values, in the same order.
            final String[] keys = new String[this.orders.size()];
            final String[] values = new String[this.orders.size()];
            for (int i = 0; i < this.orders.size(); i++) {
                keys[i] = this.orders.get(i).fieldType;
                values[i] = this.orders.get(i).fieldValue;
            }
            adapter.setData(keys, values);
        }
    }

    @Override
    public final void onOk(final int which) {
        // Only the confirm dialog from onClick uses id 1. The request reads the same orders list
        // that the dialog showed.
        if (which == 1) {
            final HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(orders);
            onPost(getFieldValue(fieldMap, FieldKey.ORDERSNO3),
                    getFieldValue(fieldMap, FieldKey.OF_CODE),
                    getFieldValue(fieldMap, FieldKey.ORDERDATE));
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));

        cancelButton = view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);
        backContainer = (ViewGroup) view.findViewById(R.id.back);

        // Notifies the host before the first load. Both listeners were set in onAttach.
        pageListener.onResumeTrade();
        loadDetail();
    }

    private static String getFieldValue(final Map<String, QueryField> fieldMap, final FieldKey key) {
        // Returns "" for a null map, a null key or an absent key, so a missing field never puts
        // null into dialog text or request parameters.
        return fieldMap == null || key == null || !fieldMap.containsKey(key.key) ? "" : fieldMap.get(key.key).fieldValue;
    }

    private void loadDetail() {
        // Hides the result views and clears any earlier progress or retry view, so a reload starts
        // from a blank state.
        recyclerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        dialogHelper.dismissProgress();
        dialogHelper.hideRetry();

        boolean ok = true;
        final LoginAccount account = AccountSession.getAccount(loginType);
        // A missing account is checked as an empty session key. Any non-empty error text stops the
        // request.
        final String errorText = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (errorText != null && errorText.length() > 0) {
            ok = false;
            // Login errors go through the handler's callback with needRetry true, which shows the
            // retry view that calls loadDetail again.
            if (presenter.callback != null) {
                presenter.callback.onCancelError(errorText, true);
            }
        } else {
            final StringBuilder builder = new StringBuilder();
            // The query string holds the fixed function numbers, the account's session key as
            // stored, requestdetail=1, and the post string appended as is.
            builder.append("tc_mfuncno=1400&tc_sfuncno=1628&")
                    .append(account.sessionKey)
                    // 功能代码：获取详情
                    .append("&requestdetail=1")
                    .append("&poststr=")
                    .append(postStr);
            HttpRequest.sendRequestPlain("fund_cancel_detail", builder.toString(), presenter);
        }
        // Progress is shown only when a request was sent; on a login error nothing was sent.
        if (ok) {
            dialogHelper.showProgressInActivity(getActivity(), null);
        }
    }

    private void onPost(final String sno, final String fundCode, final String orderDate) {
        boolean ok = true;
        final LoginAccount account = AccountSession.getAccount(loginType);

        // The device's milliseconds since boot from SystemClock.elapsedRealtime, as a decimal
        // string, sent as ordertime.
        final String orderTime = String.valueOf(SystemClock.elapsedRealtime());
        final String errorText = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        if (errorText != null && errorText.length() > 0) {
            ok = false;
            if (presenter.callback != null) {
                // Unlike loadDetail, this passes needRetry false, so a login error at cancel time
                // shows an alert instead of a retry view.
                presenter.callback.onCancelError(errorText, false);
            }
        } else {
            final StringBuilder builder = new StringBuilder();
            // 发起http请求
            builder.append("tc_mfuncno=1400&tc_sfuncno=37&")
                    .append(account.sessionKey)
                    .append("&sno=").append(sno)
                    .append("&ofcode=").append(fundCode)
                    .append("&orderdate=").append(orderDate)
                    .append("&ordertime=").append(orderTime);
            // Sent under the name "fund_cancel" to the same handler that received the detail
            // request.
            HttpRequest.sendRequestPlain("fund_cancel", builder.toString(), presenter);
        }
        if (ok) {
            dialogHelper.showProgressInActivity(getActivity(), null);
        }
    }
}
