/*
 * Shows the prior-repayment fragment with a titled toolbar and a clear button. The fragment is
 * added on the first resume after login. Whenever the nested adapter reports changed rows, the
 * repay-prior detail trade page opens with those rows. The clear button delegates to the
 * fragment's clearAll.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.RepayPriorFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public class RzrqRepayPriorActivity extends LoginRequiredActivity implements BaseNestedAdapter.OnRowsChangedListener {

    @Override
    public final void onRowsChanged(ArrayList<QueryField> rows) {
        // Each change opens a new detail page carrying the current rows.
        TradeNavigator.openTradePageWithItems(this, loginType, TradePageType.RZRQ_REPAYPRIOR_DETAIL, rows);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.common_activity);

        final CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
        toolbar.setTitle(getString(R.string.rzrqRepayPrior));

        // DebouncedClickListener routes taps through dispatchClick, which clears the selection in
        // the hosted fragment.
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.rzrqRepayPrior_clear), new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // Before login completes, the container is empty and the tap does nothing.
                // Otherwise the cast relies on onResume being the only place that adds a fragment,
                // always a RepayPriorFragment.
                if (fragment!=null) {
                    ((RepayPriorFragment) fragment).clearAll();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            // The empty-container check keeps later resumes from adding a duplicate.
            if (fragment==null) {
                fragment = new RepayPriorFragment();

                final Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().add(R.id.container, fragment)
                        .commit();
            }
        }
    }
}
