/*
 * Tab strip that maps each tab to a LoginType and tells tabViewListener which one was picked.
 * setTradeTypes must run first: it stores the login types and per-tab flag visibility and builds
 * one custom tab view per name. onTabSelected and setCurLoginType do nothing until login types are
 * set. Each tab view has a data flag: choosing a tab hides its flag, and setCurLoginType sets the
 * other tabs' flags from the stored visibility array.
 */
package cn.com.ralvilix.trade.quickorder;

import cn.com.ralvilix.jl.R;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.TradeTypeTabView;

public class OrderQueryTradeTypeView extends TradeTypeTabView {

    /**
     * One entry per tab, indexed like loginTypes; true shows that tab's data flag while it is not
     * the current tab. The caller's array is kept as given.
     */
    private boolean[] flagVisible;

    public OrderQueryTradeTypeView(Context context) {
        this(context, null);
    }

    public OrderQueryTradeTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * tab.getCustomView() may be null, and so may the flag view. INVISIBLE keeps the flag's space, so the tab
     * width does not change.
     */
    private static void hideDataFlag(TabLayout.Tab tab) {
        if(tab.getCustomView() != null) {
            TextView dataFlagTv = (TextView) tab.getCustomView().findViewById(R.id.dataFlagTv);
            if(dataFlagTv != null) {
                dataFlagTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Input is ignored when either array is null or their lengths differ: 3 login types with 2
     * names leaves the old tabs in place. setCurLoginType reads visible at every index of
     * loginTypes, so visible needs at least that many entries.
     */
    public final void setTradeTypes(LoginType[] loginTypes, String[] tabNames, boolean[] visible) {
        if (loginTypes != null && tabNames != null && loginTypes.length == tabNames.length) {
            this.loginTypes = loginTypes;
            this.flagVisible = visible;
            // Old tabs are removed, so repeated calls rebuild the strip instead of appending to
            // it.
            tabLayout.removeAllTabs();
            for (int i = 0; i < tabNames.length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                // The tab is added before its custom view is set, so a selection callback fired
                // while adding sees a tab with no custom view; hideDataFlag allows for that.
                tabLayout.addTab(tab);
                final String tabText = tabNames[i];
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.quickorder_query_tab_item, null);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setText(tabText);
                // Theme attribute ids are resolved to actual colours; colors[1] fills only the
                // third slot of the state list.
                int[] colors = new int[]{R.attr.quickquery_logintype_tab_item_textcolor,
                        R.attr.quickquery_logintype_tab_item_selectedtextColor};
                colors = ResUtil.getColors(getContext(), colors);
                textView.setTextColor(ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[0]));
                tab.setCustomView(view);
                // The first tab's view is marked selected so its text starts in the selected
                // colour.
                if (i == 0)
                    view.setSelected(true);
            }
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (this.loginTypes != null) {
            // A tab.getPosition() beyond the known login types is ignored, with no flag change and no
            // callback.
            int depth = tab.getPosition();
            if (depth < loginTypes.length) {
                hideDataFlag(tab);
                if(this.tabViewListener != null)
                    this.tabViewListener.onLoginTypeSelected(loginTypes[depth]);
            }
        }
    }

    @Override
    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quickorder_query_logintype_tabview, this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // This view is its own tab listener, so taps arrive in onTabSelected.
        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    public void setCurLoginType(LoginType loginType) {
        if(this.loginTypes != null) {
            for (int i = 0; i < this.loginTypes.length; ++i) {
                if (this.loginTypes[i] == loginType) {
                    tabLayout.getTabAt(i).select();
                    hideDataFlag(tabLayout.getTabAt(i));
                }
                else{
                    TextView dataFlagTv = (TextView)tabLayout.getTabAt(i).getCustomView().findViewById(R.id.dataFlagTv);
                    if(dataFlagTv != null)
                        dataFlagTv.setVisibility(flagVisible[i]?View.VISIBLE:View.INVISIBLE);
                }
            }
        }
    }
}
