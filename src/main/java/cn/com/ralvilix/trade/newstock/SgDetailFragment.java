/*
 * Shows the detail of one stock, using the values read from the arguments in onCreate. After the
 * view is created, it builds a SubscriptionDetailHandler with this fragment as its callback and
 * sends an asynchronous query keyed by stockCode. The handler answers through onDetails,
 * onParseError or onError. onDetails rebuilds contentLayout with one title bar and one
 * RecyclerView per date, while both error paths show a retry view whose listener runs loadData
 * again. The host activity must implement SgDetailListener: onResume pushes the code, name and
 * status to it, and confirm clicks are forwarded to it.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.subscription.SubscriptionDetailHandler;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 新股申购的详情
 */

public final class SgDetailFragment extends Fragment implements SubscriptionDetailHandler.SubscriptionDetailCallback {
    /**
     * The host activity, set in onAttach. The cast there throws at once if the host does not
     * implement SgDetailListener.
     */
    private SgDetailListener listener;
    private ViewGroup rootLayout;
    private String sgStatusName;
    private String subscribeCode;
    private String stockName;
    private String stockCode;
    private boolean canSubscribe;
    private Button confirmButton;
    /**
     * Created in onViewCreated and passed to every query, so loadData relies on it being set
     * first.
     */
    private SubscriptionDetailHandler sgPresenter;
    private ViewGroup contentLayout;
    /**
     * The same instance is used for the loading, retry, empty and toast calls across loadData and
     * all three callbacks.
     */
    private DialogApi statusHelper = new DialogManager();

    /**
     * Shared by both error callbacks. A tap sends the same query again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadData();
        }
    };

    public interface SgDetailListener {
        /**
         * @param subscribeCode 申购代码
         * @param stockName 股票名称
         * @param sgStatusName 申购状态
         */
        void showSgInfo(String subscribeCode,String stockName,String sgStatusName);

        void onConfirmClick();
    }

    public SgDetailFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (SgDetailListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the failure names the class that lacks the
            // interface.
            throw new ClassCastException(context.toString() + " must implement SgDetailFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the bundle read from getArguments() is null, every field keeps its default. canSubscribe then
        // stays false, so the confirm button is hidden.
        Bundle fromBundle = getArguments();
        if (fromBundle != null) {
            this.stockCode = fromBundle.getString("stockCode");
            this.stockName = fromBundle.getString("stockName");
            this.sgStatusName = fromBundle.getString("sgstatusName");
            // Defaults to false when the key is absent, which also hides the confirm button in
            // onResume.
            this.canSubscribe = fromBundle.getBoolean("canshengou", false);
            this.subscribeCode = fromBundle.getString("shengouCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup fragmentLayout = (ViewGroup) inflater.inflate(R.layout.newstock_sgdetail_fragment,
                container, false);

        this.rootLayout = fragmentLayout.findViewById(R.id.rootView);
        this.contentLayout = fragmentLayout.findViewById(R.id.contentView);
        this.confirmButton = fragmentLayout.findViewById(R.id.sgBtn);
        this.confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener!=null) listener.onConfirmClick();
            }
        });
        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host's header is refreshed each time this fragment comes
        // back to the front.
        if (listener != null) {
            listener.showSgInfo(subscribeCode, stockName, sgStatusName);
        }
        // Visibility is decided on each resume from the argument value, not once in onCreateView.
        if (canSubscribe) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before loadData, because the query hands it the results.
        this.sgPresenter = new SubscriptionDetailHandler(this);
        loadData();
    }

    private void loadData() {
        // Loading is shown and any earlier retry view is hidden before the request, so a retry tap
        // swaps the retry state for the spinner.
        statusHelper.showLoading(getActivity(),rootLayout);
        statusHelper.hideRetry();
        // stockCode is appended by string concatenation. If the argument was missing, the key ends
        // in the text null rather than failing.
        StockRequests.queryAsync("sgdetail",
                "tc_mfuncno=1500&tc_sfuncno=1&key=xgxq_"+ stockCode
                ,sgPresenter);
    }

    @Override
    public void onDetails(String[] dates, ArrayList<String[][]> details) {
        // A result that arrives while getActivity() is null is dropped without touching the views.
        if (getActivity() == null) return;

        statusHelper.hideLoading();
        // Cleared first so that a repeated load, for example after a retry, does not stack
        // sections on top of old ones.
        contentLayout.removeAllViews();
        if (dates != null && dates.length != 0) {
            // Example: dates {d0, d1} with details of size 1 gives two sections. The second
            // adapter keeps its rows unset because details.size() is not greater than 1.
            for (int i = 0; i < dates.length; i++) {
                View dateLayout = LayoutInflater.from(getActivity()).inflate(R.layout.newstock_titlebar, null);
                TextView dateTv = dateLayout.findViewById(R.id.sgDateTv);
                dateTv.setText(dates[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A bottom margin of 10 pixels separates each date bar from the list below it.
                layoutParams.setMargins(0, 0, 0, 10);
                dateLayout.setLayoutParams(layoutParams);
                contentLayout.addView(dateLayout);

                RecyclerView detailsView = new RecyclerView(getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                detailsView.setLayoutManager(layoutManager);
                detailsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                SgDetailAdapter adapter = new SgDetailAdapter();
                if (details != null && details.size() > i) {
                    adapter.rows = details.get(i);
                }
                detailsView.setAdapter(adapter);
                contentLayout.addView(detailsView);
            }
        } else {
            // A null or empty dates array counts as no data, so the empty state is shown instead
            // of sections.
            statusHelper.showEmpty(getActivity(),rootLayout,null);
        }
    }

    @Override
    public void onParseError(String detail) {
        // On a parse failure the detail text is toasted and the retry view is offered. Any
        // sections built earlier stay in contentLayout.
        statusHelper.hideLoading();
        statusHelper.showShortToast(getActivity(),detail);
        statusHelper.showRetry(getActivity(),rootLayout,null,retryListener);
    }

    @Override
    public void onError(ErrorCode e) {
        // On an ErrorCode the helper shows the error, then offers the same retry view as
        // onParseError.
        statusHelper.hideLoading();
        statusHelper.showError(getActivity(),e);
        statusHelper.showRetry(getActivity(),rootLayout,null,retryListener);
    }
}
