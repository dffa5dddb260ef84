/*
 * Margin-account asset screens. On the first resume after login, the fragment is chosen from
 * viewType. Fragment callbacks then do one of three things: open trade screens through
 * TradeNavigator using a poststr or a position's stock code, reopen this same activity with
 * another view type (HYMX from onMarginBuy, ZCMX from onDetailClick), or set the toolbar title.
 * onScroll asks an AssetsFragment to bring a given view into sight.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.l.request.QueryFunc;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.assets.AssetsFragment;
import cn.com.ralvilix.trade.margin.assets.AssetDetailTabsFragment;
import cn.com.ralvilix.trade.margin.assets.OnScrollListener;
import cn.com.ralvilix.trade.margin.assets.RzrqAssetsDetailFragment;
import cn.com.ralvilix.trade.margin.assets.RzrqAssetsListener;
import cn.com.ralvilix.trade.margin.assets.ScrollIntoViewTask;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

/**
 * One activity serves three views, chosen by the "view_type" extra: ZJCC shows AssetsFragment,
 * ZCMX shows AssetDetailTabsFragment, and HYMX shows RzrqAssetsDetailFragment.
 */
public class RzrqMyAssestActivity extends LoginRequiredActivity implements RzrqAssetsListener, OnScrollListener {

    private CommonToolBar toolbar;

    /**
     * Sent as the serializable "view_type" extra and switched on in onResume.
     */
    public enum ViewType {
        ZJCC,
        ZCMX,
        HYMX
    }

    /**
     * Read once in onCreate; it decides the only fragment this instance creates.
     */
    private ViewType viewType;

    @Override
    public final void onMarginBuy(String poststr) {
        final LoginType type = loginType;
        // Opens a new instance of this activity in HYMX mode. onResume there passes the poststr on
        // to RzrqAssetsDetailFragment.
        Intent intent = new Intent(this, RzrqMyAssestActivity.class);
        intent.putExtra("loginType", type);
        intent.putExtra("view_type", ViewType.HYMX);
        intent.putExtra("poststr", poststr);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onMarginSell(String poststr) {
        TradeNavigator.openCreditRepaySell(this, poststr);
    }

    @Override
    public final void onRepayCash(String poststr) {
        TradeNavigator.openCreditRepayStockByCode(this, poststr);
    }

    @Override
    public final void onRepayStock(String poststr) {
        TradeNavigator.openCreditRepayStock(this, poststr);
    }

    @Override
    public final void onOpenBuy(Position position) {
        // Position callbacks pass only position.stockCode. onOpenBuy and onCloseBuy, like the sell
        // pair, use different navigator entry points.
        TradeNavigator.openCreditBuy(this, position.stockCode);
    }

    @Override
    public final void onOpenSell(Position position) {
        TradeNavigator.openCreditSell(this, position.stockCode);
    }

    @Override
    public final void onCloseBuy(Position position) {
        TradeNavigator.openCreditBuyByCode(this, position.stockCode);
    }

    @Override
    public final void onCloseSell(Position position) {
        TradeNavigator.openCreditSellByCode(this, position.stockCode);
    }

    @Override
    public final void onQuoteSelected(StockItem stockItem) {
        // The single stock is wrapped in a one-item list and opened at index 0.
        ArrayList<StockItem> data = new ArrayList<>();
        data.add(stockItem);
        ActivityLauncher.startStockDetail(this, 0, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            toolbar.setBackButton(true, backClickListener);
        }

        // Callers must supply "view_type". onResume switches on it, and a switch on a null enum
        // throws NullPointerException.
        viewType = (ViewType) getIntent().getSerializableExtra("view_type");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment==null) {
                final Bundle bundle = new Bundle();
                // Each of the three values sets fragment, so setArguments below always has a
                // target. Only HYMX adds funcno and the forwarded poststr.
                switch (viewType) {
                    case ZJCC:
                        fragment = new AssetsFragment();
                        break;
                    case ZCMX:
                        fragment = new AssetDetailTabsFragment();
                        break;
                    case HYMX:
                        fragment = new RzrqAssetsDetailFragment();
                        bundle.putSerializable("funcno", QueryFunc.RZRQ_HYMX);
                        bundle.putString("poststr", getIntent().getStringExtra("poststr"));
                        break;
                }
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public void onScroll(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof AssetsFragment) {
            final AssetsFragment assetsFragment = (AssetsFragment) fragment;
            // Posting to the scroll view runs ScrollIntoViewTask after pending layout. Fragments
            // other than AssetsFragment ignore the scroll request.
            assetsFragment.scrollView.post(new ScrollIntoViewTask(assetsFragment, view));
        }
    }

    @Override
    public final void onRefreshAssets() {
        toolbar.setTitle(getString(R.string.rzrq_asset));
    }

    @Override
    public final void onShowDetails() {
        toolbar.setTitle(getString(R.string.rzrq_asset_detail));
    }

    @Override
    public final void loadAssets() {
        // Sets the debt-detail title; nothing is loaded here.
        toolbar.setTitle(getString(R.string.rzrq_debt_detail));
    }

    @Override
    public final void onDetailClick() {
        final LoginType type = loginType;
        Intent intent = new Intent(this, RzrqMyAssestActivity.class);
        intent.putExtra("loginType", type);
        intent.putExtra("view_type", ViewType.ZCMX);
        // Opens the ZCMX view in a new instance with request code 4, the same code onMarginBuy
        // uses.
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onCloseAssets() {
        TradeNavigator.openCreditRepayMoney(this);
    }
}
