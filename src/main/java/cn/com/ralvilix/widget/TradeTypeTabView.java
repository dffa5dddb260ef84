/*
 * Shows a TabLayout whose tabs stand for LoginType values and reports the chosen type to a
 * listener. The constructor inflates the layout and registers this view as the tab listener.
 * setTabs then pairs each label with the type at the same index, and a selection is mapped back
 * through that array. setCurLoginType selects a tab by type from code.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;

public class TradeTypeTabView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    protected TabLayout tabLayout;
    protected LoginTypeListener tabViewListener;
    protected LoginType[] loginTypes;

    public interface LoginTypeListener {
        public void onLoginTypeSelected(LoginType loginType);
    }

    public TradeTypeTabView(Context context) {
        this(context, null);
    }

    public TradeTypeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The call is ignored when either array is null or their lengths differ, which keeps tab index
     * i matched to types[i]. Each label is padded with an ideographic space U+3000 on both sides
     * to widen the tab.
     */
    public final void setTabs(LoginType[] types, String[] tabs) {
        if (null==types||null==tabs||types.length!=tabs.length)
            return;
        loginTypes=types;
        // Old tabs are cleared first so repeated calls replace the tabs rather than adding to
        // them.
        tabLayout.removeAllTabs();
        for (int i=0; i<tabs.length; ++i) {
            tabLayout.addTab(tabLayout.newTab().setText("\u3000"+tabs[i]+"\u3000"));
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (loginTypes!=null) {
            // The bounds check guards against tabs added to the TabLayout by other code beyond the
            // types array.
            if (tab.getPosition()<loginTypes.length) {
                if (tabViewListener != null)
                    tabViewListener.onLoginTypeSelected(loginTypes[tab.getPosition()]);
            }
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Must run before setTabs or setCurLoginType, since both use tabLayout; the two-argument
     * constructor calls it.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.trade_logintype_tabview, this);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnTabSelectedListener(this);
    }

    public void setCurLoginType(LoginType loginType) {
        if (null==loginTypes)
            return;
        for (int i=0; i<loginTypes.length; ++i) {
            // Types are compared by reference, and only the first matching tab is selected.
            // Selecting that tab can reach onTabSelected and so the listener; an unknown type
            // selects nothing.
            if (loginTypes[i]==loginType) {
                tabLayout.getTabAt(i).select();
                break;
            }
        }
    }

    public void setTradeTabViewListener(LoginTypeListener tabViewListener) {
        this.tabViewListener = tabViewListener;
    }

}
