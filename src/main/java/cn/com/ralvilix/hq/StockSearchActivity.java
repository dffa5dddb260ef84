/*
 * Hosts the stock search fragment and closes itself when the user cancels or picks a section.
 * Choosing a section opens the stock detail for that list before this screen finishes.
 */
package cn.com.ralvilix.hq;

import android.app.Activity;
import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.search.StockSearchFragment;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public class StockSearchActivity extends BaseToolBarActivity implements StockSearchFragment.CancelListener, OnSectionItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hq_stock_search_activity);

        // Adds the search fragment only on first creation, so re-creation does not add a second
        // copy.
        if (savedInstanceState == null) {
            StockSearchFragment fragment = new StockSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onSectionItemSelected(int titleId, ArrayList<StockItem> stockList) {
        ActivityLauncher.startStockDetail(this, titleId, stockList);
        finish();
    }

    @Override
    public void onCancel() {
        finish();

        // The result is set after finish() is called, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

}
