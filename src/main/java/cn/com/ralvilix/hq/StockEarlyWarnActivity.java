/*
 * Edits stock price warnings once push messaging is registered for the current account. Loading is
 * shown while startPushService runs, and onPushReceived (or onResume, when already registered)
 * adds a StockWarnEditFragment to the container. The toolbar button "my warnings" replaces it with
 * a StockWarnTabFragment on the back stack. The tab fragment then calls onWarnCleared and
 * onViewReady to swap the toolbar title and right button between "my warnings" and "clear". Saving
 * a warning sends a delete through MsgService and restarts push, so the loading and
 * fragment-adding cycle runs again.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.ralvilix.PushNoticeActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.StockQuote;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.stockwarn.StockWarnEditFragment;
import cn.com.ralvilix.hq.stockwarn.StockWarnFragment;
import cn.com.ralvilix.hq.stockwarn.StockWarnListAdapter;
import cn.com.ralvilix.hq.stockwarn.StockWarnListener;
import cn.com.ralvilix.hq.stockwarn.StockWarnPagerAdapter;
import cn.com.ralvilix.hq.stockwarn.StockWarnTabFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

/**
 * 添加股票预警。
 */
public class StockEarlyWarnActivity extends PushNoticeActivity implements StockWarnListener {

    /**
     * Shows and hides the loading view over the container while push registration runs.
     */
    private DialogApi pageHelper = new DialogManager();
    private LoginType loginType;
    private StockItem stockItem;

    private ViewGroup container;
    private CommonToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        container = (FrameLayout) findViewById(R.id.container);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        stockItem = getIntent().getParcelableExtra("stockItem");
        // Supplied to the push base class through getLoginType, which chooses the login the push
        // service uses.
        loginType = (LoginType) getIntent().getSerializableExtra("loginType");

        toolBar.setTitle(getString(R.string.stockEarlyWarn));
        toolBar.setBackButton(true, backClickListener);
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.stockMyEarlyWarn), addWarnListener);
    }

    @Override
    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public final void startPushService() {
        super.startPushService();
        // Loading is shown over the container and stays until onPushReceived hides it.
        pageHelper.showLoading(this, container);
    }

    @Override
    public final void onPushReceived() {
        pageHelper.hideLoading();
        ensureWarnFragment();
    }

    /**
     * Adds the edit fragment only when the container is empty, so repeated calls from onResume and
     * onPushReceived never stack copies; commitAllowingStateLoss lets it run after state has been
     * saved, and any exception is swallowed.
     */
    private void ensureWarnFragment() {
        try {
            if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                // account is the customer id held by the push base class.
                StockWarnEditFragment warnFragment = StockWarnEditFragment.newInstance(stockItem, account);
                getSupportFragmentManager().beginTransaction().add(R.id.container, warnFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes pushRegistered first, so the fragment is added only for an account that is
        // already registered.
        checkPushRegistration();
        if (pushRegistered)
            ensureWarnFragment();
    }

    @Override
    public void onWarnSaved() {
        MsgService.sendDelete(this);
        // restart push
        startPushService();
    }

    public void showAddWarn() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Hides the edit page's soft keyboard before it is replaced, so the keyboard does not stay
        // over the list.
        if (fragment != null && fragment instanceof StockWarnEditFragment) {
            StockWarnEditFragment warnFragment = (StockWarnEditFragment) fragment;
            if (warnFragment.softKeyboard != null)
                warnFragment.softKeyboard.hideKeyboard();
        }
        StockWarnTabFragment newFragment = new StockWarnTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putString("custId", account);
        newFragment.setArguments(args);

        // The replace goes onto the back stack, so back returns to the edit page.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.container, newFragment).
                addToBackStack(null).
                commit();
    }

    @Override
    public void onWarnCleared() {
        toolBar.setTitle(getString(R.string.stockMyEarlyWarn));
        // Placing a button in slot RIGHT1 replaces the "my warnings" button in the same slot with
        // "clear".
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.clear), clearWarnListener);
    }

    @Override
    public void onViewReady() {
        toolBar.setTitle(getString(R.string.stockEarlyWarn));
        toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.stockMyEarlyWarn), addWarnListener);
    }

    private View.OnClickListener addWarnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddWarn();
        }
    };

    /**
     * Clears the warnings on the visible tab of the list pager, after the user confirms.
     */
    private View.OnClickListener clearWarnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StockWarnTabFragment tabFragment = (StockWarnTabFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (tabFragment == null)
                return;
            StockWarnPagerAdapter pagerAdapter = (StockWarnPagerAdapter) tabFragment.viewPager.getAdapter();
            int pos = tabFragment.viewPager.getCurrentItem();
            // A page index beyond the pager's pages array yields no fragment.
            StockWarnFragment warnFragment = pos < pagerAdapter.pages.length ? pagerAdapter.pages[pos] : null;

            StockWarnListAdapter adapter = (StockWarnListAdapter) warnFragment.listView.getAdapter();
            ArrayList<? extends StockQuote> items = adapter.items;
            // The confirmation is shown only when the current list has items; the dialog reports
            // back to the list fragment with request code 2.
            if (items != null && items.size() > 0) {
                warnFragment.selectedPosition = -1; // delete all
                warnFragment.dialogHelper.showConfirm(null, warnFragment.getString(R.string.confirm_delete_all_warn), null, null, warnFragment, 2);
            }
        }
    };
}
