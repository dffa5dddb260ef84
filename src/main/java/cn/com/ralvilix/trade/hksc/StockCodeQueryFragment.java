/*
 * Looks up notices for a stock code of five characters and lists them grouped through
 * DualListAdapter. Each time the field reaches five characters, it shows loading and calls
 * presenter.queryNotify with the account for loginType. NotifyQuery answers through onNotifyItems,
 * onError or onResult. Results replace the adapter's groups. Failures hide the list and show a
 * retry view that repeats the same query. The host activity must implement LegacyResumeListener
 * and is told once the view is wired.
 */
package cn.com.ralvilix.trade.hksc;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.hkstock.NotifyQuery;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.List;

public final class StockCodeQueryFragment extends TradeBaseFragment implements NotifyQuery.NotifyListener {

    /**
     * Parent in which the loading, empty and retry views are shown; found in onViewCreated.
     */
    protected ViewGroup container;
    EditText stockCodeEt;
    protected RecyclerView recyclerView;
    private KeyboardAttacher keyboard;

    protected DialogApi stateView = new DialogManager();
    /**
     * Gates only the failure message; the retry view is shown whether or not allowRefresh()
     * passes.
     */
    protected RefreshThrottle netState = new RefreshThrottle();

    private DualListAdapter adapter;
    /**
     * Created in onCreate with this fragment as its listener.
     */
    NotifyQuery presenter;
    private LegacyTradeFragment.LegacyResumeListener listener;

@Override
    public final void onError(String msg) {
        stateView.hideLoading();
        if (netState.allowRefresh()) {
            stateView.showToast(getContext(), msg, null);
        }

        recyclerView.setVisibility(View.GONE);
        stateView.showRetry(getContext(), container, null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCodeEt.length() == 5) {
                    stateView.hideRetry();
                    stateView.hideEmpty();
                    recyclerView.setVisibility(View.GONE);
                    stateView.showLoading(getActivity(), container);
                    LoginAccount loginAccount = AccountSession.getAccount(loginType);
                    presenter.queryNotify(stockCodeEt.getText().toString(), loginAccount);
                }
            }
        });
    }

    @Override
    public final void onResult(com.net.task.ErrorCode error) {
        stateView.hideLoading();
        if (netState.allowRefresh()) {
            stateView.showError(getContext(), error);
        }

        recyclerView.setVisibility(View.GONE);
        stateView.showRetry(getContext(), container, null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCodeEt.length() == 5) {
                    stateView.hideRetry();
                    stateView.hideEmpty();
                    recyclerView.setVisibility(View.GONE);
                    stateView.showLoading(getActivity(), container);
                    LoginAccount loginAccount = AccountSession.getAccount(loginType);
                    presenter.queryNotify(stockCodeEt.getText().toString(), loginAccount);
                }
            }
        });
    }

    @Override
    public final void onNotifyItems(List<NotifyQuery.NotifyItem> notifyItems) {
        stateView.hideRetry();
        stateView.hideEmpty();
        stateView.hideLoading();
        if (notifyItems.size() == 0) {
            stateView.showEmpty(getContext(), container, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.groups = notifyItems;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NotifyQuery(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hksc_notify_query_fragment, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        keyboard.release();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view.findViewById(R.id.back);
        stockCodeEt = (EditText) view.findViewById(R.id.stockCodeEt);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), stockCodeEt, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);
        // The length filter caps the code at five characters, so a length of 5 in the watcher and
        // in the retry handlers means a full code.
        stockCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        stockCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Each edit that brings the field to five characters hides the old results and
                // starts a fresh query. Edits that leave it shorter change nothing on screen.
                if (stockCodeEt.length() == 5) {
                    stateView.hideRetry();
                    stateView.hideEmpty();
                    recyclerView.setVisibility(View.GONE);
                    stateView.showLoading(getActivity(), container);
                    LoginAccount loginAccount = AccountSession.getAccount(loginType);
                    presenter.queryNotify(stockCodeEt.getText().toString(), loginAccount);
                }
            }
        });
        // Tells the host the trade page has resumed, once the list, adapter and keyboard are set
        // up.
        listener.onResumeTrade();
    }
}
