/*
 * Runs one LOF or ETF fund operation, chosen by the LofOperationType in the "QueryType" extra.
 * Operations that need a fund account get a plain toolbar and a single fragment. Split/merge and
 * ETF cash/stock subscription get a two-tab layout, where switchTab swaps between the pair and
 * rewrites queryType. Risk checks go through queryRisk and checkRiskSuitability, which hand the
 * work to one of two query actions and set a pending flag so onActivityResult routes the next
 * result to that action. Holding selection runs in LofHoldingSelectActivity, and the Position it
 * returns is applied to the current order fragment.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.order.FundOperationType;
import cn.com.ralvilix.trade.lof.EtfRiskCheckListener;
import cn.com.ralvilix.trade.lof.LofEtfCashFragment;
import cn.com.ralvilix.trade.lof.LofEtfStockFragment;
import cn.com.ralvilix.trade.lof.LofMergeFragment;
import cn.com.ralvilix.trade.lof.LofTransFragment;
import cn.com.ralvilix.trade.lof.OfflineSubscribeCancelFragment;
import cn.com.ralvilix.trade.lof.PurchaseFragment;
import cn.com.ralvilix.trade.lof.RedeemFragment;
import cn.com.ralvilix.trade.lof.RiskCheckCallback;
import cn.com.ralvilix.trade.lof.RiskQueryCallback;
import cn.com.ralvilix.trade.lof.SplitFragment;
import cn.com.ralvilix.trade.lof.SubscribeFragment;
import cn.com.ralvilix.trade.query2.HoldingQueryAction;
import cn.com.ralvilix.trade.query2.PositionQueryAction;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * LOF基金、ETF基金
 */

