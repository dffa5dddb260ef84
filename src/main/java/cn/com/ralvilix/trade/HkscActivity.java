/*
 * Shows one TradeMenuItem function per instance. onCreate reads the function from the
 * "HkscFunction" extra, defaulting to Main, then picks the layout, the toolbar title and buttons,
 * and the fragment for the container. Opening a sub-function starts a new instance of this same
 * class through startFunction with request code 4, so functions stack as separate screens.
 * Fragments report back through the listener methods: onAction from the menu, onRowsChanged for
 * detail pages, onCancelClick and onCancelFinished for declaration cancels, and onItemChecked for
 * trading rights. When a child started with code 4 returns, a DeclarationFragment in the container
 * is cleared.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.right.RightItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.hksc.CancelDeclarationFragment;
import cn.com.ralvilix.trade.hksc.DeclarationFragment;
import cn.com.ralvilix.trade.hksc.DeliverOrderFragment;
import cn.com.ralvilix.trade.hksc.HkscDeclareFragment;
import cn.com.ralvilix.trade.hksc.HkscMainFragment;
import cn.com.ralvilix.trade.hksc.HkscOrderList;
import cn.com.ralvilix.trade.hksc.HkscVoteFragment;
import cn.com.ralvilix.trade.hksc.NonSettlementFragment;
import cn.com.ralvilix.trade.hksc.PortfolioCostFragment;
import cn.com.ralvilix.trade.hksc.QueryRightFragment;
import cn.com.ralvilix.trade.hksc.StatementFragment;
import cn.com.ralvilix.trade.hksc.TradeActivityFragment;
import cn.com.ralvilix.trade.hksc.TradeMenuItem;
import cn.com.ralvilix.trade.hksc.VoteDeclarationFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.rightset.RightListAdapter;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HkscActivity extends LoginRequiredActivity implements DeclarationFragment.DeclarationCancelListener, HkscMainFragment.HkscMainFragmentListener, CancelDeclarationFragment.CancelFinishListener, LegacyTradeFragment.LegacyResumeListener, BaseNestedAdapter.OnRowsChangedListener, RightListAdapter.OnRightCheckedListener, ContentFragment.ContentFragmentListener {
    /**
     * The function this instance shows. It is set once in onCreate and is never null after that,
     * because a missing extra becomes Main.
     */
    private TradeMenuItem hkscFunction;
    private CommonToolBar toolBar;

    /**
     * Starts another instance of this activity for func. The optional extra bundle later becomes
     * the new fragment's arguments, with loginType added in onCreate. Request code 4 makes this
     * instance's onActivityResult run when the child returns.
     */
    private void startFunction(TradeMenuItem func, Bundle extra) {
        Intent i = new Intent(this, HkscActivity.class);
        i.putExtra("loginType", loginType);
        i.putExtra("HkscFunction", func);
        if (extra != null)
            i.putExtra("HkscFunctionArgs", extra);
        this.startActivityForResult(i, 4);
    }

    /**
     * Opens a detail page for the reported rows, chosen by this instance's function. Rows reported
     * under any other function, such as Main or Vote, are ignored. TradeRightQuery uses a
     * two-column page with an empty string argument and its own title.
     */
    @Override
    public final void onRowsChanged(ArrayList<QueryField> queryField) {
        if (hkscFunction != null)
            switch (hkscFunction) {
                case NonSettlementDetail:
                    TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.HKSC_NONSETTLEMENTDETAIL, queryField);
                    break;
                case StatementQuery:
                    TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.HKSC_STATEMENTDETAIL, queryField);
                    break;
                case DeliveryOrder:
                    TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.HKSC_DELIVERORDERDETAIL, queryField);
                    break;
                case PortfolioCost:
                    TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.HKSC_PORTFOLIOCOST, queryField);
                    break;
                case TradeRightQuery:
                    TradeNavigator.openDualColumnPage(this, loginType, queryField, "", "交易权限查询");
                    break;
            }
    }

    /**
     * Opens the trading-right setting page for the item checked in the rights list.
     */
    @Override
    public final void onItemChecked(RightItem item) {
        TradeNavigator.openTradeRightSet(this, loginType, item);
    }

    /**
     * Packs the chosen declaration's values under "cancelItem" and opens a CompanyActionCancel
     * instance. That instance's onCreate adds loginType to the same bundle and hands it to
     * CancelDeclarationFragment as arguments.
     */
    @Override
    public final void onCancelClick(HashMap<FieldKey, Object> values) {
        Bundle extra = new Bundle();
        extra.putSerializable("cancelItem", values);
        startFunction(TradeMenuItem.CompanyActionCancel, extra);
    }

    /**
     * Required by LegacyTradeFragment.LegacyResumeListener; this screen takes no action on it.
     */
    @Override
    public final void onResumeTrade() {
    }

    /**
     * Request code 4 is shared by startFunction, the target query screen and the fraction sell
     * order, and any result code counts. Only an instance whose container holds a
     * DeclarationFragment (the CompanyActionQuery one) clears it. For example, after the cancel
     * screen it opened finishes through onCancelFinished, its list is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            Fragment frg = this.getSupportFragmentManager().findFragmentById(R.id.container);
            if (frg != null && frg instanceof DeclarationFragment)
                ((DeclarationFragment) frg).clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hkscFunction = (TradeMenuItem) this.getIntent().getSerializableExtra("HkscFunction");
        // A launch without the extra, as for the entry screen, shows the main menu.
        if (this.hkscFunction == null)
            this.hkscFunction = TradeMenuItem.Main;
        // Vote and CompanyActionDeclaration use the scrolling layout, and all other functions use
        // the plain one. Both layouts are read for R.id.toolbar and R.id.container below.
        switch (this.hkscFunction) {
            case Vote:
            case CompanyActionDeclaration:
                this.setContentView(R.layout.common_scroll_activity);
                break;
            default:
                this.setContentView(R.layout.common_activity);
        }
		toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        toolBar.setBackButton(true, this.backClickListener);

        // The toolbar buttons chain functions together. Vote's "查询" opens VoteQuery,
        // CompanyActionDeclaration's "撤销" opens CompanyActionQuery, and TradeRightSetting's "查询"
        // opens TradeRightQuery, each as a new instance.
        switch (this.hkscFunction) {
            case Vote:
                toolBar.setTitle("投票申报");
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "查询", new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        startFunction(TradeMenuItem.VoteQuery, null);
                    }
                });
                break;
            case CompanyActionDeclaration:
                toolBar.setTitle("其他公司行为申报");
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "撤销", new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        startFunction(TradeMenuItem.CompanyActionQuery, null);
                    }
                });
                break;
            case CancelOrder:
                toolBar.setTitle(this.getString(R.string.cancel_order));
                // The cast relies on the CancelOrder branch below placing an HkscOrderList in the
                // container.
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, this.getString(R.string.order_cancel_all), new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        ((HkscOrderList) getSupportFragmentManager().findFragmentById(R.id.container)).cancelAll();
                    }
                });
                break;
            case NonSettlementDetail:
                toolBar.setTitle("未交收明细查询");
                break;
            case StatementQuery:
                toolBar.setTitle("交割单");
                break;
            case DeliveryOrder:
                toolBar.setTitle("对账单");
                break;
            case PortfolioCost:
                toolBar.setTitle("证券组合费查询");
                break;
            case VoteQuery:
                toolBar.setTitle("投票查询");
                break;
            case CompanyActionQuery:
            // The declaration query list and the cancel screen it opens share one title.
            case CompanyActionCancel:
                toolBar.setTitle("申报撤销");
                break;
            case TradeRightSetting:
                toolBar.setTitle("交易权限设置");
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT2, "查询", new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        startFunction(TradeMenuItem.TradeRightQuery, null);
                    }
                });
                break;
            case TradeRightQuery:
                toolBar.setTitle("交易权限查询");
                break;
            default:
                toolBar.setTitle(this.getString(R.string.hksc));
        }

        // The toolbar setup above runs on every onCreate, but the fragment is created only when
        // the container is empty. After recreation, the restored fragment is kept along with its
        // state.
        if (this.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment;
            switch (this.hkscFunction) {
                case Vote:
                    fragment = new HkscVoteFragment();
                    break;
                case CompanyActionDeclaration:
                    fragment = new HkscDeclareFragment();
                    break;
                case CancelOrder:
                    fragment = new HkscOrderList();
                    break;
                case NonSettlementDetail:
                    fragment = new NonSettlementFragment();
                    break;
                case StatementQuery:
                    fragment = new StatementFragment();
                    break;
                case DeliveryOrder:
                    fragment = new DeliverOrderFragment();
                    break;
                case PortfolioCost:
                    fragment = new PortfolioCostFragment();
                    break;
                case VoteQuery:
                    fragment = new VoteDeclarationFragment();
                    break;
                case CompanyActionQuery:
                    fragment = new DeclarationFragment();
                    break;
                case CompanyActionCancel:
                    fragment = new CancelDeclarationFragment();
                    break;
                case TradeRightSetting:
                    fragment = new TradeActivityFragment();
                    break;
                case TradeRightQuery:
                    fragment = new QueryRightFragment();
                    break;
                default:
                    fragment = new HkscMainFragment();
            }
            // The caller's "HkscFunctionArgs" bundle, or a new one, becomes the fragment's
            // arguments, so every fragment gets loginType alongside whatever the caller packed.
            Bundle extra = this.getIntent().getBundleExtra("HkscFunctionArgs");
            if (extra == null)
                extra = new Bundle();
            extra.putSerializable("loginType", this.loginType);
            fragment.setArguments(extra);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /** The main page (HkscMainFragment, a ContentFragment) names itself here. */
    @Override
    public final void showTitle(String title) {
        // A null title leaves the current title, as set in onCreate, in place.
        if (toolBar != null && title != null)
            toolBar.setTitle(title);
    }

    /**
     * Required by ContentFragment.ContentFragmentListener; nothing is done here.
     */
    @Override
    public final void onTextContentShown() {
    }

    /**
     * Closing this instance returns request code 4 to the instance that opened it, whose
     * onActivityResult then clears its DeclarationFragment.
     */
    @Override
    public final void onCancelFinished() {
        this.finish();
    }

    /**
     * Routes a menu choice one of three ways. Queries and settings go to TradeNavigator pages.
     * Vote, CompanyActionDeclaration, CancelOrder, the statement and settlement queries and
     * TradeRightSetting start a new instance through startFunction. The rest start another
     * activity directly. Items with no case, including Main, do nothing.
     */
    @Override
    public final void onAction(TradeMenuItem item) {
        switch (item) {
            case OrderQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_ORDERQUERY);
                break;
            case BargainQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_BARGAINQUERY);
                break;
            case RevolvingFundQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_REVOLINGFUNDQUERY);
                break;
            case DebtQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_DEBTQUERY);
                break;
            case ExchangeRateQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_EXCHANGERATE);
                break;
            case SpreadQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_SPREAD);
                break;
            case TargetStockQuery:
                // Passes only loginType, which HkscTargetQueryActivity hands on as its fragment's
                // arguments.
                Intent i = new Intent(this, HkscTargetQueryActivity.class);
                i.putExtra("loginType", loginType);
                this.startActivityForResult(i, 4);
                break;
            case LimitQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_LIMIT);
                break;
            case TransactionCalendar:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_TRANSCATIONCALENDAR);
                break;
            case clickNotificationQuery:
                TradeNavigator.openTradePage(this, loginType, TradePageType.HKSC_NOTIFYQUERY);
                break;
            case DefaultMarketSetting:
                TradeNavigator.openSimpleTrade(this, loginType);
                break;
            case Vote:
            case CompanyActionDeclaration:
                this.startFunction(item, null);
                break;
            case CancelOrder:
                this.startFunction(item, null);
                break;
            case StatementQuery:
            case DeliveryOrder:
            case NonSettlementDetail:
            case PortfolioCost:
                this.startFunction(item, null);
                break;
            case TradeRightSetting:
                this.startFunction(item, null);
                break;
            case Buy:
                // Buy and SellLot open the collateral trade pages with a null argument.
                TradeNavigator.openCollateralBuy(this, null);
                break;
            case SellLot:
                TradeNavigator.openCollateralSell(this, null);
                break;
            case SellFraction:
                // Always uses the common login type, not this instance's, with the fixed extras
                // "TradeOrderType" 4 and "BsFlag" 2.
                Intent iFraction = new Intent(this, TradeOrderActivity.class);
                iFraction.putExtra("loginType", LoginType.LOGIN_TYPE_COMMON);
                iFraction.putExtra("TradeOrderType", 4);
                iFraction.putExtra("BsFlag", 2);
                startActivityForResult(iFraction, 4);
                break;
            default:
                break;
        }
    }
}
