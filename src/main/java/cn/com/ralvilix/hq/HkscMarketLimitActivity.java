/*
 * Screen that pairs a list fragment and a chart fragment in two frames under a fixed title.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.hksc.MarketLimitChartFragment;
import cn.com.ralvilix.hq.hksc.MarketLimitListFragment;
import cn.com.ralvilix.jl.R;

public class HkscMarketLimitActivity extends BaseToolBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hksc_market_limit_activity);
        findViewById(R.id.backBtn).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.title)).setText("港股通历史使用额度");
        // The fragments are looked up first because the FragmentManager re-adds them after the
        // activity is recreated.
        Fragment listFragment = getSupportFragmentManager().findFragmentById(R.id.hkscMarketLimitListFrame);
        Fragment chartFragment = getSupportFragmentManager().findFragmentById(R.id.hkscMarketLimitChartFrame);
        // If either frame is empty, as on first creation, both fragments are created and placed in
        // one transaction. Otherwise the restored pair is kept, so no duplicates are stacked.
        if (listFragment == null || chartFragment == null) {
            listFragment = new MarketLimitListFragment();
            chartFragment = new MarketLimitChartFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hkscMarketLimitListFrame, listFragment)
                    .replace(R.id.hkscMarketLimitChartFrame, chartFragment)
                    .commit();
        }
    }
}
