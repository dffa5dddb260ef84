package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class AssetsPagerAdapter extends TabPagerAdapter {
    private LoginType loginInfo;

    public AssetsPagerAdapter(FragmentManager fragmentManager, Context context, LoginType loginInfo) {
        super(fragmentManager, context);
        this.loginInfo = loginInfo;
        // The order must match getItem: 0 stock positions, 1 RZ debt, 2 RQ debt.
        titles = new String[]{"股票持仓", "融资负债", "融券负债"};
    }

    @Override
    public final Fragment getItem(final int position) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        // Positions outside 0..2 return null.
        switch (position) {
            case 0: {
                fragment = new AssetsPositionFragment();
                break;
            }
            case 1: {
                fragment = new DebtListFragment();
                bundle.putSerializable("debt_type", DebtType.RZ);
                break;
            }
            case 2: {
                fragment = new DebtListFragment();
                bundle.putSerializable("debt_type", DebtType.RQ);
                break;
            }
        }

        if (fragment != null) {
            // loginType goes to every page, and debt_type only to the two debt pages.
            bundle.putSerializable("loginType", loginInfo);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
