/*
 * Hosts one order-entry fragment chosen by two launch values: tradeOrderType picks the business (0
 * to 5) and bsFlag picks the side, which the user switches with tabs. Selecting a tab stores its
 * position in bsFlag, rebuilds the fragment through initFragment and swaps it into orderFrame.
 * When the fragment asks for a stock, onStockSearchRequested starts a picker with request code 5
 * or 6. onActivityResult then hands the chosen Position or stock code back to currentFragment.
 * bsFlag survives recreation through the saved state, and a bsFlag of 2 switches to a layout with
 * no tabs.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.hksc.BaseOrderFragment;
import cn.com.ralvilix.trade.sharetransfer.OrderSelectListener;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferOrder;
import cn.com.ralvilix.trade.sharetransfer.ShareTransferOrderFragment;
import cn.com.ralvilix.trade.margin.CollateralTransferInFragment;
import cn.com.ralvilix.trade.margin.CollateralTransferOutFragment;
import cn.com.ralvilix.trade.margin.CreditBuyFragment;
import cn.com.ralvilix.trade.margin.CreditSellFragment;

/**
 * Receives tab changes from its own TabLayout and callbacks from the hosted fragment. onOrderSent
 * closes the screen, onTradeAccountNeeded opens a trade account screen, and onStockSearchRequested
 * starts a picker.
 */
