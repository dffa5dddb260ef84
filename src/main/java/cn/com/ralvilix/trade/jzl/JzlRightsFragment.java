/*
 * Lists the account's rights by sending a request through JzlStatusListHandler each time the
 * fragment resumes, and fills a JzlRightsAdapter with the returned statuses. The handler reports
 * back through onStatusList, onError or onRawFailure. These dismiss the progress shown by
 * queryRights and show the rows, an empty view or a retry view whose click runs queryRights again.
 * onAttach must set the host ResultCallback before onCreateView hands it to the adapter, and
 * onCreate must create stateView and the handler before onResume first queries.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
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
import cn.com.ralvilix.jzl.JzlStatus;
import cn.com.ralvilix.jzl.JzlStatusListHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class JzlRightsFragment extends TradeBaseFragment implements JzlStatusListHandler.JzlStatusListCallback {
    private ResultCallback listener;
    private DialogPresenter stateView = null;
    private ViewGroup rootView;
    private JzlStatusListHandler rightsPresenter;
    private RecyclerView rightsRecyclerView;
    private JzlRightsAdapter rightsAdapter;
    /**
     * Shared by every retry view, so any retry repeats the whole query, including the login check.
     */
    private DebouncedClickListener retryListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            queryRights();
        }
    };

    private void queryRights() {
        stateView.hideRetry();
        final LoginAccount account = AccountSession.getAccount(loginType);
        // A missing account becomes an empty string so no null account is dereferenced here; any
        // non-empty message means no request is sent.
        String errorMessage = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        boolean requested;
        if (errorMessage != null && errorMessage.length() > 0) {
            // login info is not usable, report it straight back to the callback
            if (rightsPresenter.listener != null) {
                rightsPresenter.listener.onError(errorMessage);
            }
            requested = false;
        } else {
            // The account's session key string is appended after the fixed function numbers, and
            // the handler itself receives the response.
            String params = "tc_mfuncno=1400&tc_sfuncno=1731&" + account.sessionKey;
            HttpRequest.sendRequest(rightsPresenter.funcIds.appendReqSn("jzlrights"), params, rightsPresenter);
            requested = true;
        }
        // Progress appears only after a request was sent, so the login-error path leaves no
        // spinner waiting for a response that will not come.
        if (requested) {
            stateView.showProgressWithCode(null, 0);
        }
    }

    @Override
    public void onRawFailure(ErrorCode errorCode) {
        stateView.dismissProgress();
        stateView.showErrorDialog(errorCode);
        stateView.showRetryView(rootView, null, retryListener);
    }

    @Override
    public void onError(String errorMessage) {
        // Results that arrive after the activity is gone or has begun finishing are dropped, so no
        // dialogs or views are shown on it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        stateView.dismissProgress();
        stateView.showRetryViewWithTitle(rootView, errorMessage, null, retryListener);
    }

    @Override
    public void onStatusList(ArrayList<JzlStatus> rightsList) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        stateView.dismissProgress();
        // An empty result shows the empty view and clears the adapter's previous rows.
        if (rightsList.size() == 0) {
            rightsAdapter.rights = rightsList;
            rightsAdapter.notifyDataSetChanged();
            stateView.showEmptyView(rootView, null);
        } else {
            rightsAdapter.rights = rightsList;
            rightsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast uses the hosting activity; if it does not implement ResultCallback,
            // attaching fails with a ClassCastException naming the context.
            listener = (ResultCallback ) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement JzlRightSwitchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightsPresenter = new JzlStatusListHandler(this);
        stateView = DialogFactory.forFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ttl_rights_fragment, container, false);
        rootView = (ViewGroup) view.findViewById(R.id.rootView);
        rightsRecyclerView = (RecyclerView) view.findViewById(R.id.rightsListView);
        rightsAdapter = new JzlRightsAdapter(listener);
        rightsRecyclerView.setAdapter(rightsAdapter);
        rightsRecyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hiding the retry and empty views on pause, together with the fresh query in onResume, means
     * each return to the screen starts from a new request rather than stale views.
     */
    @Override
    public void onPause() {
        super.onPause();
        stateView.hideRetry();
        stateView.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        queryRights();
    }
}
