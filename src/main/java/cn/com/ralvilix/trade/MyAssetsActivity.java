/*
 * Shows the assets fragment once login has launched, then routes its callbacks. A fund-detail
 * click opens FundDetailActivity. Buy and sell choose an order screen from the kind of market the
 * position trades in. showQuote opens the stock detail page for that one position.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.assets.AssetsFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class MyAssetsActivity extends LoginRequiredActivity implements AssetsFragment.OnFundDetailListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的资产");
        toolbar.setBackButton(true,backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking that the container is empty keeps later resumes from adding a second assets
        // page.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container)==null) {
            Fragment fragment = new AssetsFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onFundDetailClick() {
        Intent intent = new Intent(this, FundDetailActivity.class);
        intent.putExtra("loginType",loginType);
        // The login type goes along so the detail page queries the same account type.
        startActivityForResult(intent,4);
    }

    @Override
    public final void buy(Position position) {
        // The kinds are checked in order: A-share, Stock Connect, then three-board. A position
        // that matches none of them does nothing.
        if (position.isAShare()) {
            TradeNavigator.openBuyOrderWithStock(this,position);
        } else if (position.isStockConnect()){
            TradeNavigator.openCollateralBuy(this,position);
        } else if (position.isThreeBoard()){
            // The side code "B" tells openOrderBySide to open a buy order. sell passes "S".
            TradeNavigator.openOrderBySide(this, "B",position);
        }
    }

    @Override
    public final void sell(Position position) {
        if (position.isAShare()) {
            TradeNavigator.openSellOrderWithStock(this,position);
        } else if (position.isStockConnect()) {
            TradeNavigator.openCollateralSell(this,position);
        } else if (position.isThreeBoard()) {
            TradeNavigator.openOrderBySide(this, "S",position);
        }
    }

    @Override
    public final void showQuote(Position position) {
        ArrayList<StockItem> items = new ArrayList<>();
        // A one-item list is built, and index 0 makes that item the one shown. secuid rides along
        // in extra.
        StockItem item = new StockItem(position.stockCode, position.exchangeId);
        item.name = position.stockName;
        item.typeId = position.classId;
        item.extra = position.secuid;
        items.add(item);
        ActivityLauncher.startStockDetail(this,0, items);
    }

}
