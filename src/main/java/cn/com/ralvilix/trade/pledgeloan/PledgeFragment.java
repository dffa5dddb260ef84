/*
 * Lets the user choose which pledgeable stocks and amounts go into a borrow, and requests a trial
 * before confirming. Once the activity exists, it loads the pledgeable stocks for the kind through
 * pledgeListHandler. onPledgeList installs the adapter and gives every stock a PledgeItem in
 * settings, the per-stock state keyed by stock code that survives recreation through
 * onSaveInstanceState and onCreate. Taps and the setting dialog change those items, and
 * updateTotal and updateSelectAllState then refresh the total, the order button and the host's
 * select-all message. The order button requests a trial for the checked stocks, and onTrail hands
 * the prepared arguments to the confirm page.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.BorrowTrailHandler;
import cn.com.ralvilix.pledgeloan.BorrowTrailResult;
import cn.com.ralvilix.pledgeloan.KindInfo;
import cn.com.ralvilix.pledgeloan.PledgeListHandler;
import cn.com.ralvilix.pledgeloan.PledgeTradeParcel;
import cn.com.ralvilix.recyclerview.SpacingDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class PledgeFragment extends TradeBaseFragment implements View.OnClickListener,
        PledgeListHandler.Callback, BorrowTrailHandler.Callback, PledgeSettingFragment.SettingListener, PledgeStockAdapter.ItemClickListener {
    private KindInfo kind;
    public PledgeStockAdapter stockAdapter;
    private RecyclerView recyclerView;
    private TextView totalLoanView;
    private Button orderButton;
    /**
     * Set by updateSelectAllState and reset to 0 when loading the list fails.
     */
    public int selectAllMode;
    private PledgeListHandler pledgeListHandler;
    private BorrowTrailHandler borrowTrailHandler;
    private PledgeTradeParcel[] stocks;
    /**
     * Keyed by stock code; it may hold entries restored from saved state before the list has
     * arrived.
     */
    public android.support.v4.util.ArrayMap<String, PledgeItem> settings;
    private DialogPresenter dialogHelper;
    /**
     * Arguments for the confirm page, built at the order click and completed by onTrail with the
     * trial result.
     */
    private Bundle pendingArgs;
    private PledgeLoanInteractionListener listener;
    private ViewGroup listHolder;

    public PledgeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (PledgeLoanInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PledgeLoanInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = DialogFactory.forFragment(this);

        pledgeListHandler = new PledgeListHandler(this);
        borrowTrailHandler = new BorrowTrailHandler(this);

        kind = getArguments().getParcelable("Kind");

        settings = new android.support.v4.util.ArrayMap<>();
        // Restoration reads back exactly what onSaveInstanceState wrote: one PledgeItem per stock
        // code inside the "Settings" bundle.
        if (savedInstanceState != null) {
            Bundle settingsBundle = savedInstanceState.getBundle("Settings");
            if (settingsBundle != null) {
                for (String code: settingsBundle.keySet()) {
                    PledgeItem item = settingsBundle.getParcelable(code);
                    settings.put(code, item);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pledgeloan_borrow_pledge_fragment, container, false);

        listHolder = view.findViewById(R.id.listHolder);
        recyclerView = listHolder.findViewById(R.id.listView);

        recyclerView.addItemDecoration(new SpacingDecoration((int) ResUtil.dpToPx(getContext(), 8), false));

        totalLoanView = view.findViewById(R.id.totalLoan);

        orderButton = view.findViewById(R.id.order);
        orderButton.setOnClickListener(this);

        // Called here so the total and the order button reflect restored settings before the list
        // loads; with empty settings only the button is disabled and the total text is left as
        // inflated.
        updateTotal();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadPledgeableStocks();
    }

    /**
     * Shared by the login-error, server-error and network-error views; a debounced click hides the
     * retry view and loads again.
     */
    private DebouncedClickListener retryListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            dialogHelper.hideRetry();
            loadPledgeableStocks();
        }
    };

    private void loadPledgeableStocks() {
        LoginAccount la = AccountSession.getAccount(loginType);
        String error = LoginInfoChecker.checkLoginInfo(la == null ? "" : la.sessionKey);
        // A login problem shows a retry view inside the list area instead of sending; without an
        // account or kind and with no error, nothing happens.
        if (error != null && error.length() > 0) {
            dialogHelper.showRetryViewWithTitle(listHolder, error, null, retryListener);
        } else if (la != null && kind != null) {
            OtcRequests.send("PledgeableStocks",
                    "tc_mfuncno=1900&tc_sfuncno=10&" + la.sessionKey + "&kindcode=" + kind.code, pledgeListHandler);
            dialogHelper.showLoadingIn(listHolder);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle settingsBundle = new Bundle();
        for (int i=0; i<settings.size(); i++) {
            settingsBundle.putParcelable(settings.keyAt(i), settings.valueAt(i));
        }
        outState.putBundle("Settings", settingsBundle);
    }

    @Override
    public void onClick(View v) {
        if (v == orderButton) {
            LoginAccount la = AccountSession.getAccount(loginType);
            String error = LoginInfoChecker.checkLoginInfo(la == null ? "" : la.sessionKey);
            if (error != null && error.length() > 0) {
                dialogHelper.showWarning(error);
            } else if (la != null && kind != null && stocks != null) {
                ArrayList<PledgeTradeParcel> list = new ArrayList<>();
                ArrayList<String> qtys = new ArrayList<>();
                // Only stocks with an existing, checked item are taken, and list and qtys grow
                // together so the confirm page can pair them by index.
                for (PledgeTradeParcel p: stocks) {
                    PledgeItem item = settings.get(p.stkCode);
                    if (item != null && item.checked) {
                        list.add(p);
                        qtys.add(item.qty);
                    }
                }

                borrowTrailHandler.requestTrail(la, kind.code, list, qtys);
                dialogHelper.showProgressWithCode(null, 0);

                // Rebuilt on every order click, so onTrail forwards the arguments of the latest
                // click.
                pendingArgs = new Bundle();
                pendingArgs.putParcelable("Kind", kind);
                pendingArgs.putParcelableArrayList("Stocks", list);
                pendingArgs.putStringArrayList("Qtys", qtys);
            }
        }
    }

    @Override
    public void onTrail(BorrowTrailResult result) {
        dialogHelper.dismissProgress();
        // Adds the trial result under the key the confirm page reads, then navigates with the
        // whole bundle.
        pendingArgs.putParcelable("TrailResult", result);
        listener.navigate(PledgeLoanPage.BorrowConfirm, pendingArgs);
    }

    @Override
    public void onNetworkError(com.net.task.ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(error);
    }

    @Override
    public void onPledgeListNetworkError(com.net.task.ErrorCode error) {
        dialogHelper.hideLoading();
        dialogHelper.showErrorView(listHolder, error, retryListener);
        // After a failed load no stock can be selected, so the select-all mode and the host's
        // message are cleared.
        selectAllMode = 0;
        listener.showMessage(null);
    }

    @Override
    public void onError(String errorMsg) {
        dialogHelper.dismissProgress();
        dialogHelper.showWarning(errorMsg);
    }

    @Override
    public void onPledgeListError(String errorMsg) {
        dialogHelper.hideLoading();
        dialogHelper.showRetryViewWithTitle(listHolder, errorMsg, null, retryListener);
        selectAllMode = 0;
        listener.showMessage(null);
    }

    @Override
    public void onPledgeList(PledgeTradeParcel[] stocks) {
        dialogHelper.hideLoading();
        this.stocks = stocks;
        stockAdapter = new PledgeStockAdapter(stocks, settings, this);
        recyclerView.setAdapter(stockAdapter);

        // Only codes without an item get a default one, so checks and values restored from saved
        // state are kept; a new item starts unchecked.
        for (PledgeTradeParcel p: stocks) {
            PledgeItem item = settings.get(p.stkCode);
            if (item == null) {
                item = new PledgeItem(p.buybackAmt, p.underlyingQty);
                settings.put(p.stkCode, item);
            }
        }
        updateSelectAllState();
    }

    @Override
    public void onSettingToggled(PledgeTradeParcel stock) {
        PledgeItem item = settings.get(stock.stkCode);
        if (item != null) {
            // Flips the check, but setChecked keeps a non-selectable item unchecked; the list,
            // total and select-all state are then redrawn.
            item.setChecked(!item.checked);
        }
        stockAdapter.notifyDataSetChanged();
        updateTotal();
        updateSelectAllState();
    }

    @Override
    public void onSettingChanged(PledgeTradeParcel stock, PledgeItem item) {
        // The edited item replaces the previous one and is checked at once, which only holds if
        // its amount makes it selectable.
        item.setChecked(true);
        settings.put(stock.stkCode, item);
        stockAdapter.notifyDataSetChanged();
        updateTotal();
        updateSelectAllState();
    }

    // selectAllMode: 0 = nothing selectable, -1 = all checked (offer "deselect all"), 1 = offer "select all"
    public void updateSelectAllState() {
        // Only selectable items are counted, so items that can never be checked don't block "all
        // checked". For example, 3 selectable with 2 checked gives mode 1, and 3 of 3 gives -1.
        int selectable = 0;
        int checked = 0;
        for (int i=0; i<settings.size(); i++) {
            PledgeItem item = settings.valueAt(i);
            if (item != null && item.selectable) {
                ++selectable;
                if (item.checked) {
                    ++checked;
                }
            }
        }
        if (selectable == 0) {
            selectAllMode = 0;
            listener.showMessage(null);
        } else if (selectable == checked) {
            selectAllMode = -1;
            listener.showMessage("全不选");
        } else {
            selectAllMode = 1;
            listener.showMessage("全选");
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes stocks, the same array given to the adapter; the setting dialog opens
        // only for a stock that already has an item.
        PledgeItem item = settings.get(stocks[position].stkCode);
        if (item != null) {
            PledgeSettingFragment.show(loginType, kind, stocks[position], item, this);
        }
    }

    public void updateTotal() {
        // Sums the checked amounts with BigDecimal so decimal strings stay exact. For example,
        // "100.50" and "200" checked give 300.50 and enable ordering; with nothing checked the
        // total is 0, signum is not 1, and the button is disabled.
        if (settings.size() == 0) {
            orderButton.setEnabled(false);
        } else {
            BigDecimal total = new BigDecimal(0);
            for (int i=0; i<settings.size(); i++) {
                PledgeItem item = settings.valueAt(i);
                if (item.checked) {
                    total = total.add(new BigDecimal(item.amount));
                }
            }
            totalLoanView.setText(total.toString());
            orderButton.setEnabled(total.signum() == 1);
        }
    }
}
