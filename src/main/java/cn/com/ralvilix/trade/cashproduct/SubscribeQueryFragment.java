/*
 * Screen for querying subscription records over a date range. The date view reports a query click,
 * the fragment sends it through CashHandler with the session key, and CashHandler answers through
 * the LegacyQueryCallback methods. Each answer dismisses the progress dialog, then shows an error,
 * a toast, an empty placeholder or the filled list.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.f.l.cashquery.CashHandler;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.DateSelectQueryView;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class SubscribeQueryFragment extends TradeBaseFragment implements LegacyQueryCallback, DateSelectQueryView.OnQueryClickListener{

    private DateSelectQueryView dateSelectView;
    private ListView listView;
    private ViewGroup backContainer;
    private DialogApi dialogApi;
    private CashHandler cashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog helper and the handler are built here, before any view exists, because the
        // query callbacks use both.
        super.onCreate(savedInstanceState);
        dialogApi = new DialogManager();
        cashHandler = new CashHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscribe_query_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateSelectView = (DateSelectQueryView) view.findViewById(R.id.date);
        dateSelectView.setOnClickQueryListener(this);
        dateSelectView.bindDate(0, 30);
        listView = (ListView) view.findViewById(R.id.list);
        // The fragment keeps no adapter field; onRecords gets the adapter back from the list.
        listView.setAdapter(new SubscribeQueryAdapter());
        backContainer = (ViewGroup) view.findViewById(R.id.back);
    }

    @Override
    public void onNetError(ErrorCode err) {
        dialogApi.dismissProgress();
        dialogApi.showError(getContext(), err);
    }

    @Override
    public void onQueryError(String message) {
        dialogApi.dismissProgress();
        dialogApi.showShortToast(getContext(), message);
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        dialogApi.dismissProgress();
        // An empty result hides the list and shows the placeholder inside backContainer; the next
        // query's hideEmpty removes the placeholder.
        if (records.size() == 0) {
            dialogApi.showEmpty(getContext(), backContainer, null);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            SubscribeQueryAdapter adapter =(SubscribeQueryAdapter) listView.getAdapter();
            // Replaces the adapter's list reference directly; notifyDataSetChanged then redraws
            // the rows.
            adapter.records = records;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQuery(String beginDate, String endDate) {
        // Without an account, only a toast is shown and no request is sent.
        final LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            dialogApi.showToast(getContext(), getString(R.string.tradeLogineError), null);
        } else {
            // Clears any placeholder left by a previous empty result before the new query starts.
            dialogApi.hideEmpty();
            dialogApi.showProgressInActivity(getActivity(), null);
            // showProgress
            cashHandler.queryCurrentEntrust(account.sessionKey,beginDate,endDate);
        }
    }

}
