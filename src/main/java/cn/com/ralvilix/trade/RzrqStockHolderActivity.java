/*
 * Shows the margin stock holder list under a titled toolbar. Unlike the sibling activities, it
 * adds its fragment in onCreate without waiting for loginLaunched. The container check stops a
 * second copy when the activity is recreated and the existing fragment is restored.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.StockHolderFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class RzrqStockHolderActivity extends LoginRequiredActivity {

    private CommonToolBar toolbar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            toolbar.setBackButton(true, backClickListener);
            toolbar.setTitle(getString(R.string.rzrq_stock_holder));
        }

        // A fragment restored after recreation is found here, so a new one is only made on first
        // creation. Its loginType is whatever the base class holds when onCreate reaches this
        // point.
        if (getSupportFragmentManager().findFragmentById(R.id.container)==null) {
            Fragment fragment = new StockHolderFragment();
            final Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
