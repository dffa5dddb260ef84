/*
 * Supplies the four tab pages of the new-stock main screen. createFragment builds each page
 * fragment on first request and returns the cached one after that, and createTabView builds the
 * custom tab view with the title for that position. The constructor sets the inherited titles
 * array, which createTabView indexes by position, so positions 0 to 3 must stay in step with the
 * switch in createFragment.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class NewStockPagerAdapter extends TabPagerAdapter {
    /**
     * Cached page fragments, one per position; each is created once and reused for later requests.
     */
    public Fragment subscribingFragment;
    Fragment upcomingFragment;
    Fragment awaitingListFragment;
    Fragment listingPerfFragment;

    public NewStockPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[]{"申购中", "即将申购", "发行待上市", "上市表现"};
    }

    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (subscribingFragment == null) {
                    subscribingFragment = new NewStockSgzFragment();
                }
                fragment = subscribingFragment;
                break;
            case 1:
                if (upcomingFragment == null) {
                    upcomingFragment = new JjsgFragment();
                }
                fragment = upcomingFragment;
                break;
            case 2:
                if (awaitingListFragment == null) {
                    awaitingListFragment = new NewStockFxdssFragment();
                }
                fragment = awaitingListFragment;
                break;
            case 3:
                if (listingPerfFragment == null) {
                    listingPerfFragment = new NewStockSsbxFragment();
                }
                fragment = listingPerfFragment;
                break;
            // Positions outside 0 to 3 return null.
            default:
                break;
        }
        return fragment;
    }

    @Override
    public final View createTabView(int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tablayout_item, null);
        TextView mText = (TextView) tabView.findViewById(R.id.titlev);
        mText.setText(titles[position]);
        int[] attrs = new int[]{R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor};
        int[] colors = ResUtil.getColors(context, attrs);
        // The first theme color fills the first two states of the list, and the second color fills
        // the last two.
        mText.setTextColor(ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[1]));
        View divider = tabView.findViewById(R.id.dividerView);
        // The tab item's divider is hidden on every tab.
        divider.setVisibility(View.INVISIBLE);
        return tabView;
    }
}