public class TradeOrderActivity
        extends LoginRequiredActivity
        implements TabLayout.OnTabSelectedListener,
        TradeOrderFragment.InteractionListener,
        BaseOrderFragment.TradeAccountListener,
        ShareTransferOrderFragment.FraListener {

    // 交易类型
    private int tradeOrderType;
    // 侧
    private int bsFlag;

    private TabLayout tabLayout;
    /**
     * The fragment now shown in orderFrame. onActivityResult passes picker results to it, so it
     * must be the fragment actually displayed; onCreate ensures this after recreation by reloading
     * it from the fragment manager.
     */
    private TradeOrderFragment currentFragment;

    /**
     * Maps (tradeOrderType, bsFlag) to a new fragment. bsFlag 0 gives the buy-side class and any
     * other value the sell-side class, except type 4, which has three: 0 buy, 1 SellTypeFragment,
     * anything else SellFragment (the bsFlag 2 path). For example, type 2 with bsFlag 1 yields
     * CreditSellFragment. It only creates the instance; callers set arguments and commit it. A
     * type outside 0 to 5 leaves currentFragment as it was.
     */
    private void initFragment() {
        switch (tradeOrderType) {
            case 0:
                if (bsFlag == 0) {
                    currentFragment = new BuyFragment();
                }
                else {
                    currentFragment = new SellOrderFragment();
                }
                break;
            case 2:
                if (bsFlag == 0) {
                    currentFragment = new CreditBuyFragment();
                }
                else {
                    currentFragment = new CreditSellFragment();
                }
                break;
            case 3:
                if (bsFlag == 0) {
                    currentFragment = new CollateralTransferInFragment();
                }
                else {
                    currentFragment = new CollateralTransferOutFragment();
                }
                break;
            case 4:
                if (bsFlag == 0) {
                    currentFragment = new cn.com.ralvilix.trade.hksc.BuyFragment();
                }
                else if (bsFlag == 1) {
                    currentFragment = new cn.com.ralvilix.trade.hksc.SellTypeFragment();
                }
                else {
                    currentFragment = new cn.com.ralvilix.trade.hksc.SellFragment();
                }
                break;
            case 1:
                if (bsFlag == 0) {
                    currentFragment = new cn.com.ralvilix.trade.margin.BuyFragment();
                }
                else {
                    currentFragment = new cn.com.ralvilix.trade.margin.SellFragment();
                }
                break;
            case 5:
                if (bsFlag == 0) {
                    currentFragment = new cn.com.ralvilix.trade.sharetransfer.BuyFragment();
                }
                else {
                    currentFragment = new cn.com.ralvilix.trade.sharetransfer.SellFragment();
                }
                break;
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tab index doubles as bsFlag because onCreate adds the buy tab first and the sell tab
        // second, so position 0 is buy and 1 is sell.
        bsFlag = tab.getPosition();
        initFragment();

        // A tab switch passes only loginType; the StockCode, Market, SecuId and funcArg values
        // given to the first fragment in onCreate are not carried over.
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        currentFragment.setArguments(bundle);

        // replace rather than add, so the previous side's fragment leaves orderFrame.
        getSupportFragmentManager().beginTransaction().replace(R.id.orderFrame, currentFragment).commit();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onOrderSent() {
        // After a successful order the screen closes, returning to whatever launched it.
        finish();
    }

    @Override
    public final void onOrderCancelled() {
    }

    @Override
    public final void onTradeAccountNeeded() {
        TradeNavigator.openSimpleTrade(this, loginType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 5 is used by onStockSearchRequested for the holding-stock pickers;
        // RESULT_OK carries a Position parcel that the current fragment takes its order fields
        // from.
        if (requestCode == 5) {
            switch (resultCode) {
                case RESULT_OK: {
                    Position position = intent.getParcelableExtra("Position");
                    currentFragment.applyOrderInfo(position);
                    return;
                }
                case RESULT_CANCELED:
                    return;
                // RESULT_FIRST_USER is forwarded to this activity's caller with setResult and then
                // falls through to the finish() at the end, so a picker can close the order screen
                // too; any other code finishes without setting a result.
                case RESULT_FIRST_USER:
                    setResult(resultCode);
                    break;
                default:
                    finish();
                    return;
            }
        } else if (requestCode == 6) {
            switch (resultCode) {
                case RESULT_OK: {
                    String stockCode = intent.getStringExtra("StockCode");
                    currentFragment.setStockCode(stockCode);
                    return;
                }
                case RESULT_CANCELED:
                    return;
                case RESULT_FIRST_USER:
                    setResult(resultCode);
                    break;
                default:
                    finish();
                    return;
            }
        } else {
            // Codes other than 5, 6 and 150 are ignored and the activity stays open.
            if (requestCode != 150) {
                return;
            }
            switch (resultCode) {
                case RESULT_OK: {
                    // The selected order reaches the fragment only if it implements
                    // OrderSelectListener; otherwise it is dropped and the screen stays open.
                    ShareTransferOrder so = intent.getParcelableExtra("orderparam");
                    if (currentFragment instanceof OrderSelectListener) {
                        ((OrderSelectListener) currentFragment).onOrderSelected(so);
                    }
                    return;
                }
                case RESULT_CANCELED:
                    return;
                case RESULT_FIRST_USER:
                    setResult(resultCode);
                    break;
                default:
                    // Unlike the two branches above, an unexpected result code here breaks rather
                    // than returns, reaching the same finish() call.
                    break;
            }
        }
        // Reached only from the RESULT_FIRST_USER branches and from the default of the 150 branch.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String stockCode = null;
        String market = null;
        String secuId = null;
        Bundle arg = null;
        Intent intent = getIntent();
        if (null != intent) {
            // Missing extras default to type 0 (plain buy and sell) and side 0 (buy).
            tradeOrderType = intent.getIntExtra("TradeOrderType", 0);
            bsFlag = intent.getIntExtra("BsFlag", 0);
            stockCode = intent.getStringExtra("StockCode");
            market = intent.getStringExtra("Market");
            secuId = intent.getStringExtra("SecuId");
            arg = intent.getBundleExtra("funcArg");
        }
        // The saved side overrides the launch extra, so after rotation the side the user last
        // chose is restored instead of the initial one.
        if (savedInstanceState != null) {
            bsFlag = savedInstanceState.getInt("BsFlag", 0);
        }

        // Side 2 is the fraction-sell mode: a separate layout with a fixed title and no TabLayout,
        // so tabLayout stays null and no tab listener is registered.
        if (bsFlag == 2) {
            setContentView(R.layout.hksc_sell_fraction_activity);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getString(R.string.sellFraction));
        } else {
            setContentView(R.layout.trade_order_activity);

            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            // For every type, tabs are added buy first and sell second, matching the bsFlag values
            // initFragment expects.
            switch (tradeOrderType) {
                case 0:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.sell));
                    break;
                case 2:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.rzBuy));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.rqSell));
                    break;
                case 3:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.collateralTransferIn));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.collateralTransferOut));
                    break;
                case 4:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.sellLot));
                    break;
                case 1:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.dbpBuy));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.dbpSell));
                    break;
                case 5:
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.buy));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.sell));
                    break;
            }
            // getTabAt returns null when no tab exists at that index, for example when
            // tradeOrderType matched no case and no tabs were added.
            TabLayout.Tab tab = tabLayout.getTabAt(bsFlag);
            if (tab != null) {
                tab.select();
            }
            // The listener is attached only after the initial select(), so selecting the starting
            // tab here does not fire onTabSelected and build a second fragment; onCreate builds
            // the first one below.
            tabLayout.addOnTabSelectedListener(this);
        }
        findViewById(R.id.backBtn).setOnClickListener(backClickListener);

        // After recreation the fragment manager has already restored the previous fragment into
        // orderFrame, so it is reused with its own arguments; a new one is built only on first
        // launch.
        currentFragment = (TradeOrderFragment) getSupportFragmentManager().findFragmentById(R.id.orderFrame);
        if (currentFragment == null) {
            initFragment();
            if (null == arg) {
                arg = new Bundle();
            }
            // These keys are written into the caller's funcArg bundle when one was supplied, so
            // the fragment sees the caller's own keys alongside these.
            arg.putSerializable("loginType", loginType);
            arg.putString("StockCode", stockCode);
            arg.putString("Market", market);
            arg.putString("SecuId", secuId);
            currentFragment.setArguments(arg);
            getSupportFragmentManager().beginTransaction().replace(R.id.orderFrame, currentFragment).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen side so that onCreate can restore both the tab and the choice of the
        // fraction-sell layout.
        outState.putInt("BsFlag", bsFlag);
    }

    @Override
    public final void onStockSearchRequested() {
        // Each branch picks a stock source for the current business and side. Pickers started here
        // with request codes 5 or 6 are answered in onActivityResult. Types 0 and 1, and the sell
        // side of type 3, go through TradeNavigator instead.
        switch (tradeOrderType) {
            case 0:
                TradeNavigator.openHoldingStockSelect(this, loginType);
                break;
            case 3:
                if (bsFlag == 0) {
                    Intent intent = new Intent(this, TransferableHoldingStockSelectActivity.class);
                    intent.putExtra("loginType", loginType);
                    startActivityForResult(intent, 5);
                } else {
                    TradeNavigator.openHoldingStockSelect(this, loginType);
                }
                break;
            case 4:
            {
                Intent intent = new Intent(this, HoldingStockSelectActivity.class);
                intent.putExtra("loginType", loginType);
                // Types 4 and 5 use the same picker class and differ only by the CAT value: 2 here
                // and 3 below.
                intent.putExtra("CAT", 2);
                startActivityForResult(intent, 5);
                break;
            }
            case 1:
                TradeNavigator.openHoldingStockSelect(this, loginType);
                break;
            case 2:
                if (bsFlag == 0) {
                    Intent intent = new Intent(this, CreditTargetSelectorActivity.class);
                    // The credit selector always receives the credit login type rather than this
                    // activity's loginType; SHORT_TARGET_KEY is false for the buy side and true
                    // for the sell side.
                    intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
                    intent.putExtra(CreditTargetSelectorActivity.SHORT_TARGET_KEY, false);
                    startActivityForResult(intent, 6);
                } else {
                    Intent intent = new Intent(this, CreditTargetSelectorActivity.class);
                    intent.putExtra("loginType", LoginType.LOGIN_TYPE_CREDIT);
                    intent.putExtra(CreditTargetSelectorActivity.SHORT_TARGET_KEY, true);
                    startActivityForResult(intent, 6);
                }
                break;
            case 5:
            {
                Intent intent = new Intent(this, HoldingStockSelectActivity.class);
                intent.putExtra("loginType", loginType);
                intent.putExtra("CAT", 3);
                startActivityForResult(intent, 5);
                break;
                }
        }
    }
}
