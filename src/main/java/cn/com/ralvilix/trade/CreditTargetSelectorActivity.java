/*
 * Search screen that lists margin or short-selling target stocks and returns the one picked. It
 * builds on AbstractSearchActivity, which provides titleView and the search callbacks. The
 * "ShortTarget" extra picks the title and the fragment type, and the extras bundle becomes the
 * fragment's arguments. Typed text filters the list, closing the search refreshes it, and a tap
 * returns the stock id under "StockCode" with RESULT_OK.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.BaseTargetListFragment;
import cn.com.ralvilix.trade.margin.MarginTargetFragment;
import cn.com.ralvilix.trade.margin.ShortTargetFragment;

public class CreditTargetSelectorActivity extends AbstractSearchActivity implements BaseTargetListFragment.OnStockClickListener {
    public static String SHORT_TARGET_KEY = "ShortTarget";
    private BaseTargetListFragment targetFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle intent = getIntent().getExtras();
        // A missing key reads as false and gives the margin-target list.
        final boolean shortTarget = intent.getBoolean(SHORT_TARGET_KEY);
        if (shortTarget) {
            titleView.setText(R.string.creditShortTarget);
        } else {
            titleView.setText(R.string.creditMarginTarget);
        }

        final FragmentManager fm = getSupportFragmentManager();
        targetFragment = (BaseTargetListFragment) fm.findFragmentById(R.id.container);
        // The list fragment is created only once; recreation keeps the restored one.
        if (targetFragment == null) {
            targetFragment = shortTarget ? new ShortTargetFragment() : new MarginTargetFragment();
            targetFragment.setArguments(intent);
            fm.beginTransaction().add(R.id.container, (targetFragment)).commit();
        }
    }

    @Override
    protected final int getMaxInputLength() {
        return 6;
    }

    @Override
    protected final void onSearchTextChanged(final String word) {
        targetFragment.search(word);
    }

    @Override
    protected final void onSearchClosed() {
        // Closing the search reloads the full list.
        targetFragment.refresh();
    }

    @Override
    public final void onStockClick(final String stockId) {
        Intent data = new Intent();
        data.putExtra("StockCode", stockId);
        setResult(RESULT_OK, data);
        finish();
    }
}
