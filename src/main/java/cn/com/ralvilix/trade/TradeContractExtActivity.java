/*
 * Hosts the margin contract flow. After login, onResume adds the contract fragment, and once its
 * view is ready the toolbar gains a right button that pushes the contract query screen onto the
 * back stack. showTitle and onFinish let the fragments retitle the toolbar, and onFinish also
 * clears the right button.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.ContractFragment;
import cn.com.ralvilix.trade.margin.ContractFragmentListener;
import cn.com.ralvilix.trade.margin.ContractQueryFragment;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

public class TradeContractExtActivity extends LoginRequiredActivity implements ContractFragmentListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        // Only this setup step null-checks the toolbar; the callbacks below use it directly.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackButton(true, backClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume but adds the contract fragment only after login has launched and
        // only while the container is empty, so returning to this screen adds no duplicate.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            ContractFragment fragment = new ContractFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onViewReady() {
        toolbar.setTitle(getString(R.string.trade_contract_apply));
        // Each click pushes a new ContractQueryFragment with loginType onto the back stack, so
        // Back returns to the contract screen.
        toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.trade_contract_query), new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                Fragment fragment = new ContractQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });
    }

    /** ContractFragment is a ContentFragment, which needs its host to be a ContentFragmentListener. */
    @Override
    public final void showTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public final void onTextContentShown() {
    }

    @Override
    public final void onFinish() {
        // Retitles to the query title and clears RIGHT1, removing the query button that
        // onViewReady put there.
        toolbar.setTitle(getString(R.string.trade_contract_query));
        toolbar.clearSlot(CommonToolBar.Slot.RIGHT1);
    }
}
