/*
 * Lists the pledge loan contracts that can be repaid, with the available fund, the total of the
 * selected buy-back amounts and the shortfall between them. Each time the page becomes visible it
 * sends a repay query through OtcRequests. The first non-empty answer is kept in cachedList and
 * sets dataLoaded; after that, queries ask only for the fund and the cached list is shown again
 * with the selection cleared. RepayListAdapter reports every selection change to
 * onSelectionChanged, which recomputes the totals, the select-all box and whether the repay button
 * is enabled. cachedList and dataLoaded survive state saving.
 */
package cn.com.ralvilix.trade.pledgeloan2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.PledgeFundAvailHandler;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.PrimaryButton;

import com.net.task.ErrorCode;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class RepayListFragment extends TradeBaseFragment
        implements View.OnClickListener, PledgeFundAvailHandler.PledgeFundAvailCallback,
        RepayListAdapter.SelectionListener {

    /**
     * Implemented by the host activity. onRepay receives the adapter's live selected list, or null
     * if no selection change has happened yet. onPageReady comes from onViewCreated.
     */
    public interface RepayListListener {
        void onRepay(ArrayList<PledgeTradeItem> selectedList);
        void onTransfer();
        void onPageReady();
    }

    /**
     * Null until onViewCreated, which is why setUserVisibleHint checks it before querying.
     */
    private PledgeFundAvailHandler repayListRequest;
    private RepayListListener listener;
    /**
     * The last fund string the server returned. It stays null until a response carries one.
     */
    private String fundAvl;

    //list kept across state save and restore
    private ArrayList<PledgeTradeItem> cachedList;
    /**
     * True once a non-empty list has been cached; from then on queries are fund-only.
     */
    private boolean dataLoaded = false;

    //buttons and box
    private CheckBox allSelectBox;
    private PrimaryButton repayButton;
    private TextView transferButton;

    //overview data
    private TextView fundAvlView;
    private TextView repayAmountView;
    private TextView shortAmountView;

    private RecyclerView contractList;
    private RepayListAdapter adapter;
    private FrameLayout loadingContainer;
    private DialogPresenter loadingHelper = null;
    private RefreshThrottle loginStatus = new RefreshThrottle();

    /**
     * After the first selection change this is adapter.selected itself, so it follows later
     * changes without being reassigned.
     */
    private ArrayList<PledgeTradeItem> selectedList;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            this.listener = (RepayListListener)context;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanRepayListListener");
        }
    }

    @Override
    public final void onClick(final View view) {
        if (view == transferButton) {
            listener.onTransfer();
        }

        if (view == repayButton && listener != null) {
            // Passes the shared selection list object, not a copy.
            listener.onRepay(selectedList);
        }

        //set all request checked or not in the list
        if (view == allSelectBox) {
            boolean select = allSelectBox.isChecked();
            // Clearing and refilling selected, instead of checking each row, also covers rows that
            // are not on screen.
            adapter.selected.clear();
            if (select && (adapter.items != null && adapter.items.size() > 0)) {
                adapter.selected.addAll(adapter.items);
            }

            if (adapter.selectionListener != null) {
                // Called directly because rows off screen are not rebound and would not fire their
                // checkbox listeners. This recomputes the totals for the whole list.
                adapter.selectionListener.onSelectionChanged();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // With dataLoaded restored as true, the next query is fund-only and onSuccess redraws
            // cachedList. The list therefore appears only after that query succeeds.
            cachedList = (ArrayList)savedInstanceState.getSerializable("list");
            dataLoaded = savedInstanceState.getBoolean("dataflag");
        }
        loadingHelper = DialogFactory.forFragment(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup)inflater
                .inflate(R.layout.pledgeloan_repay_list_fragment, container, false);
        fundAvlView = (TextView)viewGroup.findViewById(R.id.fundAvl);
        transferButton = (TextView)viewGroup.findViewById(R.id.transBtn);
        transferButton.setOnClickListener(this);
        repayAmountView = (TextView)viewGroup.findViewById(R.id.repayAmount);
        // Starts at 0.00 so that the first queryRepayList finds no positive amount and disables
        // the repay button.
        repayAmountView.setText("0.00");
        shortAmountView = (TextView)viewGroup.findViewById(R.id.shortAmount);
        shortAmountView.setText("0.00");
        allSelectBox = (CheckBox)viewGroup.findViewById(R.id.allSelectCb);
        allSelectBox.setOnClickListener(this);
        repayButton = (PrimaryButton)viewGroup.findViewById(R.id.repayBtn);
        repayButton.setOnClickListener(this);

        loadingContainer = (FrameLayout)viewGroup.findViewById(R.id.containerView);

        contractList = (RecyclerView) viewGroup.findViewById(R.id.rcvView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contractList.addItemDecoration(new ThinDividerDecoration(getActivity()));
        contractList.setLayoutManager(linearLayoutManager);
        adapter = new RepayListAdapter();
        //listen changed on selected items
        adapter.selectionListener = this;
        contractList.setAdapter(adapter);

        return viewGroup;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is created only once the view exists. Queries run from setUserVisibleHint
        // and onResume, not here.
        repayListRequest = new PledgeFundAvailHandler(this);

        if (listener != null) {
            listener.onPageReady();
        }
    }

    //query fund balance and repay list
    private void queryRepayList(boolean onlyFund) {
        // Clears overlays, sets the repay button from the amount still shown and unchecks the
        // select-all box before sending. With no logged-in account nothing is sent and no loading
        // indicator appears.
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();

        updateButtonState();
        // setChecked does not fire the box's click listener, so the adapter's selection is not
        // cleared at this point.
        allSelectBox.setChecked(false);

        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount != null) {
            PledgeFundAvailHandler handler = repayListRequest;
            String queryRepay = "tc_mfuncno=1900&tc_sfuncno=14&" + loginAccount.sessionKey;
            // onlyfundavl=1 asks for the fund alone; onSuccess then ignores any returned items and
            // redraws cachedList.
            if (onlyFund) {
                queryRepay = queryRepay + "&onlyfundavl=1";
            }
            OtcRequests.send("repayquery", queryRepay, handler);
            loadingHelper.showLoadingIn(loadingContainer);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The same query also runs from onResume, so one visit can send it twice. A pager may mark
        // the page visible before onViewCreated sets repayListRequest; onResume loads it then.
        if (isVisibleToUser && repayListRequest != null) {
            // Asks for the full list until it has loaded once, then only for the fund, the same
            // choice onResume makes.
            if (!dataLoaded) {
                queryRepayList(false);
            } else {
                queryRepayList(true);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // cachedList is null exactly while dataLoaded is false, so the two are saved and restored
        // consistently.
        outState.putSerializable("list", cachedList);
        outState.putBoolean("dataflag", dataLoaded);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getUserVisibleHint is true by default, so outside a pager every resume queries; inside
        // one, only the page marked visible does.
        if (getUserVisibleHint()) {
            if (!dataLoaded) {
                queryRepayList(false);
            } else {
                queryRepayList(true);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        loadingHelper.hideRetry();
        loadingHelper.hideEmpty();
    }

    /**
     * Enables repay only while the shown total parses as a number above zero.
     */
    private void updateButtonState() {
        repayButton.setEnabled(hasPositiveAmount());
    }

    //true when the shown repay amount is a positive number
    private boolean hasPositiveAmount() {
        // Reads the displayed text, not the selection. For example, "0.00" gives false, "300.50"
        // gives true, and text that is not a number gives false.
        boolean result = false;
        if (repayAmountView.getText().length() > 0) {
            try {
                double temp = Double.parseDouble(repayAmountView.getText().toString());
                if (temp > 0) {
                    result = true;
                }
            } catch (NumberFormatException ignored) {}
        }
        return result;
    }

    /* RepayListAdapter.SelectionListener implementations. */
    @Override
    public final void onSelectionChanged(){
        // Worked example: selected buy-back amounts "100.50" and "200" with a fund of "250.00"
        // give a total of 300.50. Since 250.00 is below it, the shortfall is 300.50 - 250.00 =
        // 50.50, and the button is enabled because 300.50 > 0.
        if (adapter != null) {
            //1. save current selected items
            ArrayList<PledgeTradeItem> items = adapter.selected;
            selectedList = items;

            //2. update select all box
            int selectNum = items == null ? 0 : items.size();
            int allNum = adapter.getItemCount();
            // allNum > 0 stops an empty list from showing the box as checked, since 0 == 0 would
            // otherwise pass. The label switches between its deselect-all and select-all texts.
            boolean selectAll = (selectNum == allNum && allNum > 0);
            allSelectBox.setChecked(selectAll);
            allSelectBox.setText(selectAll ? "全不选" : "全选");

            //3. calculate total repay amount and short amount
            BigDecimal totalAvail;
            BigDecimal totalAmount;
            BigDecimal overPossible;
            if (items != null && items.size() > 0) {
                //calculate total buy-back amount
                totalAmount = new BigDecimal("0.00");
                // Adding to a 0.00 start keeps at least two decimals, so a single "200" shows
                // "200.00" while "1.005" keeps all three. Amounts that are null or not numbers are
                // skipped.
                for (PledgeTradeItem item : items) {
                    if (item.buybackAmt != null) {
                        try {
                            totalAmount = totalAmount.add(new BigDecimal(item.buybackAmt));
                        } catch (Exception ignored) {}
                    }
                }
                repayAmountView.setText(totalAmount.toString());

                //calculate short amount
                // A fund still unset or not a number counts as 0.00, as an unreadable buy-back
                // amount adds nothing above.
                totalAvail = new BigDecimal("0.00");
                if (fundAvl != null) {
                    try {
                        totalAvail = new BigDecimal(fundAvl);
                    } catch (Exception ignored) {}
                }
                // A shortfall is shown only when the fund is below the total; an equal or larger
                // fund shows 0.00.
                if (totalAvail.compareTo(totalAmount) < 0) {
                    overPossible = totalAmount.subtract(totalAvail);
                    shortAmountView.setText(overPossible.toString());
                } else {
                    shortAmountView.setText("0.00");
                }
            } else {
                repayAmountView.setText("0.00");
                shortAmountView.setText("0.00");
            }

            //4. set button state on total repay amount
            updateButtonState();
        }
    }

    @Override
    public final void onError(String message) {
        loadingHelper.hideLoading();
        if (loginStatus.allowRefresh()) {
            loadingHelper.showWarning(message);
        }
    }

    /* PledgeFundAvailHandler.PledgeFundAvailCallback implementations. */
    @Override
    public final void onSuccess(String fund, ArrayList<PledgeTradeItem> items) {
        // A response arriving after the fragment has detached is dropped before any view is
        // touched.
        Context context = getContext();
        if (context == null) { return; }

        loadingHelper.hideLoading();

        //set fund
        if (fund != null) {
            // A null fund keeps the previous fundAvl and its text, and later selection changes use
            // whatever value is stored.
            fundAvl = fund;
            fundAvlView.setText(fund);
        }

        if (!dataLoaded) {
            // An empty first answer shows the empty view and leaves dataLoaded false, so the next
            // query asks for the full list again. items must be non-null here.
            if (items.size() == 0) {
                contractList.setVisibility(View.GONE);
                loadingHelper.showEmptyView(loadingContainer, null);
            } else {
                contractList.setVisibility(View.VISIBLE);
                cachedList = items;
                adapter.setItems(cachedList);
                dataLoaded = true;
            }
        } else {
            // On a fund-only refresh, the response's items are not used: cachedList is shown again
            // and the selection is emptied. The totals are recomputed only if a rebound row's
            // checkbox flips and fires its listener.
            contractList.setVisibility(View.VISIBLE);
            adapter.selected.clear();
            adapter.setItems(cachedList);
        }
    }

    @Override
    public final void onResult(ErrorCode err) {
        loadingHelper.hideLoading();
        if (loginStatus.allowRefresh()) {
            loadingHelper.showErrorDialog(err);
        }
        // Retry always sends the full query. Once dataLoaded is true, though, onSuccess still
        // redraws cachedList and ignores the new items.
        loadingHelper.showRetryView(loadingContainer, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryRepayList(false);
            }
        });
    }
}
