/*
 * Shows the limit-adjustment screen. onCreate sets up a toolbar with a back button, and onResume
 * adds a LimitAdjustFragment carrying loginType once loginLaunched is set and the container is
 * empty. The fragment's onViewReady callback then sets the toolbar title.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.margin.LimitAdjustFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class LimitAdjustActivity extends LoginRequiredActivity implements LimitAdjustFragment.LimitAdjustListener {
    private CommonToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the fragment is added once the flag turns true, and never a
        // second time when recreation has already restored it.
        if (loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new LimitAdjustFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * The title is set only when the fragment reports its view ready, not in onCreate.
     */
    @Override
    public final void onViewReady() {
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.limitAdjust));
        }
    }
}
