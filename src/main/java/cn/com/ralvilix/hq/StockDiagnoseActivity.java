/*
 * Shows the diagnosis screen for one stock taken from the "stockItem" extra, titled with the
 * stock's name, and passes the stock to a StockDiagnoseFragment under the "item" argument. Without
 * a stock, the activity shows only the toolbar.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.view.Window;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.detail.StockDiagnoseFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

public class StockDiagnoseActivity extends BaseToolBarActivity {

    private CommonToolBar toolBar;

    private StockItem stockItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        final Window window = getWindow();
        // Clears the window background, so what shows behind the content comes from the layout.
        window.setBackgroundDrawable(null);

        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);

        stockItem = getIntent().getParcelableExtra("stockItem");
        if (stockItem == null)
            return;

        toolBar.setTitle(getString(R.string.stockDiagnose) + "-" + stockItem.name);
        // The fragment is added only on first creation; after re-creation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            StockDiagnoseFragment fragment = new StockDiagnoseFragment();
            Bundle args = new Bundle();
            args.putParcelable("item", stockItem);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
