/*
 * Shows the risk test result fragment under the tag "main" once login is confirmed. A retest
 * replaces it with the test fragment on the back stack. When the test yields tip messages, the
 * sign page opens with request code 180. Signing OK pops back to the result; any other outcome
 * finishes this activity and passes that result code on to the caller.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.risktest.RiskTestFragment;
import cn.com.ralvilix.trade.risktest.RiskTestResultFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class RiskTestResultActivity extends LoginRequiredActivity implements RiskTestFragment.RiskTestFragmentListener, RiskTestResultFragment.ResultFragmentListener {

    private CommonToolBar toolbar;

    @Override
    public final void onResultReady(ArrayList<TipMessage> text) {
        // Request code 180 must match the check in onActivityResult. The tip list goes to the sign
        // page unchanged.
        TradeNavigator.openSignPage(this, text, 180, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==180) {
            if (resultCode==RESULT_OK) {
                // Removes the test fragment pushed by onRetestClicked, which brings the result
                // fragment back.
                getSupportFragmentManager().popBackStack();
            } else {
                // Every non-OK result, cancel included, is forwarded as is.
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // The lookup uses the tag "main", the tag the result fragment is added under; retest
            // fragments use the tag "".
            Fragment fragment = fragmentManager.findFragmentByTag("main");
            if (fragment==null) {
                fragment = new RiskTestResultFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().add(R.id.container, fragment, "main")
                        .commit();
            }
        }
    }


    @Override
    public final void onViewReady() {
        toolbar.setTitle(getString(R.string.riskTest));
    }

    @Override
    public final void onTestRequired() {
        // Pops the retest entry to return to the result fragment. When the back stack is empty,
        // nothing happens.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onResultReady() {
        toolbar.setTitle(getString(R.string.riskTest));
    }

    @Override
    public final void onRetestClicked() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = new RiskTestFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("loginType", loginType);
        fragment.setArguments(bundle);
        // The back-stack entry is what lets onActivityResult and onTestRequired restore the result
        // fragment with popBackStack.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, "")
                .addToBackStack(null).commit();
    }
}
