/*
 * Shows the new-stock subscription detail list by hosting NewStockSgDetailFragment under a
 * newstock_sgmx titled toolbar. As in the other login-gated screens, onResume adds the fragment
 * only after the inherited loginLaunched flag is set, and passes loginType as its argument.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.newstock.NewStockSgDetailFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class NewStockSgmxActivity extends LoginRequiredActivity {

	private CommonToolBar toolBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity);

		toolBar = (CommonToolBar)findViewById(R.id.toolbar);
		addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
		toolBar.setBackButton(true, backClickListener);
		toolBar.setTitle(getString(R.string.newstock_sgmx));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loginLaunched) {
			Fragment dataView = getSupportFragmentManager().findFragmentById(R.id.container);
			// Skipped when a fragment is already present, for example on later resumes or after
			// recreation, so only one copy is added.
			if (dataView == null) {
				dataView = new NewStockSgDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("loginType", loginType);
				dataView.setArguments(bundle);
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container, dataView)
						.commit();
			}
		}
	}
}
