/*
 * Ranking list screen for the StockRequest passed as "rankType", defaulting to
 * MarketCategory.HS_A_SHARES. onCreate picks one of four list fragments, based on whether the
 * request is one of four index-style categories and on the screen orientation. It passes the
 * request on as the fragment's "rankType" argument. AH-type requests are locked to portrait.
 * onResume hides or shows the system bars by orientation, and onSaveInstanceState writes nothing.
 */
package cn.com.ralvilix.hq;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.list.LandscapeSortFragment;
import cn.com.ralvilix.hq.list.SimpleListFragment;
import cn.com.ralvilix.hq.list.StockListFragment;
import cn.com.ralvilix.hq.list.TableSortFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class SortListActivity extends BaseToolBarActivity implements OnSectionItemListener {
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Refresh calls the current fragment's onResume directly, re-running its resume logic
            // outside the lifecycle.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    };

    @Override
    final public void onSectionItemSelected(int index, ArrayList<StockItem> items) {
        ActivityLauncher.startStockDetail(this, index, items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StockRequest stockRequest = getIntent().getParcelableExtra("rankType");
        if (stockRequest == null) {
            stockRequest = MarketCategory.HS_A_SHARES;
        }

        Configuration configuration = getResources().getConfiguration();
        // For AH types the orientation is fixed to portrait. If the screen is still landscape,
        // onCreate stops before inflating any layout or adding a fragment.
        if (stockRequest.isAhType()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 切换为竖屏后会重新创建
                return;
            }
        }
        setContentView(R.layout.sort_list_activity);
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        Fragment fragment;
        if (toolbar != null) {
            toolbar.setTitle(stockRequest.name);
            toolbar.setBackButton(true, backClickListener);
            toolbar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, homeClickListener);
            toolbar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, refreshListener);
        }
        // Index and forex categories use SimpleListFragment or TableSortFragment, and all others
        // use StockListFragment or LandscapeSortFragment. The first of each pair is chosen in
        // portrait or for AH types. For example, FOREIGN_EXCHANGE in landscape gets
        // TableSortFragment, and HS_A_SHARES in portrait gets StockListFragment.
        if (stockRequest == MarketCategory.IMPORTANT_INDEX || stockRequest == MarketCategory.DOMESTIC_INDEX ||
                stockRequest == MarketCategory.INTERNATIONAL_INDEX ||
                stockRequest == MarketCategory.FOREIGN_EXCHANGE) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ||
                    stockRequest.isAhType()) {
                fragment = new SimpleListFragment();
            } else {
                fragment = new TableSortFragment();
            }
        } else {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ||
                    stockRequest.isAhType()) {
                fragment = new StockListFragment();
            } else {
                fragment = new LandscapeSortFragment();
            }
        }
        Bundle args = new Bundle();
        args.putParcelable("rankType", stockRequest);
        fragment.setArguments(args);
        // The fragment is added on every creation without a savedInstanceState check. Since
        // onSaveInstanceState keeps no state, no earlier fragment is restored to sit beside it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        keepImmersiveMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 横屏时隐藏状态栏和导航栏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The sticky immersive flags need API 19. Older versions fall back to FLAG_FULLSCREEN,
            // which hides only the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // In portrait both variants are undone, so the bars come back when the activity
            // resumes upright.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Does not call super, so neither view nor fragment state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // disable
    }
}
