/*
 * Hosts a stock search fragment for the query type in the "querytype" extra and adds it in
 * onResume once login has been launched. Cancelling closes the screen, and picking a result opens
 * stock detail.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.query3.StockSearchFragment;

import java.util.ArrayList;

public class OtherQuerySearchActivity extends LoginRequiredActivity implements StockSearchFragment.SearchListListener {

    private StatementType queryType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hq_stock_search_activity);

        Intent intent = getIntent();
        // Read here so onResume can pass it on to the fragment; it is null if the launcher set no
        // such extra.
        queryType = (StatementType)intent.getSerializableExtra("querytype");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search fragment is added once, the first time getSupportFragmentManager().findFragmentById(R.id.container) is null after
        // login has been launched.
        if (loginLaunched && null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            Fragment fragment = new StockSearchFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putSerializable("querytype", queryType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public final void onCancel() {
        finish();
    }

    @Override
    public final void onItemSelected(ArrayList<StockItem> items, final int selPos) {
        // selPos indexes into items and is passed on unchanged to the stock detail launcher.
        ActivityLauncher.startStockDetail(this,selPos,items);
    }
}
