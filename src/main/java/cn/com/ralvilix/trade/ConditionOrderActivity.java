/*
 * Shows a toolbar screen titled with the condition-order label, with the stock name appended when
 * a "stockItem" parcel is passed in the intent.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.widget.CommonToolBar;

public class ConditionOrderActivity extends BaseToolBarActivity {

    CommonToolBar toolbar;
    StockInfo stockItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        stockItem = (StockInfo) intent.getParcelableExtra("stockItem");
        // The base title is set first and is overwritten below only when a stock was passed.
        toolbar.setTitle(getString(R.string.conditionOrder));
        toolbar.setBackButton(true, backClickListener);
        if (stockItem != null) {
            toolbar.setTitle(getString(R.string.conditionOrder) + stockItem.name);
        }
    }
}
