/*
 * Runs a one-screen batch subscription of all current new issues as a chain of requests. reload
 * asks NewSubscriptionHandler for the issue list. onSubscriptionList then requests customer
 * limits, and onLimits turns each issue into a BatchOrderItem and asks MaxAmountListener for
 * maximum quantities. onResultMap builds the displayed rows and the subset that can be bought. The
 * confirm button sends that subset through BatchOrderRequest, and the batch result reaches the
 * host activity through FastBuyFragmentListener. Each stage stores its result in a field that
 * later stages read, so the stages must run in this order. A request error hides loading and
 * offers a retry that restarts from the list.
 */
package cn.com.ralvilix.trade.newstock;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.subscription.NewSubscriptionHandler;
import cn.com.ralvilix.subscription.SubscriptionLimitHandler;
import cn.com.ralvilix.trade.order3.BatchOrderItem;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.BatchOrderRequest;
import cn.com.ralvilix.trade.order3.MaxAmountListener;
import cn.com.ralvilix.trade.order3.MaxQtyInfo;
import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callback interface of each of the four handlers, so every stage reports back into
 * this fragment.
 */
public final class NewStockSgMoreFragment extends TradeBaseFragment implements SubscriptionLimitHandler.SubscriptionLimitCallback,
        NewSubscriptionHandler.NewSubscriptionCallback, MaxAmountListener.MaxAmountCallback, BatchOrderRequest.BatchOrderListener {
    private FastBuyFragmentListener listener;
    private DialogPresenter dialogHelper = DialogFactory.forFragment(this);
    private NewSubscriptionHandler stockRequest;
    private ArrayList<IssueDetail> stocks;

    /**
     * Customer limits keyed by market. A non-empty secuid here takes precedence over the account's
     * own shareholder id for that market.
     */
    private HashMap<String, CustomerLimit> stockInfoMap;
    private SubscriptionLimitHandler stockInfoRequest;
    private MaxAmountListener orderRequest;
    private BatchOrderRequest submitRequest;

    /**
     * Maximum-quantity results keyed by subscribe code.
     */
    private HashMap<String, MaxQtyInfo> priceMap;
    private StockHolderAdapter adapter;
    /**
     * Container in which the loading, empty and retry views are shown.
     */
    private ViewGroup rootView;
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };

    /**
     * Shows loading and clears retry, then restarts the chain from the list. Does nothing until
     * onViewCreated has created stockRequest.
     */
    private void reload() {
        dialogHelper.showLoadingIn(rootView);
        dialogHelper.hideRetry();
        if (stockRequest != null)
            stockRequest.requestSubscriptions();
    }

    private Button confirmButton;
    /**
     * allStocks holds one display row per issue. buyableList is the subset with a positive maximum
     * quantity, and it is what the confirm button submits.
     */
    private ArrayList<ShareholderOrderItem> allStocks;
    private ArrayList<ShareholderOrderItem> buyableList;

    @Override
    public void onLimits(HashMap<String, CustomerLimit> map) {
        // Results that arrive after the activity is gone or finishing are dropped, because the
        // views they would update are going away.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        stockInfoMap = map;
        if (stocks != null) {
            final LoginAccount loginAccount = AccountSession.getAccount(loginType);
            final ArrayList<BatchOrderItem> orders = new ArrayList<>();
            for (IssueDetail issue : stocks) {
                BatchOrderItem order = new BatchOrderItem();
                order.orderNo = "B";
                order.stockCode = issue.subscribeCode;
                order.quantity = issue.market;
                order.price = issue.issuePrice;
                order.params = loginAccount.sessionKey;
                // The shareholder id comes from the market's limit when its secuid is non-empty,
                // and otherwise from the account's SecuItem for that market. With neither, seq
                // stays unset.
                CustomerLimit limit = stockInfoMap == null ? null : stockInfoMap.get(issue.market);
                if (limit == null || limit.secuid == null || limit.secuid.length() <= 0) {
                    SecuItem secuInfo = loginAccount.findSecu(issue.market);
                    if (null != secuInfo) {
                        order.seq = secuInfo.secuId;
                    }
                } else {
                    order.seq = limit.secuid;
                }

                orders.add(order);
            }
            // With no orders, no request is sent and loading is not shown.
            if (orders.size() > 0) {
                dialogHelper.showLoadingIn(rootView);
                orderRequest.submitBatch(orders, loginAccount);
            }
        }
    }

    /**
     * ErrorCode failures end in an error dialog, while the String variants further down show a
     * warning instead. Every error path hides loading and shows the retry view, which calls
     * reload.
     */
    @Override
    public void onResponse(com.net.task.ErrorCode errorCode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        dialogHelper.showErrorDialog(errorCode);
        dialogHelper.showRetryView(rootView, null, retryListener);
    }

    @Override
    public void onError(com.net.task.ErrorCode errorCode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        dialogHelper.showErrorDialog(errorCode);
        dialogHelper.showRetryView(rootView, null, retryListener);
    }

    /**
     * 按最大可申购数量整理申购列表，并刷新确认按钮
     */
    @Override
    public void onResultMap(HashMap<String, MaxQtyInfo> map) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        priceMap = map;
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account != null && stocks != null && stocks.size() != 0) {
            // Both lists are reused and cleared, so a repeated result replaces the rows instead of
            // appending to them.
            if (null == allStocks) allStocks = new ArrayList<>();
            else allStocks.clear();
            if (null == buyableList) buyableList = new ArrayList<>();
            else buyableList.clear();
            int size = stocks.size();
            for (int i = 0; i < size; i++) {
                IssueDetail detail = stocks.get(i);

                ShareholderOrderItem stock = new ShareholderOrderItem();
                stock.stockCode = detail.subscribeCode;
                stock.stockName = detail.name;
                stock.price = detail.issuePrice;
                stock.qty = detail.market;
                stock.remark = "B";
                // Same shareholder-id rule as in onLimits: the limit's non-empty secuid first,
                // then the account's SecuItem.
                CustomerLimit limit = stockInfoMap == null ? null : stockInfoMap.get(detail.market);
                if (limit == null || limit.secuid == null || limit.secuid.length() <= 0) {
                    SecuItem secuInfo = account.findSecu(detail.market);
                    if (null != secuInfo) {
                        stock.secuid = secuInfo.secuId;
                    }
                } else {
                    stock.secuid = limit.secuid;
                }

                MaxQtyInfo qtyinfo = priceMap.get(detail.subscribeCode);
                // The maximum quantity string is kept in market. An issue missing from priceMap
                // gets an empty string.
                stock.market = null == qtyinfo ? "" : qtyinfo.maxQty;

                allStocks.add(stock);

                // Example: maxQty "1000" parses to 1000 and puts the row in buyableList. "0" fails
                // the positive test, and "" throws NumberFormatException, so both stay
                // display-only.
                try {
                    long qty = Long.parseLong(stock.market);
                    if (qty > 0) buyableList.add(stock);
                } catch (Exception e) {
                    // 数量无法解析时不申购
                }
            }
        }
        adapter.setStockHolders(allStocks);
        // Example: three issues with two positive maxima give the label 确认申购2只新股 and an enabled
        // button. A count of zero disables it.
        int sgCount = buyableList != null ? buyableList.size() : 0;
        confirmButton.setText("确认申购" + sgCount + "只新股");
        confirmButton.setEnabled(sgCount > 0 ? true : false);

    }

    @Override
    public void onSubscriptionList(String date, ArrayList<IssueDetail> detailArrayList) {
        if (getActivity() == null)
            return;
        dialogHelper.hideLoading();
        this.stocks = detailArrayList;
        // An empty list ends the chain here with the empty view, so no limit or quantity requests
        // are made.
        if (stocks == null || stocks.size() == 0) {
            dialogHelper.showEmptyView(rootView, getString(R.string.newstockSgzNoDataTip));
            return;
        }
        dialogHelper.showLoadingIn(rootView);
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        // Loading stays up through the limit and quantity requests and is hidden in onResultMap or
        // an error callback.
        stockInfoRequest.requestLimit(loginAccount);
    }

    public void onRequestError(com.net.task.ErrorCode errorCode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        dialogHelper.showErrorDialog(errorCode);
        dialogHelper.showRetryView(rootView, null, retryListener);
    }

    @Override
    public void onFailure(String errorMessage) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        dialogHelper.showWarning(errorMessage);
        dialogHelper.showRetryView(rootView, null, retryListener);
    }

    @Override
    public void onError(String errorMessage) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dialogHelper.hideLoading();
        dialogHelper.showWarning(errorMessage);
        dialogHelper.showRetryView(rootView, null, retryListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FastBuyFragmentListener. Otherwise attaching fails
            // at once with a descriptive ClassCastException.
            this.listener = (FastBuyFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NewStockFastBuyFragment.FraListener");
        }
    }

    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newstock_sgmore_fragment, container, false);
        this.rootView = (ViewGroup) view.findViewById(R.id.rootView);
        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);

        adapter = new StockHolderAdapter();
        recyclerView.setAdapter(adapter);

        confirmButton = (Button) view.findViewById(R.id.sgBtn);
        // The button is disabled in onViewCreated and enabled only when onResultMap finds a
        // buyable issue. A click submits buyableList as it stands at that moment.
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                LoginAccount loginAccount = AccountSession.getAccount(loginType);
                // The progress dialog stays until one of the three batch callbacks dismisses it.
                dialogHelper.showProgressWithCode(getString(R.string.sendingOrder), 0);
                submitRequest.submitBatchOrder(buyableList, loginAccount);
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host each time this fragment comes back to the foreground.
        listener.notifyResumed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handlers must exist before reload runs, or its null check skips the request.
        // confirmButton is already set by onCreateView.
        stockRequest = new NewSubscriptionHandler(this);
        confirmButton.setEnabled(false);
        stockInfoRequest = new SubscriptionLimitHandler(this);
        orderRequest = new MaxAmountListener(this);
        submitRequest = new BatchOrderRequest(this);
        reload();
    }

    /**
     * Batch failures dismiss the progress without a retry view. The button keeps its state, so the
     * user can submit again.
     */
    @Override
    public void onBatchRawResponse(com.net.task.ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(errorCode);
    }

    @Override
    public void onBatchError(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showMessageWithCode(null, message, 0);
    }

    @Override
    public void onBatchOrderResult(int successCount, int failCount, HashMap<String, StockInfo> result) {
        dialogHelper.dismissProgress();

        // The list follows buyableList order and skips codes missing from result. Each StockInfo
        // receives the name from its matching order row.
        ArrayList<StockInfo> list = new ArrayList<>();
        if (buyableList != null && buyableList.size() > 0) {
            for (ShareholderOrderItem item : buyableList) {
                StockInfo stock = result.get(item.stockCode);
                if (stock == null) continue;
                stock.stockName = item.stockName;
                list.add(stock);
            }
        }
        if (null != listener)
            listener.onBuyConfirmed(successCount, failCount, list);
    }

    public interface FastBuyFragmentListener {
        void onBuyConfirmed(int successCount, int failCount, ArrayList<StockInfo> list);

        void notifyResumed();
    }
}
