/*
 * Loads the transfer record list for the logged-in account and shows it, with loading, retry and
 * empty overlays inside containerView. onViewCreated creates the request object that loadData
 * needs, and onResume queries only while the adapter holds no rows. The LegacyQueryCallback
 * methods remove the loading overlay and then show the records, an empty state or a retry prompt.
 * Each callback returns early when the fragment has lost its context.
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
import cn.com.ralvilix.fund.trade.transfer.TransferListRequest;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;

import java.util.EnumMap;
import java.util.List;

public final class YZTransListFragment extends TradeBaseFragment implements LegacyQueryCallback {
    // 资金流水
    private RecyclerView recyclerView;
    private YZTransListAdapter adapter;
    private TransferListRequest presenter;
    private DialogApi statusView = new DialogManager();

    private ViewGroup containerView;

    public YZTransListFragment() {
    }

    private void loadData() {
        // Old empty and retry overlays are removed before a new query; with no account for
        // loginType nothing is requested and no loading overlay appears.
        statusView.hideEmpty();
        statusView.hideRetry();
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null) {
            // The second argument is always null here, so the only input to the query is the
            // account.
            presenter.requestTransferList(account, null);
            statusView.showLoading(getContext(), containerView);
        }
    }

    private void showRetry() {
        View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the retry prompt reruns the same query.
                    loadData();
                }
            };
        String retryText = getString(R.string.clickRefresh);
        statusView.showRetry(getContext(), containerView, retryText, listener);
    }

    public interface OnYZTransListListener {
        void onListReady();
    }

    private OnYZTransListListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (OnYZTransListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnYZTransListListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.moneytrans_yzlist_fragment, container, false);

        containerView = (ViewGroup) rootView.findViewById(R.id.containerView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Adds a thin divider between rows.
        recyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));

        recyclerView.setLayoutManager(layoutManager);

        adapter = new YZTransListAdapter();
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
            // Rows already loaded are kept when the fragment resumes; only an empty or unloaded
            // list starts a query.
            if (adapter.getItemCount() > 0) {
                return;
            }
        }

        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so that loadData, first called from onResume, has a request object; its
        // replies come back to this fragment.
        presenter = new TransferListRequest(this);

        if (listener != null) {
            listener.onListReady();
        }
    }


    @Override
    public void onQueryError(String message) {
        // A reply arriving after the fragment has lost its context is dropped, because the
        // overlays and toast need one.
        if (getContext() == null) return;
        statusView.hideLoading();
        showRetry();
        statusView.showToast(getContext(), message, null);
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
        statusView.hideEmpty();
        // The adapter's field is written directly, so the notify call that follows is what makes
        // the list redraw.
        adapter.items = records;
        adapter.notifyDataSetChanged();
        // A null or empty result shows the empty overlay over a list that now has zero rows.
        if(records!=null && records.size()!=0) {
            statusView.hideEmpty();
        } else {
            statusView.showEmpty(getContext(), containerView, null);
        }
    }
}
