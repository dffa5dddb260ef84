/*
 * Shows the new-stock query page by hosting PhcxFragment in the shared single-container layout,
 * with a font-size button, a back button and the newstock_phcx title on the toolbar. The fragment
 * is not created in onCreate; onResume adds it only once the inherited loginLaunched flag is true,
 * and passes the inherited loginType as its "loginType" argument.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.newstock.PhcxFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class NewStockPhcxActivity extends LoginRequiredActivity {

    private CommonToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolBar = (CommonToolBar)findViewById(R.id.toolbar);
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
        toolBar.setBackButton(true, backClickListener);
        toolBar.setTitle(getString(R.string.newstock_phcx));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            Fragment dataView = getSupportFragmentManager().findFragmentById(R.id.container);
            // The container lookup stops every later resume, and a fragment restored after
            // recreation, from adding a second copy on top of the first.
            if (dataView == null) {
                dataView = new PhcxFragment();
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
