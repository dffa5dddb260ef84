/*
 * Shows one tab's list of issue entries grouped by date. When the fragment becomes visible,
 * refresh either sends an async query, whose result comes back through onSubscriptions or onError,
 * or redraws data already loaded. The date array and the date-to-entries map live in fields and
 * survive recreation through the saved-state bundle; showList turns them into two parallel lists
 * for NewStockJjsgAdapter. Row clicks come back through onStockClick and go to the host activity,
 * which onAttach requires to implement JjsgListener. The request handler exists only from
 * onViewCreated on, so a load tried before that shows the loading state but sends no query.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.subscription.FundSubscriptionHandler;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

public final class JjsgFragment extends Fragment implements FundSubscriptionHandler.FundCallback, NewStockJjsgAdapter.StockClickListener {
    /**
     * Created in onViewCreated and passed to the async query as its callback target; until then
     * loadData skips the query.
     */
    private FundSubscriptionHandler request;

    private String[] dates;
    /**
     * Maps each date string in dates to that date's entries; showList reads it in the order given
     * by dates.
     */
    private HashMap<String, ArrayList<IssueDetail>> dataMap;

    private NewStockJjsgAdapter adapter;
    private LinearLayout rootView;
    private RecyclerView recyclerView;
    /**
     * Shows and hides the loading, retry, empty and error states over rootView.
     */
    private DialogApi statusView = new DialogManager();

    private JjsgListener listener;

    /**
     * Hides any retry prompt before querying, so a retry click that lands here swaps the prompt
     * for the loading state.
     */
    private void loadData() {
        statusView.showLoading(getActivity(), rootView);
        statusView.hideRetry();
        if (request != null)
            StockRequests.queryAsync("jjsg", "tc_mfuncno=1500&tc_sfuncno=1&key=jjsglist", request);
    }

    /**
     * Set once a result arrives and restored from the saved bundle, so later visibility changes
     * redraw the kept data instead of querying again.
     */
    private boolean dataLoaded = false;

    private void refresh() {
        if (!dataLoaded)
            loadData();
        else
            showList();
    }

    private void showList() {
        // A null or zero-length date array counts as no data and switches to the empty tip.
        if (dates != null && dates.length != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            int size = dates.length;
            ArrayList<ArrayList> iPOInfos = new ArrayList<>();
            ArrayList<String> date = new ArrayList<>();
            // Builds two lists of equal length: for dates {"d1","d2"} the adapter gets
            // [map.get("d1"), map.get("d2")] and ["d1","d2"]; a date missing from the map yields a
            // null entry at its index.
            for (int i = 0; i < size; ++i) {
                iPOInfos.add(dataMap.get(dates[i]));
                date.add(dates[i]);
            }
            adapter.setData(iPOInfos, date);
            adapter.notifyDataSetChanged();
        } else {
            statusView.showEmpty(getActivity(), rootView, getString(R.string.newstockJjsgNoDataTip));
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSubscriptions(String[] dates, HashMap<String, ArrayList<IssueDetail>> map) {
        // A result that arrives after the fragment has left its host is dropped, so no view is
        // touched without a context.
        if (getContext() == null)
            return;

        statusView.hideLoading();
        this.dataMap = map;
        this.dates = dates;
        dataLoaded = true;
        showList();
    }

    @Override
    public final void onStockClick(IssueDetail stockInfo) {
        if (listener != null) {
            listener.onItemSelected(stockInfo);
        }
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        statusView.hideLoading();
        statusView.showError(getActivity(), errorCode);
        // The retry prompt's click listener reruns loadData.
        statusView.showRetry(getActivity(), rootView, null, retryClickListener);
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement JjsgListener; any other host makes attachment fail
            // with a ClassCastException naming the expected listener.
            this.listener = (JjsgListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnJjsgFraListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote under the same three keys, so a recreated
        // fragment with dataflag true shows the list without a new query.
        if (savedInstanceState != null) {
            this.dates = savedInstanceState.getStringArray("date");
            this.dataMap = (HashMap) savedInstanceState.getSerializable("map");
            this.dataLoaded = savedInstanceState.getBoolean("dataflag");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (LinearLayout) inflater.inflate(R.layout.newstock_ssbx_fragment, container, false);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rclView);
        LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.addItemDecoration(new ThinDividerDecoration(this.getActivity()));
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.adapter = new NewStockJjsgAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears every status overlay when the fragment pauses.
        statusView.hideLoading();
        statusView.hideRetry();
        statusView.hideEmpty();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.request = new FundSubscriptionHandler(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both this and setUserVisibleHint call refresh, but only for the page the user can see,
        // so hidden pages in the pager do not load.
        if (getUserVisibleHint()) {
            refresh();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putSerializable("map", this.dataMap);
        outState.putStringArray("date", this.dates);
        outState.putBoolean("dataflag", this.dataLoaded);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        }

    }

    public interface JjsgListener {
        void onItemSelected(IssueDetail stockInfo);
    }
}
