/*
 * Hosts the margin business menu fragment and sends each ActionListener callback to another
 * screen. The callback names do not match their targets: onReset opens the stock holder screen,
 * onCancel opens the GEM transfer screen, onConfirm and onClear open password change for the trade
 * and fund targets, and onRefresh opens the risk test result. The menu is added on the first
 * resume after login, and only while the container is empty.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.ActionListener;
import cn.com.ralvilix.trade.margin.BusinessMenuFragment;
import cn.com.ralvilix.trade.password.SelectTarget;
import cn.com.ralvilix.widget.CommonToolBar;

public class RzrqBusinessActivity extends LoginRequiredActivity implements ActionListener {

    private CommonToolBar toolbar;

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
            // The empty-container check keeps later resumes from adding a second menu fragment.
            if (fragmentManager.findFragmentById(R.id.container) == null) {
                final Fragment fragment = new BusinessMenuFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public final void onSubmit() {
        if (toolbar!=null) {
            toolbar.setTitle(getString(R.string.tradeBusinessTitle));
        }
    }

    @Override
    public final void onReset() {
        final LoginType type = loginType;
        Intent intent = new Intent(this, RzrqStockHolderActivity.class);
        intent.putExtra("loginType", type);
        // onReset and onCancel both start their screens with request code 4.
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onCancel() {
        final LoginType type = loginType;
        Intent intent = new Intent(this, RzrqGemTransferActivity.class);
        intent.putExtra("loginType", type);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onConfirm() {
        // SelectTarget.TRADE here and SelectTarget.FUND in onClear choose which password the
        // shared screen changes.
        TradeNavigator.openModifyPass(this, loginType, SelectTarget.TRADE);
    }

    @Override
    public final void onClear() {
        TradeNavigator.openModifyPass(this, loginType, SelectTarget.FUND);
    }

    @Override
    public final void onRefresh() {
        TradeNavigator.openRiskTestResult(this, loginType);
    }
}
