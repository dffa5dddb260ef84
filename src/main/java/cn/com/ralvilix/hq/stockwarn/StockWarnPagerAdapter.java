/*
 * Supplies two alert tabs, each a StockWarnFragment built from loginType, the customer id and a
 * flag: "0" at position 0, "1" at position 1, and null for other positions. loginType and custId
 * must be set before the first page is created.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class StockWarnPagerAdapter extends TabPagerAdapter {

    public StockWarnFragment[] pages = new StockWarnFragment[2];
    LoginType loginType;

    String custId;

    public StockWarnPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        titles = new String[]{"我的预警", "已结束"};
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment f = null;
        switch (position) {
            case 0: {
                f = StockWarnFragment.newInstance(loginType, "0", custId);
                break;
            }
            case 1: {
                f = StockWarnFragment.newInstance(loginType, "1", custId);
                break;
            }
        }

        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records each fragment in pages by position, whether the superclass created it or
        // returned an existing one.
        StockWarnFragment f = (StockWarnFragment) super.instantiateItem(container, position);
        pages[position] = f;
        return f;
    }
}
