/*
 * Screen that shows fund account details for the inherited login type. Each onResume and each
 * retry click runs queryFunds. queryFunds checks the session and sends a query whose reply goes to
 * the presenter's FundHzHandler. The presenter then calls back onFundsLoaded, onMessage or onError
 * here. listHelper draws the loading and retry states over the fragment's root view.
 */
package cn.com.ralvilix.trade.assets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.FundHzErrorTask;
import cn.com.ralvilix.f.l.request.FundHzHandler;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class FundDetailFragment extends TradeBaseFragment implements FundDetailPresenter.FundDetailView {
    private FundDetailPresenter presenter;
    protected DialogApi listHelper;
    private ListView listView;

    @Override
    public final void onMessage(String msg) {
        listHelper.hideLoading();
        listHelper.showToast(getContext(), msg, null);
        listHelper.showRetry(getContext(), (ViewGroup) getView(), null, clickListener);
    }

    @Override
    public final void onError(ErrorCode err) {
        listHelper.hideLoading();
        listHelper.showError(getContext(), err);
        listHelper.showRetry(getContext(), (ViewGroup) getView(), null, clickListener);
    }

    @Override
    public final void onFundsLoaded(List<EnumMap<FieldKey, Object>> records) {
        final Context ctx = getContext();
        // A null context means the fragment is no longer attached, so a late reply is dropped
        // without touching any view.
        if (ctx != null) {
            listHelper.hideLoading();
            listView.setVisibility(View.VISIBLE);
            // The adapter set in onCreateView is read back from the list and given the records
            // directly.
            final FundDetailAdapter adapter = (FundDetailAdapter) listView.getAdapter();
            adapter.entries = records;
            adapter.notifyDataSetChanged();
        }
    }

    // lifecycle functions
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FundDetailPresenter(this);
        listHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fund_detail_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        FundDetailAdapter lad = new FundDetailAdapter();
        listView.setAdapter(lad);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Querying here, not just once in onCreate, reloads the data each time the screen returns
        // to the foreground.
        super.onResume();
        queryFunds();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            queryFunds();
        }
    };

    private void queryFunds() {
        listHelper.hideRetry();
        listHelper.showLoading(getContext(), (ViewGroup) getView());
        LoginAccount account = AccountSession.getAccount(loginType);
        // A query is sent only when this login type has an account and
        // AccountSession.isLoginFlag() is false; otherwise the loading view gives way to a retry
        // view.
        if (account != null && !AccountSession.isLoginFlag()) {
            FundHzHandler loader = presenter.loader;
            String sessionKey = account.sessionKey;
            // Non-empty text from checkLoginInfo is handed to FundHzErrorTask with the same loader
            // that handles replies. The task is posted on a Handler bound to the calling thread's
            // looper.
            String errTxt = LoginInfoChecker.checkLoginInfo(sessionKey);
            if (errTxt != null && errTxt.length() > 0) {
                // the login check message is reported after a short delay
                new Handler().postDelayed(new FundHzErrorTask(loader, errTxt), 500L);
            } else {
                // The session key is appended after the fixed query parameters, and the reply goes
                // to the presenter's loader.
                HttpRequest.sendRequestCompat("TradeQuery", "tc_mfuncno=1400&tc_sfuncno=2&" + sessionKey, loader);
            }
        } else {
            listHelper.hideLoading();
            listHelper.showRetry(getContext(), (ViewGroup) getView(), null, clickListener);
        }
    }
}
