/*
 * Queries money-flow records for a chosen date range and shows them in a list, with loading, retry
 * and empty overlays drawn inside containerView. The date tab widget reports range changes, which
 * clear the list and start a new query, while onResume queries only when the adapter holds no
 * rows. loadData needs the presenter created in onViewCreated and a logged-in account. Results
 * come back through the LegacyQueryCallback methods, each of which returns early once the fragment
 * no longer has a context.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.fund.trade.transfer.ProductRequest;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DateTabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

public final class MoneyTransListFragment extends TradeBaseFragment implements DateTabLayout.DateRangeListener, LegacyQueryCallback {
    // 资金流水
    private RecyclerView recyclerView;
    private MoneyTransListAdapter adapter;
    private ProductRequest presenter;
    /**
     * Draws and removes the loading, retry, empty and toast overlays shown over containerView.
     */
    private DialogApi statusView = new DialogManager();

    private DateTabLayout dateTabLayout;
    /**
     * Both ends of the range start at the current moment and are overwritten in place by
     * onRangeChanged.
     */
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();

    private ViewGroup rootView;
    private ViewGroup containerView;

    public MoneyTransListFragment() {
    }

    /**
     * Formats as year, month and day digits with Locale.US, so the digits do not follow the device
     * locale; a null calendar becomes an empty string.
     */
    private static String formatDate(Calendar c) {
        if (c == null) return "";
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return simpleDataFormat.format(c.getTime());
    }

    private void loadData() {
        // Old retry and empty overlays are removed first; with no account for loginType nothing is
        // requested and no loading overlay appears.
        statusView.hideRetry();
        statusView.hideEmpty();
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            statusView.showLoading(getContext(), containerView);
            presenter.requestTradeList(formatDate(startDate), formatDate(endDate), account);
        }
    }

    private void showRetry() {
        // Each tap on the retry prompt reruns loadData with the range currently stored.
        View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            };
        String retryText = getString(R.string.clickRefresh);
        statusView.showRetry(getContext(), containerView, retryText, listener);
    }

    public interface OnMoneyTransListListener {
        void onTransListReady();
    }

    private OnMoneyTransListListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (OnMoneyTransListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMoneyTransListListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.moneytrans_list_fragment, container, false);

        containerView = (ViewGroup) rootView.findViewById(R.id.containerView);
        dateTabLayout = (DateTabLayout) rootView.findViewById(R.id.date);
        // Range picks made in the date tabs come back to this fragment through onRangeChanged.
        dateTabLayout.setCallbacks(getFragmentManager(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MoneyTransListAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes any retry or empty overlay still shown when the fragment is destroyed.
        statusView.hideRetry();
        statusView.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // A list that already has rows is kept when the fragment resumes; only an empty or
            // unloaded list starts a query.
            if (adapter.getItemCount() > 0) {
                return;
            }
        }

        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created here with this fragment as its callback, and onResume, which
        // comes later, is the first caller of loadData.
        presenter = new ProductRequest(this);

        if (listener != null) {
            listener.onTransListReady();
        }
    }


    @Override
    public void onQueryError(String message) {
        // A reply that arrives after the fragment has lost its context is dropped, because the
        // overlays and toast need one.
        if (getContext() == null) return;
        statusView.hideLoading();
        showRetry();
        statusView.showToast(getContext(), message, null);
    }

    @Override
    public void onRangeChanged(Calendar start, Calendar end) {
        // The times are copied into the fragment's own calendars rather than keeping the caller's
        // objects.
        startDate.setTime(start.getTime());
        endDate.setTime(end.getTime());

        // Old rows are cleared at once, so records from the previous range are not shown while the
        // new query runs.
        adapter.setItems(null);
        loadData();
    }

    @Override
    public void onNetError(com.net.task.ErrorCode errorCode) {
        if (getContext() == null) return;
        statusView.hideLoading();
        showRetry();
        statusView.showError(getContext(), errorCode);
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        if (getContext() == null) return;

        statusView.hideLoading();
        statusView.hideRetry();
        adapter.setItems(records);
        // The adapter receives the result in every case, so a null result leaves zero rows, and a
        // null or empty result shows the empty overlay.
        if(records!=null && records.size()!=0) {
            statusView.hideEmpty();
        } else {
            statusView.showEmpty(getContext(), containerView, null);
        }
    }
}
