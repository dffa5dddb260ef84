/*
 * Hosts a ContractSelectorFragment and returns the chosen contract number to the caller. The
 * "TradeShort" extra picks the title, and the whole extras bundle becomes the fragment's
 * arguments. When TradeShort is true, a selection is returned under "StockCode" with RESULT_OK and
 * the screen closes; otherwise a selection does nothing here.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.ContractSelectorFragment;

public class CreditContractSelectorActivity extends LoginRequiredActivity implements ContractSelectorFragment.OnContractSelectedListener {
    /**
     * Key of the extra read in onCreate. CreditRepayStockActivity sets it to true when it opens
     * this screen.
     */
    public static String TRADE_SHORT_KEY = "TradeShort";
    private boolean tradeShort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_position_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleView = (TextView) findViewById(R.id.title);
        assert titleView != null;
        final View backBtn = findViewById(R.id.backBtn);
        assert backBtn != null;
        backBtn.setOnClickListener(backClickListener);

        setSupportActionBar(toolbar);

        final Bundle extras = getIntent().getExtras();
        // A missing key reads as false, which gives the margin-trading title and a selection that
        // does not close the screen.
        tradeShort = extras.getBoolean("TradeShort");
        if (tradeShort) {
            titleView.setText(R.string.shortSellingContact);
        } else {
            titleView.setText(R.string.marginTradingContact);

        }
        final FragmentManager fm = getSupportFragmentManager();
        ContractSelectorFragment contractSelectorFragment = (ContractSelectorFragment) fm.findFragmentById(R.id.positionFrame);
        // The fragment is created only once, so recreation keeps the existing selector.
        if (contractSelectorFragment == null) {
            contractSelectorFragment = new ContractSelectorFragment();
            contractSelectorFragment.setArguments(extras);
            fm.beginTransaction().add(R.id.positionFrame, contractSelectorFragment).commit();
        }
    }

    @Override
    public final void onContractSelected(final String contractNo) {
        if (tradeShort) {
            Intent data = new Intent();
            data.putExtra("StockCode", contractNo);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