public class LofActivity extends LoginRequiredActivity
        implements TabLayout.OnTabSelectedListener, TradeOrderFragment.InteractionListener, EtfRiskCheckListener,
        RiskQueryCallback, LegacyTradeFragment.LegacyResumeListener {
    /**
     * Current order fragment, which receives the Position chosen in the holding selector. It is
     * not set for the offline-subscription cancel page.
     */
    private TradeOrderFragment contentFragment;
    private HoldingQueryAction orderPresenter;
    private PositionQueryAction transferPresenter;
    /**
     * The pending flags mark which query action owns the next activity result; onActivityResult
     * hands the result to that action and clears its flag.
     */
    private boolean orderPending;
    private boolean transferPending;
    /**
     * Index of the selected tab on tabbed pages, 0 or 1. It is read from the intent, overridden by
     * saved state and updated on each tab selection.
     */
    private int bsFlag;
    private String stockCode;
    private String secuId;
    private DialogPresenter dialogHelper;
    /**
     * Operation being shown. On tabbed pages it is rewritten to the active tab's member of the
     * pair, and that is the value onSaveInstanceState stores.
     */
    private LofOperationType queryType;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CommonToolBar commonToolBar;

    /**
     * Opens the holding selector with request code 5, passing the login type and the kind of
     * operation the holdings are for.
     */
    private void openHoldingSelect(FundOperationType orderType) {
        Intent intent = new Intent(this, LofHoldingSelectActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("QueryType", orderType);
        startActivityForResult(intent, 5);
    }

    /**
     * An optCode of "xj" goes to the position query with no security ID, exchange or amount; any
     * other code, including null, runs a holding query. The pending flag is set before the call,
     * so a result the action triggers finds it already set.
     */
    @Override
    public final void queryRisk(LoginAccount account, String optCode, String secuCode, RiskCheckCallback callback) {
        if (optCode != null && optCode.equals("xj")) {
            transferPending = true;
            transferPresenter.startFirstQuery(account, optCode, secuCode, null, null, null, callback);
        } else {
            orderPending = true;
            orderPresenter.startHoldingQuery(account, optCode, secuCode, callback);
        }
    }

    /**
     * Always uses the position query action and passes the full security details.
     */
    @Override
    public final void checkRiskSuitability(LoginAccount account, String opCode, String secuCode,
                                                String secuId, String exchange, String entrustAmount,
                                                RiskCheckCallback callback) {
        transferPending = true;
        transferPresenter.startFirstQuery(account, opCode, secuCode, secuId, exchange, entrustAmount, callback);
    }

    /**
     * Builds the fragment for a tab within the current pair: position 0 gives split or ETF cash,
     * any other position gives merge or ETF stock, and queryType follows. For example, position 1
     * on an ETF page sets ETFSTOCK and shows LofEtfStockFragment. The new fragment gets loginType,
     * StockCode and SecuId and replaces the container.
     */
    private void switchTab(int position) {
        switch (queryType) {
            case LOFSPLIT:
            case LOFMERGE:
                if (position == 0) {
                    queryType = LofOperationType.LOFSPLIT;
                    contentFragment = new SplitFragment();
                } else {
                    queryType = LofOperationType.LOFMERGE;
                    contentFragment = new LofMergeFragment();
                }
                break;

            case ETFCASH:
            case ETFSTOCK:
                if (position == 0) {
                    queryType = LofOperationType.ETFCASH;
                    contentFragment = new LofEtfCashFragment();
                } else {
                    queryType = LofOperationType.ETFSTOCK;
                    contentFragment = new LofEtfStockFragment();
                }
                break;

            default:
                break;
        }
        Fragment fragment = contentFragment;
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putString("StockCode", stockCode);
        args.putString("SecuId", secuId);
        fragment.setArguments(args);


        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, contentFragment)
                .commit();
    }

    /**
     * Every result is first offered to the pending query action, whatever the request code. If
     * both flags are set, only the order action gets the result and the transfer flag stays set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (orderPending) {
            orderPresenter.onActivityResult(requestCode, resultCode);
            orderPending = false;
        } else if (transferPending) {
            transferPresenter.onActivityResult(requestCode, resultCode);
            transferPending = false;
        }

        // Result from the holding selector. OK applies the chosen Position to the current
        // fragment, and cancel keeps the page. RESULT_FIRST_USER is passed on to this activity's
        // caller before finishing, and any other code just finishes.
        if (requestCode == 5) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Position pos = data.getParcelableExtra("Position");
                    contentFragment.applyOrderInfo(pos);
                    break;

                case Activity.RESULT_CANCELED:
                    break;

                case Activity.RESULT_FIRST_USER:
                    setResult(resultCode);
                    finish();
                    break;

                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras give the starting operation, tab and pre-filled stock. Saved state wins
        // for the tab and the operation, because tab switches may have changed them.
        queryType = (LofOperationType) getIntent().getSerializableExtra("QueryType");
        Intent intent = getIntent();
        if (intent != null) {
            bsFlag = intent.getIntExtra("BsFlag", 0);
            stockCode = intent.getStringExtra("StockCode");
            secuId = intent.getStringExtra("SecuId");
        }
        if (savedInstanceState != null) {
            bsFlag = savedInstanceState.getInt("BsFlag", 0);
            if (savedInstanceState.getSerializable("QueryType") != null) {
                queryType = (LofOperationType) savedInstanceState.getSerializable("QueryType");
            }
        }

        if (queryType != null) {
            // Fund-account operations use the plain toolbar and one fragment; the others use the
            // tabbed layout.
            if (queryType.needsFundAccount()) {
                setContentView(R.layout.common_activity);

                commonToolBar = (CommonToolBar) findViewById(R.id.toolbar);
                commonToolBar.setBackButton(true, backClickListener);
                setSupportActionBar(commonToolBar);
                switch (queryType) {
                    case LOFSUBSCRIBE:
                        commonToolBar.setTitle(getString(R.string.lofSubscribe));
                        break;

                    case LOFPURCHASE:
                        commonToolBar.setTitle(getString(R.string.lofPurchase));
                        break;

                    case LOFREDEEM:
                        commonToolBar.setTitle(getString(R.string.lofRedeem));
                        break;

                    case LOFTRANS:
                        commonToolBar.setTitle(getString(R.string.lofTrans));
                        break;

                    // Only the offline-subscription cancel page gets a cancel-all button in the
                    // toolbar.
                    case LOFETFSH:
                        commonToolBar.setTitle(getString(R.string.fundCancel));
                        commonToolBar.addTextButton(CommonToolBar.Slot.RIGHT1,
                                getString(R.string.order_cancel_all), cancelAllListener);
                        break;
                }
            } else {
                setContentView(R.layout.local_fund_segtab_activity);
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                findViewById(R.id.backBtn).setOnClickListener(backClickListener);
                tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                switch (queryType) {
                    case LOFSPLIT:
                    case LOFMERGE:
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.lofSplit));
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.lofMerge));
                        break;

                    case ETFCASH:
                    case ETFSTOCK:
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.cashSubscribe));
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.stockSubscribe));
                        break;
                }
                setSupportActionBar(toolbar);
                // The tab is selected before the listener is added, so this select does not call
                // switchTab, and the fragment is created only once below. getTabAt returns null
                // for an out-of-range index, which leaves the first added tab selected.
                TabLayout.Tab tab = tabLayout.getTabAt(bsFlag);
                if (tab != null) {
                    tab.select();
                }
                tabLayout.addOnTabSelectedListener(this);
            }
        }

        // The fragment is built only when the container is empty. After recreation the restored
        // fragment is kept, and if it is an order fragment it becomes contentFragment again so
        // holding selections still reach it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            if (queryType != null) {
                Fragment fragment;
                if (queryType.needsFundAccount()) {
                    switch (queryType) {
                        case LOFSUBSCRIBE:
                            contentFragment = new SubscribeFragment();
                            fragment = contentFragment;
                            break;

                        case LOFPURCHASE:
                            contentFragment = new PurchaseFragment();
                            fragment = contentFragment;
                            break;

                        case LOFREDEEM:
                            contentFragment = new RedeemFragment();
                            fragment = contentFragment;
                            break;

                        case LOFTRANS:
                            contentFragment = new LofTransFragment();
                            fragment = contentFragment;
                            break;

                        case LOFETFSH:
                            fragment = new OfflineSubscribeCancelFragment();
                            break;

                        // Any other fund-account operation also falls back to the cancel page,
                        // without setting contentFragment.
                        default:
                            fragment = new OfflineSubscribeCancelFragment();
                            break;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("loginType", loginType);
                    args.putString("StockCode", stockCode);
                    args.putString("SecuId", secuId);
                    fragment.setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .commit();
                } else {
                    switchTab(bsFlag);
                }
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof TradeOrderFragment) {
            contentFragment = (TradeOrderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // The two query actions are created on every onCreate, after the content is set up, and
        // they share one dialog presenter.
        dialogHelper = DialogFactory.forActivity(this);
        orderPresenter = new HoldingQueryAction(this, dialogHelper);
        transferPresenter = new PositionQueryAction(this, dialogHelper);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab index and operation so onCreate can restore them.
        outState.putInt("BsFlag", bsFlag);
        outState.putSerializable("QueryType", queryType);
    }

    // TabLayout events ////////////////////////////////////////////////////////////////////////

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // A tab change drops the stock code and security ID taken from the intent, so the new
        // tab's fragment starts empty. The content is then rebuilt for the tapped tab.
        bsFlag = tab.getPosition();
        stockCode = null;
        secuId = null;
        switchTab(bsFlag);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Opens the holding selector with the fund operation that matches the current one; both ETF
     * tabs use the same OLS type. Subscribe, purchase and the cancel page open nothing.
     */
    @Override
    public final void onStockSearchRequested() {
        switch (queryType) {
            case LOFREDEEM:
                openHoldingSelect(FundOperationType.REDEEM);
                break;

            case LOFTRANS:
                openHoldingSelect(FundOperationType.TRANSFER);
                break;

            case LOFSPLIT:
                openHoldingSelect(FundOperationType.SPLIT);
                break;

            case LOFMERGE:
                openHoldingSelect(FundOperationType.MERGE);
                break;

            case ETFCASH:
            case ETFSTOCK:
                openHoldingSelect(FundOperationType.OLS);
                break;
        }
    }



    @Override
    public final void onOrderCancelled() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!loginLaunched) {
        }
    }

    @Override
    public final void onResumeTrade() {

    }

    /**
     * Bound only on the offline-subscription cancel page. It asks the fragment currently in the
     * container to cancel all orders, and does nothing if that fragment is of another type.
     */
    private DebouncedClickListener cancelAllListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof OfflineSubscribeCancelFragment) {
                ((OfflineSubscribeCancelFragment) fragment).cancelAll();
            }
        }
    };
}
