/*
 * Shows a swipeable set of stock quote detail pages and routes the actions raised by its pages and
 * fragments either to other screens or to a quick-order controller. onCreate reads the stock list,
 * start position and flags from the launching Intent, builds a DetailPagerAdapter over the list
 * and creates the QuickOrderController, whose current stock is kept in step with the selected
 * page. Several callbacks read the current stock as stocks.get(viewPager.getCurrentItem()) and
 * pass it in Intent extras to StockDetailCommnActivity or other activities. Refresh, order-point,
 * BS5 and tip updates reach the visible page through the adapter's primaryFragment, and do nothing
 * while that is null.
 */
package cn.com.ralvilix.hq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.hq.detail.DetailPagerAdapter;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.StockDetailListener;
import cn.com.ralvilix.hq.detail.StockDetailPortFragment;
import cn.com.ralvilix.hq.detail.StockTipView;
import cn.com.ralvilix.hq.detail.financial.TextCallback;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;
import cn.com.ralvilix.hq.detail.hq.HqDetailView;
import cn.com.ralvilix.hq.detail.hq.Refreshable;
import cn.com.ralvilix.hq.detail.hq.StatusView;
import cn.com.ralvilix.hq.detail.hq.StatusViewFactory;
import cn.com.ralvilix.hq.detail.hq.StockHqFragment;
import cn.com.ralvilix.hq.detail.hq.StockStatusView;
import cn.com.ralvilix.hq.detail.OrderMenuPopup.OrderMenuListener.OrderAction;
import cn.com.ralvilix.hq.detail.prices.BondSameTypeClickListener;
import cn.com.ralvilix.hq.detail.prices.StockClickListener;
import cn.com.ralvilix.hq.detail.prices.ZgClickListener;
import cn.com.ralvilix.hq.detail.tabs.OnNewsClickListener;
import cn.com.ralvilix.hq.detail.tabs.OnNewsMoreClickListener;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.StockPortfolioActivity;
import cn.com.ralvilix.talent.TalentFunction;
import cn.com.ralvilix.talent.TalentLauncher;
import cn.com.ralvilix.talent.TalentResultHandler;
import cn.com.ralvilix.talent.TalentViewActivity;
import cn.com.ralvilix.talent.consult2.FocusDataCallback;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.trade.quickorder.OrderQueryFragment;
import cn.com.ralvilix.trade.quickorder.QuickOrderDialog;
import cn.com.ralvilix.util.BrowserLauncher;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.ValueCallback;

import java.util.ArrayList;

/**
 * 股票行情详情
 */
