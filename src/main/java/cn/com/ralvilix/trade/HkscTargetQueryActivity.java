/*
 * A search screen whose input is capped at five characters, with the text driving the
 * TargetFragment in the container. The fragment is created once, with this activity's intent
 * extras as its arguments, and is reused after recreation. Closing the search stops the fragment's
 * search.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.hksc.TargetFragment;

public class HkscTargetQueryActivity extends AbstractSearchActivity implements LegacyTradeFragment.LegacyResumeListener {
    private TargetFragment targetQueryFragment;

    /**
     * Clearing the text restarts the full listing, and exactly five characters start a search.
     * Lengths 1 to 4 do nothing, so typing "12345" searches only once the fifth character is
     * entered.
     */
    @Override
    protected final void onSearchTextChanged(String criteria) {
        if (criteria.length() == 0)
            targetQueryFragment.startSearch();
        else if (criteria.length() == 5)
            targetQueryFragment.search(criteria);
    }

    @Override
    public final void onResumeTrade() {
    }

    @Override
    protected final int getMaxInputLength() {
        return 5;
    }

    @Override
    protected final void onSearchClosed() {
        targetQueryFragment.stopSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = this.getIntent().getExtras();
        titleView.setText(R.string.hkscTargetQuery);
        targetQueryFragment = (TargetFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (targetQueryFragment == null) {
            targetQueryFragment = new TargetFragment();
            targetQueryFragment.setArguments(extra);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, targetQueryFragment)
                    .commit();
        }
    }
}
