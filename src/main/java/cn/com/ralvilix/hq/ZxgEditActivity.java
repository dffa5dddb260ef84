/*
 * Hosts the watchlist editing fragment with a toolbar whose right button opens watchlist sync. A
 * refresh request from the fragment opens stock search.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.zxg.ZxgEditFragment;
import cn.com.ralvilix.hq.zxg.ZxgRefreshListener;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

public class ZxgEditActivity extends BaseToolBarActivity implements ZxgRefreshListener {

    CommonToolBar toolBar;

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.openStockSearch(ZxgEditActivity.this);
        }
    };

    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.openZxgSync(ZxgEditActivity.this);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        toolBar.setTitle(getString(R.string.optionalmanage));
        toolBar.setBackButton(true, backClickListener);
        // The RIGHT2 button opens the sync screen.
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT2, getString(R.string.synczxg), syncClickListener);

        // The edit fragment is added only on first creation, so a restored activity keeps the
        // fragment that was restored.
        if (savedInstanceState == null) {
            ZxgEditFragment fragment = new ZxgEditFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onRefresh() {
        ActivityLauncher.openStockSearch(this);
    }
}
