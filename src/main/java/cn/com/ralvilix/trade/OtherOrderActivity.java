/*
 * Shows either an order-type menu or one of four order fragments, chosen by the "Function" extra
 * and MAIN when it is absent. Picking a type in the menu starts a new instance with that type. For
 * the order types, the toolbar stub is inflated as a two-tab bar whose tabs swap the paired
 * fragments in place: ZZTRANS with ZZBACK, YYPURCHASE with YYCANCEL. onCreate sets the layout and
 * toolbar before adding the first fragment, and every fragment gets "Function" and "loginType"
 * arguments.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.otherorder.OtherOrderMenuFragment;
import cn.com.ralvilix.trade.otherorder.OtherOrderType;
import cn.com.ralvilix.trade.otherorder.YyCancelOrderFragment;
import cn.com.ralvilix.trade.otherorder.YyPurchaseOrderFragment;
import cn.com.ralvilix.trade.otherorder.ZzBackOrderFragment;
import cn.com.ralvilix.trade.otherorder.ZzTransOrderFragment;

public class OtherOrderActivity extends LoginRequiredActivity implements OtherOrderMenuFragment.OrderTypeListener {

    private TabLayout tabLayout;
    private TextView titleView;
    /**
     * Inflated toolbar; null means the stub has not been inflated yet, which each setup method
     * checks so the stub is inflated at most once.
     */
    private View toolbarView;
    private ViewStub toolbarStub;

    /**
     * Each of the five known types maps to a new fragment; any other value yields null, which
     * every caller checks.
     */
    private static Fragment createFragment(OtherOrderType functionType) {
        TradeBaseFragment fragment = null;
        switch (functionType) {
            case MAIN:
                fragment = new OtherOrderMenuFragment();
                break;
            case ZZTRANS:
                fragment = new ZzTransOrderFragment();
                break;
            case ZZBACK:
                fragment = new ZzBackOrderFragment();
                break;
            case YYPURCHASE:
                fragment = new YyPurchaseOrderFragment();
                break;
            case YYCANCEL:
                fragment = new YyCancelOrderFragment();
                break;
        }
        return fragment;
    }

    /**
     * Tab 0 is ZZTRANS and tab 1 ZZBACK. The preselect runs before the listener is added, so it
     * builds no fragment; onCreate adds the first fragment itself.
     */
    private void setupZzTabs(int selected) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_segtab);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            tabLayout = (TabLayout) toolbarView.findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.otherorder_zg)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.otherorder_hs)));
        }

        tabLayout.getTabAt(selected).select();
        // Each call adds another listener, and onCreate calls this once, so a tab tap builds
        // exactly one fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OtherOrderType functionType = null;
                int position = tab.getPosition();
                if (position == 0) {
                    functionType = OtherOrderType.ZZTRANS;
                } else if (position == 1) {
                    functionType = OtherOrderType.ZZBACK;
                }

                if (functionType != null) {
                    Fragment f = createFragment(functionType);
                    if (f != null) {
                        Bundle args = new Bundle();
                        args.putSerializable("Function", functionType);
                        args.putSerializable("loginType", loginType);
                        f.setArguments(args);
                        // Replaces the fragment in the container, or adds one if it is empty,
                        // without using the back stack. Switching tabs therefore does not stack
                        // up, and back leaves the activity.
                        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Same tab bar as setupZzTabs, but tab 0 is YYPURCHASE and tab 1 YYCANCEL.
     */
    private void setupYyTabs(int selected) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_segtab);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            tabLayout = (TabLayout) toolbarView.findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.otherorder_sb)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.otherorder_jc)));
        }

        tabLayout.getTabAt(selected).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OtherOrderType functionType = null;
                int position = tab.getPosition();
                if (position == 0) {
                    functionType = OtherOrderType.YYPURCHASE;
                } else if (position == 1) {
                    functionType = OtherOrderType.YYCANCEL;
                }

                if (functionType != null) {
                    Fragment f = createFragment(functionType);
                    if (f != null) {
                        Bundle args = new Bundle();
                        args.putSerializable("Function", functionType);
                        args.putSerializable("loginType", loginType);
                        f.setArguments(args);
                        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Menu toolbar: inflates the plain layout on first use and then only updates the title text.
     */
    private void setupSimpleToolbar(String title) {
        if (toolbarView == null) {
            toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
            toolbarView = toolbarStub.inflate();
            toolbarView.findViewById(R.id.backBtn).setOnClickListener(backClickListener);
            titleView = (TextView) toolbarView.findViewById(R.id.title);
        }

        titleView.setText(title);
    }

    @Override
    public void onOrderTypeSelected(OtherOrderType functionType) {
        // Opens the chosen order type in a new instance, whose onCreate builds the matching tab
        // toolbar and fragment.
        Intent intent = new Intent(this, OtherOrderActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("Function", functionType);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OtherOrderType functionType = (OtherOrderType) getIntent().getSerializableExtra("Function");
        if (functionType == null) {
            functionType = OtherOrderType.MAIN;
        }

        // The menu uses the scrolling layout and the order screens the plain one; both are
        // expected to provide toolbarStub and container.
        switch (functionType) {
            case MAIN:
                setContentView(R.layout.flexible_toolbar_scroll_activity);
                break;
            default:
                setContentView(R.layout.flexible_toolbar_activity);
                break;
        }

        toolbarStub = (ViewStub) findViewById(R.id.toolbarStub);
        // The tab index preselects the screen's own tab: ZZBACK calls setupZzTabs(1), so the
        // second tab shows as selected.
        switch (functionType) {
            case MAIN:
                setupSimpleToolbar(getString(R.string.otherorder));
                break;
            case ZZTRANS:
                setupZzTabs(0);
                break;
            case ZZBACK:
                setupZzTabs(1);
                break;
            case YYPURCHASE:
                setupYyTabs(0);
                break;
            case YYCANCEL:
                setupYyTabs(1);
                break;
            default:
                setupSimpleToolbar(getString(R.string.otherorder));
                break;
        }

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // After recreation the restored fragment is kept; a new one is built only when the
        // container is empty.
        if (f == null) {
            f = createFragment(functionType);
            if (f != null) {
                // Optional extra arguments from the intent; Function and loginType are written
                // over any same-named keys.
                Bundle args1 = getIntent().getBundleExtra("FunctionArgs");
                if (args1 == null) {
                    args1 = new Bundle();
                }
                args1.putSerializable("Function", functionType);
                args1.putSerializable("loginType", loginType);
                f.setArguments(args1);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
            }
        }
    }
}
