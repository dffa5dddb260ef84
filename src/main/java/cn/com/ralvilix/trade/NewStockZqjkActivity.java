/*
 * Shows the new-stock winning-payment page with NewStockZqjkFragment and lets the user switch to
 * the history page, LszqFragment. onResume adds the main fragment once the inherited loginLaunched
 * flag is set. The toolbar changes through fragment callbacks: onDataViewReady sets the title and
 * adds a history button, and onPageReady retitles the toolbar and clears that button slot. The
 * history button places LszqFragment on the back stack, so back returns to the main fragment.
 * onTransformClick opens the money transfer screen for the current loginType.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.newstock.LszqFragment;
import cn.com.ralvilix.trade.newstock.NewStockZqjkFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class NewStockZqjkActivity extends LoginRequiredActivity
    implements NewStockZqjkFragment.OnNewStockZqjkListener
        , LszqFragment.LszqListener {

    private CommonToolBar toolBar;

    /**
     * Each click replaces the container's content with a new LszqFragment and adds a back-stack
     * entry, so back pops to the payment page.
     */
    private View.OnClickListener historyListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Fragment dataView = new LszqFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            dataView.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, dataView).addToBackStack(null).commit();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolBar = (CommonToolBar)findViewById(R.id.toolbar);
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
        toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            Fragment dataView = getSupportFragmentManager().findFragmentById(R.id.container);
            // An existing fragment, such as the history page or a restored fragment, is left in
            // place, so resuming does not reset the page.
            if (dataView == null) {
                dataView = new NewStockZqjkFragment();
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

    @Override
    public final void onTransformClick() {
        // Passes the current loginType and the fixed argument 1 to the transfer screen.
        TradeNavigator.openMoneyTransfer(this, loginType, 1);
    }

    @Override
    public final void onDataViewReady() {
        toolBar.setTitle(getString(R.string.newstock_zqjk));
        // The history button appears only after the main fragment reports ready, not in onCreate.
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.newstock_zq_history) ,historyListener);
    }

    @Override
    public final void onPageReady() {
        toolBar.setTitle(getString(R.string.newstock_zq_history));
        // Clears the history button while the history page is shown.
        toolBar.clearSlot(CommonToolBar.Slot.RIGHT1);
    }
}
