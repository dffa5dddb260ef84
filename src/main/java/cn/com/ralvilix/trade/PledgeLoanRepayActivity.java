/*
 * Runs the pledge-loan repayment flow in one container. It starts with a list fragment, or goes
 * straight to the confirm fragment when the launching intent carries a non-empty "paramrepaylist".
 * Confirming swaps in the result fragment. Each fragment calls back through its listener
 * interface, and the activity pushes the next fragment and sets the toolbar title and back-button
 * state to match. The first fragment is created in onResume, only once loginLaunched is true and
 * the container is still empty, so later resumes do not add a second copy.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.pledgeloan.PledgeTradeItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.pledgeloan2.PledgeLoanRepayResultFragment;
import cn.com.ralvilix.trade.pledgeloan2.RepayConfirmFragment;
import cn.com.ralvilix.trade.pledgeloan2.RepayListFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class PledgeLoanRepayActivity extends LoginRequiredActivity implements
        RepayConfirmFragment.RepayConfirmListener,
        RepayListFragment.RepayListListener,
        PledgeLoanRepayResultFragment.PledgeLoanRepayResultListener {

    private CommonToolBar toolbar;
    /**
     * Repay items taken from the launching intent in onCreate; null when the extra is absent.
     */
    private ArrayList<PledgeTradeItem> repayList;

    /**
     * A null or empty list is ignored. With a fragment already in the container, the confirm
     * fragment replaces it and records a back-stack entry, so Back returns to the list. With an
     * empty container it becomes the first screen, added without a back-stack entry.
     */
    private void showRepayList(ArrayList<PledgeTradeItem> paramrepaylist) {
        if(paramrepaylist!=null && paramrepaylist.size()>0) {
            final Fragment fragment = new RepayConfirmFragment();

            final Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            bundle.putSerializable("paramrepaylist", paramrepaylist);
            fragment.setArguments(bundle);

            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentById(R.id.container) != null) {
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            } else {
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }
    @Override
    public final void onRepay(ArrayList<PledgeTradeItem> paramrepaylist) {
        showRepayList(paramrepaylist);
    }

    @Override
    public final void onRepayConfirm(ArrayList<PledgeTradeItem> paramrepaylist) {
        // Only proceeds when some fragment is showing. The result fragment gets the items under
        // "paramdata", not "paramrepaylist".
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.container) != null) {
            final Fragment fragment = new PledgeLoanRepayResultFragment();

            final Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            bundle.putSerializable("paramdata", paramrepaylist);
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "")
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        //支付结果界面，点返回键直接退出界面
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        // On the result screen, Back ends the activity instead of returning to the confirm screen
        // that the result replaced.
        if (fragment != null && fragment instanceof PledgeLoanRepayResultFragment) {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Unchecked cast of the serializable extra; the value may be null.
        repayList = (ArrayList<PledgeTradeItem>) getIntent().getSerializableExtra("paramrepaylist");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment == null) {
                // A non-empty preselected list skips the list fragment and opens the confirm
                // fragment as the first screen.
                if(repayList!=null && repayList.size()!=0) {
                    showRepayList(repayList);
                } else {
                    final Fragment repayFragment = new RepayListFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("loginType", loginType);
                    repayFragment.setArguments(bundle);

                    fragmentManager.beginTransaction()
                            .add(R.id.container, repayFragment, "")
                            .commit();
                }
            }
        }
    }

    @Override
    public final void onResultShown() {
        if (toolbar!=null) {
            // Passing false hides the back button once the result is shown, matching
            // onBackPressed, which leaves the activity from this screen.
            toolbar.setBackButton(false, backClickListener);
            toolbar.setTitle(getString(R.string.pledgeloan_repay_result));
        }
    }

    @Override
    public final void onConfirmClicked() {
        // RESULT_OK tells the caller the repayment flow reached its end.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onTransfer() {
        TradeNavigator.openMoneyTransfer(this, loginType, 1);
    }

    @Override
    public final void onPageReady() {
        if (toolbar!=null) {
            toolbar.setBackButton(true, backClickListener);
            toolbar.setTitle(getString(R.string.pledgeloan_repay));
        }
    }


    @Override
    public final void onConfirmPageReady() {
        if (toolbar!=null) {
            toolbar.setBackButton(true, backClickListener);
            toolbar.setTitle(getString(R.string.pledgeloan_repay_confirm));
        }
    }

}
