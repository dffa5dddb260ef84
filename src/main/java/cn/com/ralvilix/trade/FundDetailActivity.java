/*
 * Shows fund details for the logged-in account. onCreate sets up the toolbar with the title "资金详情"
 * (fund details) and a back button, and onResume adds a FundDetailFragment that carries the login
 * type.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.assets.FundDetailFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class FundDetailActivity extends LoginRequiredActivity {
    private CommonToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
		toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolBar);
        toolBar.setTitle("资金详情");
        toolBar.setBackButton(true, this.backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the fragment only after login has been launched and only while the container is
        // empty. Later resumes, or a recreated activity with a restored fragment, therefore never
        // add a second copy.
        if (this.loginLaunched && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			Fragment fragment = new FundDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("loginType", this.loginType);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
		}
    }
}