public class StockDetailActivity extends BaseToolBarActivity implements ViewPager.OnPageChangeListener, OnSectionItemListener,
        StockTipView.TipListener, TextCallback, OnNewsClickListener, OnNewsMoreClickListener, StockDetailListener,
        StockHqFragment.OnStockHqListener, StatusViewFactory, StockClickListener,
        BondSameTypeClickListener, ZgClickListener, ContentViewHolder.ViewItemClickListener,
        OrderQueryFragment.OrderQueryListener, QuickOrderDialog.OnQuickOrderListener, ValueCallback {

    /**
     * Package-private. Once onCreate finds a starting stock, its adapter is a DetailPagerAdapter,
     * and the click and result handlers below cast it to that type.
     */
    ViewPager viewPager;

    /**
     * Stocks being paged through, read from the "list" extra. The page index equals the list
     * index, so the toolbar title and every current-stock lookup use the same position.
     */
    private ArrayList<StockItem> stocks;
    /**
     * Read from the "followInfo" extra and passed unchanged to the controller with every trade
     * action.
     */
    private FollowInfo followInfo;
    /**
     * Last created status view. createView reuses it while the requested type matches its layout
     * resource.
     */
    private HqDetailView detailView;
    private CommonToolBar toolBar;
    /**
     * True when another instance opened this one through onStockClick. In that case the next stock
     * click finishes this screen instead of stacking another.
     */
    private boolean fromAh = false;

    /**
     * Holds the callback stored by onItemUpdated and receives every onActivityResult call first.
     */
    private TalentResultHandler talentHelper = new TalentResultHandler();
    /**
     * Quick-order controller. It is built after stocks is read so its current stock can be seeded
     * from the start position.
     */
    private QuickOrderController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hq_activity_stockdetail);

        toolBar = (CommonToolBar)findViewById(R.id.toolbar);
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            toolBar.setBackButton(true, backClickListener);
            // The search button in the second right slot uses the inherited homeClickListener. The
            // refresh button fills the first right slot only when a starting stock exists.
            toolBar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, homeClickListener);
        }

        viewPager = (ViewPager)findViewById(R.id.viewpager);

        // Reads the Intent extras: the "isFromAh" flag, the "list" of stocks and the "position" of
        // the first page shown, which defaults to 0.
        fromAh = getIntent().getBooleanExtra("isFromAh", false);
        stocks = getIntent().getParcelableArrayListExtra("list");
        final int position = getIntent().getIntExtra("position", 0);
        if (stocks != null) {
            final StockItem stock = stocks.get(position);
            if (stock != null) {
                if (toolBar != null) {
                    toolBar.setTitle(stock.name + " " + stock.code);
                    toolBar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refreshes only the visible page. The news and info tabs are
                            // refreshed only if they are currently shown, while the quote fragment
                            // is cast to Refreshable and always refreshed.
                            final DetailPagerAdapter pagerAdapter = (DetailPagerAdapter)viewPager.getAdapter();
                            if (pagerAdapter.primaryFragment != null) {
                                final StockDetailPortFragment fragment = pagerAdapter.primaryFragment;
                                if (fragment.newsFragment != null && fragment.isNewsVisible()) {
                                    fragment.newsFragment.refreshCurrent(true);
                                }
                                if (fragment.infoFragment != null && fragment.isInfoVisible()) {
                                    fragment.infoFragment.notifyCurrentToggled(true);
                                }
                                if (fragment.quoteFragment != null) {
                                    ((Refreshable) fragment.quoteFragment).onRefresh();
                                }
                            }
                        }
                    });
                }

                final DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager(), stocks);
                viewPager.setAdapter(adapter);
                // Keeps one page alive on each side. The page-change listener is added after
                // setCurrentItem, so the initial selection does not reach onPageSelected; that is
                // why the title is set directly above.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(this);
            }
        }
        followInfo = getIntent().getParcelableExtra("followInfo");

        presenter = new QuickOrderController(this);

        // Looks up the start stock with a bounds check. For example, a one-item list with position
        // 0 seeds the controller with that item, while a null list leaves curStockItem unset.
        final StockItem stock;
        if (stocks != null && position < stocks.size()) {
            stock = stocks.get(position);
        } else {
            stock = null;
        }
        if (stock != null) {
            presenter.curStockItem = stock;
        }

        // When the activity is recreated, clearFragments is called so the controller starts from a
        // cleared fragment state.
        if (savedInstanceState != null) {
            presenter.clearFragments();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The controller's saved state travels with the activity's Bundle: it is written in
        // onSaveInstanceState and read back here after the base class restores.
        if (presenter != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    // Page scroll progress
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Page selected: show the new stock and reset the quick order state
    @Override
    public void onPageSelected(int position) {
        // Keeps the title and controller in step with the stock swiped to. Clearing the left slot
        // also removes the horn button added by bindHornButton, and any open order fragment is
        // dismissed so it cannot act on the previous stock.
        final StockItem item = stocks.get(position);
        if ((item != null) && (toolBar != null)) {
            toolBar.setTitle(item.name + " " + item.code);
            toolBar.clearSlot(CommonToolBar.Slot.LEFT);
        }
        if (presenter != null) {
            presenter.curStockItem = item;
            presenter.dismissOrderFragment();
        }
    }

    // Page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSectionItemSelected(int type, ArrayList<StockItem> stocks) {
        ActivityLauncher.startStockDetail(this, type, stocks);
    }

    @Override
    public void onStockClick(StockItem stock) {
        // Alternates between two screens. The first click opens a new single-stock detail flagged
        // isFromAh, and a click inside that screen just finishes it, returning to the previous one
        // instead of piling up instances.
        if (fromAh) {
            finish();
        } else {
            final Intent intent = new Intent(this, StockDetailActivity.class);
            intent.putExtra("position", 0);
            ArrayList<StockItem> stockList = new ArrayList<StockItem>();
            stockList.add(stock);
            intent.putParcelableArrayListExtra("list", stockList);
            intent.putExtra("isFromAh", true);
            startActivity(intent);
        }
    }

    @Override
    public void onZgClick(StockItem stock) {
        // Unlike onStockClick, this always starts a new single-stock detail without the isFromAh
        // flag, so repeated clicks stack screens.
        Intent intent = new Intent(this, StockDetailActivity.class);
        intent.putExtra("position", 0);
        ArrayList<StockItem> stockList = new ArrayList<StockItem>();
        stockList.add(stock);
        intent.putParcelableArrayListExtra("list", stockList);
        startActivity(intent);
    }

    @Override
    public void onDataLoaded(ArrayList<OrderRecord> orders, final int stockNumber) {
        presenter.startOrderPoint(orders, stockNumber, false);
    }

    @Override
    public void onOrderReady(OrderRecord record) {
        // Order points are drawn only when the visible page's quote fragment is an
        // HqDetailFragment; other quote fragment types ignore the record.
        final DetailPagerAdapter pagerAdapter = (DetailPagerAdapter)viewPager.getAdapter();
        if (pagerAdapter.primaryFragment != null) {
            final StockDetailPortFragment fragment = pagerAdapter.primaryFragment;
            if (fragment.quoteFragment instanceof HqDetailFragment) {
                ((HqDetailFragment) fragment.quoteFragment).updateOrderPoints(record);
            }
        }
    }

    /**
     * Enabling registers the visible page fragment as the BS5 select listener, and disabling
     * clears it. onQuickOrderDismissed calls this with false.
     */
    public void setBs5SelectEnabled(boolean enabled) {
        final DetailPagerAdapter adapter = (DetailPagerAdapter)viewPager.getAdapter();
        if (adapter.primaryFragment != null) {
            final StockDetailPortFragment fragment = adapter.primaryFragment;
            if (fragment.quoteFragment instanceof HqDetailFragment) {
                if (!enabled) {
                    ((HqDetailFragment) fragment.quoteFragment).setBS5SelectListener(null);
                } else {
                    ((HqDetailFragment) fragment.quoteFragment).setBS5SelectListener(fragment);
                }
            }
        }
    }

    @Override
    public void openHistory(StockItem stock) {
        final Intent intent = new Intent(this, StockDetailCommnActivity.class);

        // Money-market funds of either listed market section open HISTORY_YIELD, and any other
        // stock opens NAV_HISTORY. StockDetailCommnActivity maps these to
        // MoneyMarketHistoryFragment and NavHistoryFragment.
        if (stock.matchesType(MarketSection.FUND_SS_MONETARY) || stock.matchesType(MarketSection.FUND_CN_MONETARY)) {
            intent.putExtra("type", InfoType.HISTORY_YIELD);
        } else {
            intent.putExtra("type", InfoType.NAV_HISTORY);
        }
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    @Override
    public void onResult(String cmd, String title) {
        // Opens the CWZB view for the current page's stock. StockDetailCommnActivity uses cmd to
        // build FinanceTabFragment and title for its "name-title" heading.
        final Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", InfoType.CWZB);
        intent.putExtra("cmd", cmd);
        intent.putExtra("title", title);
        final int position = viewPager.getCurrentItem();
        final StockItem stock = stocks.get(position);
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    @Override
    public void onTransactionDetailClick(float preClose, int lotSize, int precision) {
        // The "zrsp", "lotsize" and "precision" extras carry the previous close, lot size and
        // price precision. The receiver falls back to 0, 100 and 2 when they are absent.
        final Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", InfoType.TRANSACTION_DETAIL);
        intent.putExtra("zrsp", preClose);
        intent.putExtra("lotsize", lotSize);
        intent.putExtra("precision", precision);
        final int position = viewPager.getCurrentItem();
        final StockItem stock = stocks.get(position);
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    @Override
    public void onItemUpdated(TalentDetail detail, FocusDataCallback callback) {
        // The callback is stored before the detail is opened, so talentHelper already holds it
        // when this activity's onActivityResult passes it the result.
        talentHelper.resultListener = callback;
        TalentLauncher.openDetail(this, detail);
    }

    @Override
    public void accept(Object obj) {
        // ValueCallback entry point. It expects a TalentDetail and opens it without storing a
        // result callback.
        TalentDetail detail = (TalentDetail) obj;
        TalentLauncher.openDetail(this, detail);
    }

    @Override
    public void onMoreClick(InfoType type) {
        final Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", type);
        final int postion = viewPager.getCurrentItem();
        StockItem stock = stocks.get(postion);
        // A null list entry is replaced by a new StockItem that has only a default name, so the
        // receiver still gets a "stock" extra.
        if (stock == null) {
            stock = new StockItem();
            stock.name = "股票";
        }
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    @Override
    public void onDiagnose(StockItem stock) {
        ActivityLauncher.startStockDiagnose(this, stock);
    }

    @Override
    public void onWarn(StockItem stock) {
        // The early-warning screen also receives the trade login type from AppConfig.
        ActivityLauncher.startStockEarlyWarn(this, stock, AppConfig.getTradeLoginType());
    }

    @Override
    public void onNewsClick(InfoType type, int position, ArrayList<NewsItem> newsList) {
        // Uses the same extras as the matching handler in StockDetailCommnActivity: the tapped
        // position, the type and the whole news list.
        final Intent intent = new Intent(this, StockDetailListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("list", newsList);
        startActivity(intent);
    }

    @Override
    public HqDetailView createView(StockItem stock, int type) {
        // Reuse path: if the cached view's layout resource equals the requested type, the view is
        // just rebound and the toolbar subtitle stays. For example, two calls with TYPE_STATUS
        // create one StockStatusView and rebind it on the second call.
        if ((detailView != null) && (detailView.getLayoutRes() == type)) {
            detailView.bindItem(stock);
            return detailView;
        }

        switch (type) {
            case StatusViewFactory.StatusViewType.TYPE_SIMPLE:
                detailView = new StatusView(this);
                break;
            case StatusViewFactory.StatusViewType.TYPE_STATUS:
                detailView = new StockStatusView(this);
                break;
            // Unknown types return null and leave the cached view and the subtitle unchanged.
            default:
                return null;
        }

        // A newly created view becomes the toolbar subtitle before it is bound to the stock.
        toolBar.setSubTitleView(detailView.getContentView());

        detailView.bindItem(stock);
        return detailView;
    }

    @Override
    public void onTradeAction(OrderAction action, StockInfo stockInfo) {
        presenter.startOrder(action, stockInfo, followInfo);
    }

    @Override
    public void onLoginRequested(LoginType type, StockItem stockItem) {
        // A login request for a stock is forwarded to the controller's startCancel together with
        // the login type.
        presenter.startCancel(type, stockItem);
    }

    @Override
    public void onLoginClick(LoginType type) {
        presenter.startQuickQuery(type);
    }

    @Override
    public void onStockCodeChanged(String code) {
        // A changed stock code updates the order price through the controller.
        presenter.setOrderPrice(code);
    }

    @Override
    public void openStockRelation(StockItem stock) {
        final Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", InfoType.STOCK_RELATION);
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    @Override
    public void onHomeClicked() {
        ActivityLauncher.openStockSearch(this);
    }

    @Override
    public void onPriceClick(String price) {
        // A tapped price becomes the controller's order price value.
        presenter.setOrderPriceValue(price);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // talentHelper sees the result before the base class and the controller; the controller
        // also receives the result code.
        talentHelper.onActivityResult(requestCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResultCode(requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open order fragment. Only when nothing was dismissed does the
        // activity handle back normally.
        final boolean orderDismissed = presenter.dismissOrderFragment();

        if (!orderDismissed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onOptionSelected(String stockCode, int directionType, String stockPrice, int orderNumber) {
        // Values chosen in the order option list go to the controller as order input.
        presenter.submitOrderInput(stockCode, directionType, stockPrice, orderNumber);
    }

    @Override
    public void onTipVisible() {
        // The AppConfig flag decides between showing the tip bar now and offering a horn button in
        // the left slot that brings the tip back.
        if (AppConfig.isShowTipStockInPortfolio()) {
            refreshStockTip();
        } else {
            bindHornButton();
        }
    }

    private void refreshStockTip() {
        final DetailPagerAdapter adapter = (DetailPagerAdapter)viewPager.getAdapter();
        if (adapter.primaryFragment != null) {
            final StockTipView stockTip = adapter.primaryFragment.stockTip;
            // The tip is shown only when a helper exists and reports tips. Otherwise it is hidden,
            // so earlier text does not stay visible.
            final boolean hasTips = (stockTip.tipHelper != null) && stockTip.tipHelper.hasTips();
            if (hasTips) {
                stockTip.tipText.setText(stockTip.tipHelper.tips);
                stockTip.setVisibility(View.VISIBLE);
            } else {
                stockTip.setVisibility(View.GONE);
            }
        }
    }

    private void bindHornButton() {
        // Tapping the horn shows the tip, stores the setting as true and removes the horn, which
        // is the reverse of onTipClose.
        toolBar.addIconButton(CommonToolBar.Slot.LEFT, R.drawable.horn_bar_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStockTip();
                AppConfig.setShowTipStockInPortfolio(true);
                toolBar.clearSlot(CommonToolBar.Slot.LEFT);
            }
        });
    }

    @Override
    public void onTipClick() {
        final int position = viewPager.getCurrentItem();
        // Opens the portfolio screen with the current page's code and name under "stkCode" and
        // "stkName".
        final StockItem stockItem = stocks.get(position);
        String code = stockItem.code;
        String name = stockItem.name;

        Bundle bundle = new Bundle();
        bundle.putString("stkCode", code);
        bundle.putString("stkName", name);
        StockPortfolioActivity.launch(this, bundle);
    }

    @Override
    public void onTipClose() {
        // Closing stores the setting as false, so later onTipVisible calls show the horn instead
        // of the tip.
        AppConfig.setShowTipStockInPortfolio(false);
        bindHornButton();
    }

    @Override
    public void onPageReady() {
        // Hands over to the landscape screen with all the original extras, overriding "position"
        // with the current page so it opens on the same stock, then finishes this screen.
        final Intent toLand = new Intent(this, StockDetailLandActivity.class);
        toLand.putExtras(getIntent());
        toLand.putExtra("position", viewPager.getCurrentItem());
        startActivity(toLand);
        finish();
    }

    @Override
    public void onShowMinutes() {
        // The string selects the settings page: onShowMinutes passes "kline" and onShowKLine
        // passes "ktec".
        KLineSettingActivity.start(this, "kline");
    }

    @Override
    public void onShowKLine() {
        KLineSettingActivity.start(this, "ktec");
    }

    @Override
    public void onTalentMoreClick() {

        // Builds the stock talent list for the current stock. The bundle carries the code under
        // "stock", a count of 0 and the list layout resource, while the name goes in a separate
        // "stockname" extra.
        final int position = viewPager.getCurrentItem();
        StockItem stock = stocks.get(position);
        if (stock == null) {
            stock = new StockItem();
            stock.name = "股票";
        }
        String stockname=stock.name;
        String  code=stock.code;
        Bundle bundle = new Bundle();
        bundle.putSerializable("stock", code);
        bundle.putSerializable("count", 0);
        bundle.putSerializable("resource", R.layout.talent_view_list_fragment);
        Intent intent = new Intent(this, TalentViewActivity.class);
        intent.putExtra("TalentFunction", TalentFunction.StockTalent);
        intent.putExtra("TalentFunctionArgs", bundle);
        intent.putExtra("stockname", stockname);
        startActivity(intent);
    }

    @Override
    public void onSameTypeClick() {
        // Opens the sorted list for the bond buyback category.
        ActivityLauncher.startSortList(this, MarketCategory.BOND_BUYBACK);
    }

    @Override
    public boolean canScrollUp() {
        // Scrolling up is blocked while LoginRequiredActivity reports a login in progress.
        return !LoginRequiredActivity.loginInProgress;
    }

    @Override
    public void onOpenAccountClick() {
        BrowserLauncher.openOrderPage(this);
    }

    @Override
    public void onQuickOrderDismissed() {
        // Closing the quick order dialog removes the BS5 select listener from the visible quote
        // fragment.
        setBs5SelectEnabled(false);
    }
}
