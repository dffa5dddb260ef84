/*
 * Lists newly listed stock quotes in up to two labelled sections and keeps them current while the
 * fragment is visible to the user. Visibility drives the requests. Becoming visible, or resuming
 * while visible, calls refresh, which stops the QuoteHandler and starts a fresh query under a new
 * key. Becoming hidden, or pausing, stops it. Results arrive in onQuotes and are cached in
 * shareList and fundShareList, which survive recreation through the saved instance state. showData
 * renders the cached lists, or an empty view when both are empty.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.subscription.QuoteHandler;
import cn.com.ralvilix.subscription.StockQuote;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;

/**
 * 新股上市列表
 */
public final class NewStockSsbxFragment extends Fragment implements QuoteHandler.QuoteCallback, SubscribeAdapter.OnSubscribeActionListener {

    /**
     * The host activity, set in onAttach and handed to the adapter for stock taps.
     */
    private OnSsStockClickListener listener;
    private LinearLayout rootLayout;

    private RecyclerView recyclerView;
    private SubscribeAdapter adapter;
    private QuoteHandler presenter;
    private DialogApi stateView = new DialogManager();

    /**
     * Last quotes received, kept so showData can redraw without a request.
     */
    private ArrayList<StockQuote> shareList;
    private ArrayList<StockQuote> fundShareList;

    public NewStockSsbxFragment() {
        // Required empty public constructor
    }

    /**
     * Loading is shown only when nothing is cached, so a refresh over existing rows keeps them on
     * screen.
     */
    private void refresh() {
        if ((shareList == null || shareList.size() == 0)
                && (fundShareList == null || fundShareList.size() == 0)) {
            stateView.showLoading(getActivity(), rootLayout);
        }

        // presenter is null until onViewCreated, and setUserVisibleHint can call refresh before
        // then; in that case no request is sent.
        if (this.presenter != null) {
            // restart the request under a new tag
            // Each refresh stops the previous request and sends under a new tag. After the third
            // refresh the tag is "ssbx:3".
            presenter.pollSeq++;
            presenter.stop();
            presenter.stopped = false;
            presenter.pollKey = "ssbx:" + presenter.pollSeq;
            presenter.pollToken = "tc_mfuncno=1100&tc_sfuncno=37";
            StockRequests.queryAsync(presenter.pollKey, presenter.pollToken, presenter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnSsStockClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSsStockClickListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState, so cached quotes reappear after
            // recreation without waiting for a query.
            shareList = (ArrayList<StockQuote>) savedInstanceState.getSerializable("srlist");
            fundShareList = (ArrayList<StockQuote>) savedInstanceState.getSerializable("fsrlist");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.newstock_ssbx_fragment, container, false);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rclView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter gets this fragment as its action listener, which handles onPositionSelected,
        // and the host as its subscribe listener.
        adapter = new SubscribeAdapter(this);
        adapter.subscribeListener = listener;
        recyclerView.setAdapter(adapter);
        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the query while paused so results stop arriving; onResume restarts it if the page
        // is visible.
        presenter.stop();
        stateView.hideLoading();
        stateView.hideEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page visible to the user queries. showData then redraws from the cache, which may
        // be empty until onQuotes runs.
        if (getUserVisibleHint()) {
            refresh();
        }
        showData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("srlist", shareList);
        outState.putSerializable("fsrlist", fundShareList);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new QuoteHandler(this);
    }

    @Override
    public void onQuotes(ArrayList<StockQuote> shareList, ArrayList<StockQuote> fundShareList) {
        // Results arriving after detach are ignored because the views and string resources need an
        // activity.
        if (getActivity() != null) {
            stateView.hideLoading();
            this.shareList = shareList;
            this.fundShareList = fundShareList;
            showData();
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    @Override
    public void onNetError() {
        stateView.hideLoading();
        // Any earlier retry view is cleared first, then a fresh one is shown whose click calls
        // refresh.
        stateView.hideRetry();
        stateView.showRetry(getActivity(), rootLayout, null, retryListener);
    }

    private void showData() {

        if ((shareList == null || shareList.size() == 0)
                && (fundShareList == null || fundShareList.size() == 0)) {
            stateView.showEmpty(getActivity(), rootLayout, getString(R.string.newstockSsbxNoDataTip));
            recyclerView.setVisibility(View.GONE);
        } else {
            stateView.hideEmpty();
            recyclerView.setVisibility(View.VISIBLE);
            // labels and list stay index-aligned. With only fundShareList non-empty, each holds
            // one entry: the newstockYss label and fundShareList.
            ArrayList<ArrayList> list = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            if (shareList != null && shareList.size() > 0) {
                labels.add(getString(R.string.newstockJsss));
                list.add(shareList);
            }
            if (fundShareList != null && fundShareList.size() > 0) {
                labels.add(getString(R.string.newstockYss));
                list.add(fundShareList);
            }
            adapter.setData(list,labels);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that becomes hidden stops querying. The null check covers calls that come before
        // onViewCreated.
        if (isVisibleToUser) {
            refresh();
        } else {
            if (presenter != null) {
                presenter.stop();
            }
        }
    }

    @Override
    public void onPositionSelected(final int position) {
        // The scroll is posted so it runs after the list's pending layout, when the position
        // exists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * 股票点击回调接口
     */
    public interface OnSsStockClickListener {
        /**
         * 点击股票
         * @param stockQuote 股票信息
         */
        void onStockClick(final StockQuote stockQuote);

        /**
         * 点击股票:附带额外信息
         * @param stockQuote 股票信息
         */
        void onStockClickWithTag(final StockQuote stockQuote, final String tag);
    }
}
