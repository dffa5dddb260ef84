/*
 * Loads the account's rights list and shows it through RightsAdapter, with progress, retry and
 * empty views from a DialogPresenter. It loads on every resume: loadRights checks the session key,
 * then either reports the error or sends a request whose answer returns through the
 * OrderStatusCallback methods. The hosting activity must implement OnRightSwitchListener, and
 * toggle clicks in the list are forwarded to it.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.orderquery.OrderStatusItem;
import cn.com.ralvilix.orderquery.OrderStatusListener;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class RightsFragment extends TradeBaseFragment implements OrderStatusListener.OrderStatusCallback {

    private ViewGroup rootView;
    private RecyclerView rightsList;

    //私有服务实例
    private OrderStatusListener presenter;
    private DialogPresenter progressHelper = null;

    //私有字段
    private RightsAdapter adapter;
    private OnRightSwitchListener switchListener;

    /**
     * Retry views call back here, which repeats the whole load, login check included.
     */
    private DebouncedClickListener retryListener = new DebouncedClickListener() {

        @Override
        public final void dispatchClick(View v) {
            loadRights();
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Runs before onCreateView, which hands this listener to the adapter; a host that does
            // not implement the interface fails at once with a ClassCastException.
            this.switchListener = (OnRightSwitchListener)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TtlRightSwitchListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new OrderStatusListener(this);
        this.progressHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ttl_rights_fragment, container, false);

        this.rootView = (ViewGroup) rootView.findViewById(R.id.rootView);
        this.rightsList = (RecyclerView) rootView.findViewById(R.id.rightsListView);
        this.adapter = new RightsAdapter(this.switchListener);
        this.rightsList.setAdapter(this.adapter);
        this.rightsList.addItemDecoration(new ThinDividerDecoration(this.getContext()));
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides leftover retry and empty views so the reload in onResume starts without them.
        this.progressHelper.hideRetry();
        this.progressHelper.hideEmpty();
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.loadRights();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadRights() {
        this.progressHelper.hideRetry();

        LoginAccount account = AccountSession.getAccount(this.loginType);

        OrderStatusListener listener = this.presenter;
        // A missing account is checked as an empty token.
        String token = account == null ? "" : account.sessionKey;
        String errno = LoginInfoChecker.checkLoginInfo(token);
        boolean isSent = false;

        // A non-empty code from the login check goes to the presenter's callback instead of a
        // request, and no progress is shown.
        if (errno != null && errno.length() > 0) {
            if (listener.callback != null) {
                listener.callback.onError(errno);
            }
        } else {
            // The session key is appended as-is after the fixed function numbers, and the registry
            // supplies the function identifier the request is sent under.
            String reqStr = "tc_mfuncno=1400&tc_sfuncno=1707&" + account.sessionKey;
            String funcNo = listener.funcRegistry.appendReqSn("ttlrights");
            HttpRequest.sendRequest(funcNo, reqStr, listener);
            isSent = true;
        }

        if (isSent) {
            // Progress appears only after a request was sent; each response callback below
            // dismisses it.
            this.progressHelper.showProgressWithCode(null, 0);
        }
    }

    @Override
    public final void onResponse(ErrorCode ec) {
        // On a failure code: dismiss progress, show the error dialog, then a retry view over the
        // root layout.
        this.progressHelper.dismissProgress();
        this.progressHelper.showErrorDialog(ec);
        this.progressHelper.showRetryView(this.rootView, null, this.retryListener);
    }

    @Override
    public final void onError(String errorInfo) {
        Activity activity = this.getActivity();

        // Skips UI work when there is no activity or it is finishing, since the answer can arrive
        // after the screen has gone.
        if (activity != null && !activity.isFinishing()) {
            this.progressHelper.dismissProgress();
            this.progressHelper.showRetryViewWithTitle(this.rootView, errorInfo, null, this.retryListener);
        }
    }


    @Override
    public final void onStatusList(ArrayList<OrderStatusItem> statusList) {
        Activity activity = this.getActivity();

        if (activity != null && !activity.isFinishing()) {
            this.progressHelper.dismissProgress();

            // An empty list shows the empty view and leaves the adapter's rows as they were; a
            // non-empty list replaces them and redraws.
            if (statusList.size() == 0) {
                this.progressHelper.showEmptyView(this.rootView, null);
            } else {
                this.adapter.rights = statusList;
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
