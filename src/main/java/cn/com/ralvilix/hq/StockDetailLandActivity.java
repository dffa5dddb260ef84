/*
 * Shows full-screen, swipeable stock detail pages for a list of stocks passed in the launching
 * intent, and routes every page and order callback to a shared QuickOrderController. onCreate
 * builds the pager only when the intent's "list" and "position" point at a real item, and it
 * points the controller's curStockItem at that item; onPageSelected keeps it pointing at the
 * visible page. Quote and order callbacks from the fragments are forwarded to the controller, and
 * its results come back through onOrderReady to the pager's current HqDetailFragment. onPageReady
 * hands the same intent extras and the current page to StockDetailActivity and closes this screen.
 */
package cn.com.ralvilix.hq;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.StockDetailListener;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;
import cn.com.ralvilix.hq.detail.hq.StockHqFragment;
import cn.com.ralvilix.hq.detail.land.DetailPagerAdapter;
import cn.com.ralvilix.hq.detail.OrderMenuPopup.OrderMenuListener.OrderAction;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.trade.quickorder.OrderQueryFragment;
import cn.com.ralvilix.trade.quickorder.QuickOrderDialog;
import cn.com.ralvilix.util.BrowserLauncher;

import java.util.ArrayList;

public class StockDetailLandActivity extends BaseToolBarActivity implements ViewPager.OnPageChangeListener, StockDetailListener,
        StockHqFragment.OnStockHqListener, OrderQueryFragment.OrderQueryListener, QuickOrderDialog.OnQuickOrderListener {
    /**
     * Holds one detail page per entry of stockList; it is left without an adapter when the
     * intent's list or position is unusable.
     */
    private ViewPager viewPager;

    private ArrayList<StockItem> stockList;

    /**
     * Follow-trade data read from the "followInfo" extra, passed unchanged into every order
     * started from onTradeAction.
     */
    private FollowInfo followInfo;

    /**
     * Owns the quick-order state, including which stock is current (curStockItem) and the order
     * fragments that can be dismissed.
     */
    private QuickOrderController detailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hq_stockdetail_land_activity);

        // From KitKat on, sticky immersive flags hide both the status and navigation bars; older
        // versions can only hide the status bar with FLAG_FULLSCREEN.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        keepImmersiveMode();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        stockList = getIntent().getParcelableArrayListExtra("list");
        int position = getIntent().getIntExtra("position", 0);

        // A position past the end of the list or a null item leaves the pager empty instead of
        // throwing; for example, position 3 with a 3-item list skips this block.
        if (stockList != null && position < stockList.size() && stockList.get(position) != null) {
            DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager(), stockList);
            viewPager.setAdapter(adapter);
            // Keeps one page on each side alive, so an adjacent page is ready when the user
            // swipes.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(position);
            // Registered after setCurrentItem, so the initial jump is not reported through
            // onPageSelected.
            viewPager.addOnPageChangeListener(this);
        }

        followInfo = getIntent().getParcelableExtra("followInfo");

        detailPresenter = new QuickOrderController(this);
        StockItem stockItem = null;
        // Same bounds check as above, so the controller is given a stock only when one exists at
        // the requested position.
        if (stockList!=null && position < stockList.size())
            stockItem = stockList.get(position);
        if (stockItem != null)
            detailPresenter.curStockItem = stockItem;

        // On re-creation the fragment manager restores fragments on its own, so the controller
        // drops the order fragments it tracked before its saved state is applied in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            detailPresenter.clearFragments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (detailPresenter != null)
            detailPresenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (detailPresenter != null)
            detailPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        detailPresenter.onActivityResultCode(requestCode, resultCode);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager only has pages when stockList is non-null, so position is always a valid index
        // here.
        final StockItem stockItem = stockList.get(position);
        if (detailPresenter != null) {
            detailPresenter.curStockItem = stockItem;
            // An open order panel belongs to the previous stock, so it is closed when the page
            // changes.
            detailPresenter.dismissOrderFragment();
        }
    }

    @Override
    public boolean canScrollUp() {
        // Blocks upward scrolling while a login screen is in progress.
        return !LoginRequiredActivity.loginInProgress;
    }

    @Override
    public void onLoginClick(LoginType loginType) {
        detailPresenter.startQuickQuery(loginType);
    }

    @Override
    public void onLoginRequested(LoginType loginType, StockItem stockItem) {
        detailPresenter.startCancel(loginType, stockItem);
    }

    @Override
    public void onWarn(StockItem stockItem) {
        ActivityLauncher.startStockEarlyWarn(this, stockItem, AppConfig.getTradeLoginType());
    }

    @Override
    public void onDiagnose(StockItem stockItem) {
        ActivityLauncher.startStockDiagnose(this, stockItem);
    }

    @Override
    public void openHistory(StockItem stockItem) {
        Intent intent = new Intent(this, StockDetailCommnActivity.class);
        // Monetary funds (both market sections) open the yield history; every other security opens
        // the net-value history.
        if (stockItem.matchesType(MarketSection.FUND_SS_MONETARY) || stockItem.matchesType(MarketSection.FUND_CN_MONETARY)) {
            intent.putExtra("type", InfoType.HISTORY_YIELD);
        } else {
            intent.putExtra("type", InfoType.NAV_HISTORY);
        }
        intent.putExtra("stock", stockItem);
        startActivity(intent);
    }

    @Override
    public void openStockRelation(StockItem stockItem) {
        Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", InfoType.STOCK_RELATION);
        intent.putExtra("stock", stockItem);
        startActivity(intent);
    }

    @Override
    public void onTransactionDetailClick(float zrsp, int lotsize, int precision) {
        Intent intent = new Intent(this, StockDetailCommnActivity.class);
        intent.putExtra("type", InfoType.TRANSACTION_DETAIL);
        intent.putExtra("zrsp", zrsp);
        intent.putExtra("lotsize", lotsize);
        intent.putExtra("precision", precision);
        // Uses the page shown now, not the stock the callback came from, to choose which stock to
        // send.
        final int currentPos = viewPager.getCurrentItem();
        intent.putExtra("stock", stockList.get(currentPos));
        startActivity(intent);
    }

    @Override
    public void onOpenAccountClick() {
        BrowserLauncher.openOrderPage(this);
    }

    @Override
    public void onHomeClicked() {
        ActivityLauncher.openStockSearch(this);
    }

    @Override
    public void onShowMinutes() {
        KLineSettingActivity.start(this, "kline");
    }

    @Override
    public void onShowKLine() {
        KLineSettingActivity.start(this, "ktec");
    }

    @Override
    public void onPageReady() {
        Intent intent = new Intent(this, StockDetailActivity.class);
        // Copies all original extras (list, followInfo) and then overrides "position" with the
        // current page, so the next screen opens on the same stock.
        intent.putExtras(getIntent());
        intent.putExtra("position", viewPager.getCurrentItem());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open order panel; the activity closes only when the
        // controller reports that nothing was dismissed.
        if (!detailPresenter.dismissOrderFragment()) {
            super.onBackPressed();
        }
    }

    /**
     * Attaches or removes the current HqDetailFragment as its own BS5 selection listener; a page
     * of any other type is left unchanged.
     */
    public void setBs5SelectEnabled(boolean isEnabled) {
        DetailPagerAdapter detailPagerAdapter = (DetailPagerAdapter) viewPager.getAdapter();
        // currentItem may be a page of another type or not set yet, so the instanceof check guards
        // the cast.
        if (detailPagerAdapter.currentItem instanceof HqDetailFragment) {
            HqDetailFragment fragment = (HqDetailFragment) detailPagerAdapter.currentItem;
            if (!isEnabled)
                fragment.setBS5SelectListener(null);
            else
                fragment.setBS5SelectListener(fragment);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<OrderRecord> orders, int status) {
        // The final true is passed through to startOrderPoint together with the loaded orders and
        // status.
        detailPresenter.startOrderPoint(orders, status, true);
    }

    @Override
    public void onOptionSelected(String field, int pageNo, String searchStr, int secType) {
        detailPresenter.submitOrderInput(field, pageNo, searchStr, secType);
    }

    @Override
    public void onOrderReady(final OrderRecord orderRecord) {
        DetailPagerAdapter detailPagerAdapter = (DetailPagerAdapter) viewPager.getAdapter();
        if (detailPagerAdapter.currentItem instanceof HqDetailFragment) {
            HqDetailFragment fragment = (HqDetailFragment) detailPagerAdapter.currentItem;
            // The order record reaches only the visible detail page; pages that are off-screen are
            // not updated.
            fragment.updateOrderPoints(orderRecord);
        }
    }

    @Override
    public void onTradeAction(OrderAction orderAction, StockInfo stockInfo) {
        detailPresenter.startOrder(orderAction, stockInfo, followInfo);
    }

    @Override
    public void onPriceClick(String price) {
        detailPresenter.setOrderPriceValue(price);
    }

    @Override
    public void onStockCodeChanged(String code) {
        detailPresenter.setOrderPrice(code);
    }

    @Override
    public void onQuickOrderDismissed() {
        // When the quick-order dialog closes, BS5 row selection on the chart page is turned off.
        setBs5SelectEnabled(false);
    }

}
