/*
 * Hosts two tabs and swaps a child fragment into the container whenever a tab is selected. The
 * pager adapter supplies only the tab views; the child for each tab is built in the selection
 * listener, which passes loginType and a transType flag as arguments. The listener is registered
 * before the tabs are added, so selecting the first tab during setup already shows its child. The
 * host activity learns through onTabReady once the view exists.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class MoneyTransTabFragment extends TradeBaseFragment {

    /**
     * The single readiness callback the host activity must supply.
     */
    public interface OnTransFirstListener {
        void onTabReady();
    }

    private OnTransFirstListener listener;

    private static final class MoneyTransTabPagerAdapter extends TabPagerAdapter {
        public MoneyTransTabPagerAdapter(FragmentManager fm, Context context) {
            super(fm, context);
            this.titles = new String[]{"银行转证券", "证券转银行"};
        }

        @Override
        public Fragment createFragment(int i) {
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (OnTransFirstListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTransFirstListener");
        }
    }

    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.moneytrans_first_fragment, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        MoneyTransTabPagerAdapter adapter = new MoneyTransTabPagerAdapter(getChildFragmentManager(), getContext());

        // Each selection builds a new child and replaces the current one in the container, so
        // switching tabs does not reuse the previous child.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();

                    Fragment fragment;
                    Bundle args = new Bundle();
                    // loginType is inherited from the base class and handed on unchanged, so the
                    // child uses the same account type.
                    args.putSerializable("loginType", loginType);
                    // Position 0 yields BankBalanceFragment with transType 0; any other position
                    // yields TransferInFragment with transType 1.
                    if(position == 0) {
                        fragment = new BankBalanceFragment();
                        args.putInt("transType", 0);
                    } else {
                        fragment = new TransferInFragment();
                        args.putInt("transType", 1);
                    }
                    fragment.setArguments(args);
                    getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

        // Fixed mode lays the tabs out across the bar instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(adapter.createTabView(i));
            // Adding the first tab already selected fires onTabSelected for it, so its child
            // appears without a tap; this depends on the listener being set above.
            if (i == 0) {
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tells the host that the tabs and the first child are in place.
        if (listener != null) {
            listener.onTabReady();
        }
    }
}
