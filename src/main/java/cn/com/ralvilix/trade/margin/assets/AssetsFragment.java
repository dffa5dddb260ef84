/*
 * Builds the assets screen from a scrolling layout holding two child fragments, a brief-assets
 * view and a tab list, and passes each the same loginType. Once the view exists it asks
 * assetsListener to refresh the assets. The screen metrics read in onCreate and the ScrollView
 * stored in onCreateView are the shared state that ScrollIntoViewTask reads, so that task works
 * only after both callbacks have run.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.com.ralvilix.trade.R;

public final class AssetsFragment extends RzrqAssetsBaseFragment {
    public ScrollView scrollView;

    private Fragment stockFragment;
    private Fragment tabFragment;

    DisplayMetrics metrics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once. ScrollIntoViewTask compares row bottoms against heightPixels.
        metrics = getResources().getDisplayMetrics();
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View ui =
                inflater.inflate(
                        R.layout.rzrq_my_assets_main_fragment,
                        parent, false);
        // The layout root must be a ScrollView. ScrollIntoViewTask scrolls it.
        scrollView = (ScrollView) ui;

        // Looking the child up first reuses a fragment the child manager restored after
        // recreation, instead of adding a second one into the same container.
        stockFragment = getChildFragmentManager().findFragmentById(R.id.assets);
        if (stockFragment == null) {
            stockFragment = new RzrqAssetsBriefFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            stockFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.assets, stockFragment)
                    .commit();
        }

        // The same lookup-then-add rule applies here, so each container holds at most one fragment
        // added by this method.
        tabFragment = getChildFragmentManager().findFragmentById(R.id.tabList);
        if (tabFragment == null) {
            tabFragment = new TabsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginType", loginType);
            tabFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.tabList, tabFragment)
                    .commit();
        }
        return ui;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including after recreation when both children are reused,
        // so a refresh is requested each time.
        assetsListener.onRefreshAssets();
    }
}
