/*
 * Hosts the app's four bottom tabs (home, watchlist, market, trade) and routes callbacks from
 * their fragments to navigation helpers and page controllers. A tab change flows from TabLayout
 * through onTabSelected into selectTab, which swaps the fragment in the container, except for the
 * trade tab, which tradeController shows itself. selectedTab is the shared state that selectTab,
 * onCreate, onResume and onSaveInstanceState rely on. onResume and onPause pair up to register and
 * release the message receiver, the session timeout callback and the orientation listener. A back
 * press asks for confirmation, and confirming clears session data and caches before finishing.
 */
package cn.com.ralvilix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvilix.trade.SessionLockManager;
import com.ralvilix.trade.TradeStatusManager;
import com.sdk.SdkEntry;

import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.ads.AdItem;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.device.StockVersionCache;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.message.BusinessMessage;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.MessageStore;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.common.news.NewsItem;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.f.f.cache.StockChartLoader;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.watchlist.LocalStockSyncer;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.AdsFragment;
import cn.com.ralvilix.home.FirstPageItem;
import cn.com.ralvilix.home.HomeFragment;
import cn.com.ralvilix.home.HomeNavigator;
import cn.com.ralvilix.home.SettingActivity;
import cn.com.ralvilix.home.ShortcutAdapter;
import cn.com.ralvilix.home.ShortcutFragment;
import cn.com.ralvilix.home.news.HotNewsFragment;
import cn.com.ralvilix.home.talent.TalentFragment;
import cn.com.ralvilix.home.talent.TalentListView;
import cn.com.ralvilix.home.widget.HomeFirstNews;
import cn.com.ralvilix.hotnews.OnHotNewsClickListener;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.ZxgTableActivity;
import cn.com.ralvilix.hq.home.HqFirstFragment;
import cn.com.ralvilix.hq.home.MoreItemAdapter;
import cn.com.ralvilix.hq.home.RankFragment;
import cn.com.ralvilix.hq.zxg.OptionalHqFragment;
import cn.com.ralvilix.hq.zxg.PositionHqFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.EliconsActivity;
import cn.com.ralvilix.talent.TalentLauncher;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.trade.AccountDialogFragment;
import cn.com.ralvilix.trade.RzrqMainFragment;
import cn.com.ralvilix.trade.TradeMainFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.CommonToolBar;

import java.net.URI;
import java.util.ArrayList;

public class MainActivity extends BaseToolBarActivity implements TabLayout.OnTabSelectedListener, OnHotNewsClickListener,
        ConfirmDialog.ConfirmListener, AdsFragment.OnAdClickListener, HotNewsFragment.OnMoreClickListener,
        HomeFragment.OnHomeListener, TalentListView, TalentFragment.InteractionListener, ShortcutAdapter
        .OnShortcutClickListener, HomeFirstNews.OnNewsClickListener, HqFirstFragment.OnHqFirstListener,
        RankFragment.OnMoreClickListener, MoreItemAdapter.OnMoreItemClickListener, OnSectionItemListener,
        PositionHqFragment.PositionTabListener, OptionalHqFragment.OptionalHqListener,
        RzrqMainFragment.OnTradeMainListener, AccountDialogFragment.AccountDialogListener,
        TradeMainFragment.OnTradeMainListener {

    /**
     * Enabled only while an OptionalHqFragment is in the container, as selectTab, onResume and
     * onPause check. It is created in onCreate, so nothing may enable it before that.
     */
    OrientationEventListener orientationListener;

    /**
     * Titles in tab order, so indexes 0 to 3 match the tab positions used by selectTab. refresh
     * reuses index 2 as the toolbar title.
     */
    private static String[] tabTitles = {"首页", "自选", "行情", "交易"};
    public TabLayout tabLayout;
    CommonToolBar toolBar;

    /**
     * Inflated lazily by refreshMessageBadge and then reused, so the same badge view is re-added
     * to the toolbar on each home resume.
     */
    private View messageIconView;
    /**
     * Refresh button for the market toolbar. It re-runs the current container fragment's onResume
     * instead of rebuilding it, and does nothing when the container is empty.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Fragment current = getCurrentFragment();
            if (current != null) {
                current.onResume();
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so messages that arrive while paused are
     * only picked up by the showUnreadMessages call on the next resume. It reacts only while the
     * home tab, position 0, is selected.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "cn.com.ralvilix.MESSAGE_RECEIVED_ACTION":
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        refreshMessageBadge();
                        showUnreadMessages();
                    }
                    break;
            }
        }
    };

    /**
     * Last tab passed to selectTab. On a fresh start onCreate sets it to -1 so the first selectTab
     * call is not skipped; otherwise it is restored from the saved state.
     */
    private int selectedTab = 0;

    /**
     * Maps the login state to a code: 1 when the stored phone number is not valid, 2 when there is
     * no account of the given type, 3 when an account exists and the login flag is set, and 4 when
     * an account exists but the flag is clear. The phone check comes first, so an invalid number
     * yields 1 even if an account exists.
     */
    private static int getLoginStatus(LoginType loginType) {
        int result;

        String phoneNum = PhoneNumHolder.getPhoneNum();
        if (!LoginInfoChecker.isPhoneNumber(phoneNum)) {
            result = 1;
        } else {
            if (AccountSession.getAccount(loginType) == null) {
                result = 2;
            } else if (AccountSession.isLoginFlag()) {
                result = 3;
            } else {
                result = 4;
            }
        }

        return result;
    }

    /**
     * Inflated without a parent because TabLayout attaches the view itself through setCustomView.
     * viewId is the drawable for the tab icon.
     */
    private View createTabView(int viewId, String title) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ((ImageView) tabView.findViewById(R.id.imageView)).setImageResource(viewId);
        ((TextView) tabView.findViewById(R.id.textView)).setText(title);
        return tabView;
    }

    /**
     * The early return means choosing the current tab again never rebuilds its fragment. The
     * toolbar theme and subtitle are reset before the fragment changes, so the new page starts
     * from a cleared toolbar.
     */
    private void selectTab(int selected) {
        if (selectedTab == selected) return;
        pageTracker.applyToolbarTheme(selected);
        selectedTab = selected;
        toolBar.setSubTitleView(null);
        Fragment fragment = null;
        switch (selected) {
            case 0:
                // The home fragment gets shortcut names, icons and flags as three parallel arrays
                // read from FirstPageItem at this moment. onResume pushes fresh values later.
                HomeFragment homeFragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArray("firstNames", FirstPageItem.getDisplayNames());
                bundle.putIntArray("firstIcons", FirstPageItem.getIconRes());
                bundle.putBooleanArray("showflags", FirstPageItem.getDisabledFlags());
                homeFragment.setArguments(bundle);
                fragment = homeFragment;
                break;
            case 1:
                // A sync token always gives the optional list. Without one, the saved start menu
                // decides, and only MENU_POSITION picks the position list.
                if (LocalStockSyncer.hasSyncToken()) {
                    fragment = new OptionalHqFragment();
                } else if (StartMenu.getCurrent() == StartMenu.MENU_POSITION) {
                    fragment = new PositionHqFragment();
                } else {
                    fragment = new OptionalHqFragment();
                }
                break;
            case 2:
                fragment = new HqFirstFragment();
                break;
            case 3:
                // tradeController shows the trade tab, so fragment stays null here. The
                // transaction below is then skipped, and the orientation listener is disabled.
                tradeController.showTradeFragment();
                break;

        }

        if ((selected != 3) && (fragment != null)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment the container held, so each tab switch builds a
            // new instance.
            transaction.replace(R.id.container, fragment, null);
            transaction.commit();
        }

        // instanceof on null is false, so the trade tab also disables the listener.
        if (fragment instanceof OptionalHqFragment) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    private void refreshAccountList() {
        // Refreshes the account picker only if it is currently shown under the tag accountlist;
        // otherwise it does nothing.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("accountlist");
        if (dialog != null && dialog instanceof AccountDialogFragment) {
            ((AccountDialogFragment) dialog).refreshAccounts(false);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void accept(TalentDetail tag) {
        TalentLauncher.openDetail(this, tag);
    }

    @Override
    public void onArticleClick(ArrayList<NewsArticle> articles, int index, NewsCategory type) {
        HomeNavigator.openArticleList(this, articles, index, type);
    }

    @Override
    public void onSectionItemSelected(int index, ArrayList<StockItem> items) {
        ActivityLauncher.startStockDetail(this, index, items);
    }

    @Override
    public void onAdClicked(AdItem ad) {
        // Dispatches on ad.type. B opens the URL and G opens an in-app page. T, L, TB and X open
        // TitleTextLinkActivity with different extras, while Z or any other type is ignored. A
        // null ad or null type is ignored too.
        if (ad != null && ad.type != null) {
            if (ad.type.equals("B")) {
                Navigator.openUrl(this, ad.url);
            } else if (ad.type.equals("G")) {
                String link = ad.url;
                try {
                    URI uri = URI.create(link);
                    // Only a page: link whose path is /yougu has a target, and any other G link
                    // does nothing. A malformed link, or one with no scheme, throws inside this
                    // block and is only logged.
                    if (uri.getScheme().equals("page") && uri.getPath().equals("/yougu")) {
                        Intent intent = new Intent(this, EliconsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.w("Navigator", "gotoPage", e);
                }
            } else {
                // TITLE, TEXT, LINK and BROWSER are the extras TitleTextLinkActivity receives. T
                // sends title and text, L sends title and link, X sends all three, and TB sends
                // the X fields plus BROWSER set to true.
                Bundle bundle = new Bundle();
                switch (ad.type) {
                    case "T":
                        bundle.putString("TITLE", ad.title);
                        bundle.putString("TEXT", ad.content);
                        break;
                    case "L":
                        bundle.putString("TITLE", ad.title);
                        bundle.putString("LINK", ad.url);
                        break;
                    case "TB":
                        bundle.putBoolean("BROWSER", true);
                        // falls through: the browser variant carries the same fields as "X"
                    case "X":
                        bundle.putString("TITLE", ad.title);
                        bundle.putString("TEXT", ad.content);
                        bundle.putString("LINK", ad.url);
                        break;
                    case "Z":
                    default:
                        // Returning here skips building the intent, so Z and unknown types open
                        // nothing.
                        return;
                }
                Intent intent = new Intent(this, TitleTextLinkActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onNewsClicked(NewsItem item) {
        // A news item opens as a title-and-link page with no text extra, the same shape as an L
        // ad.
        String url = item.url;
        String title = item.title;
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("LINK", url);
        Intent intent = new Intent(this, TitleTextLinkActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onMoreClick(StockRequest request) {
        ActivityLauncher.startSortList(this, request);
    }

    @Override
    public void onMoreItemClick(MarketCategory itemType) {
        ActivityLauncher.startSortList(this, itemType);
    }

    @Override
    public void onDialogAction(int action, int loginIndex) {
        // ACTION_ADD maps loginIndex 0 to a common login and 1 to a credit login, then launches
        // the trade status flow; any other index does nothing. Select also runs the forced-notice
        // check, while remove only resumes the trade fragment.
        switch (action) {
            case AccountDialogFragment.AccountDialogListener.ActionType.ACTION_ADD:
                LoginType loginType = null;
                switch (loginIndex) {
                    case 0:
                        loginType = LoginType.LOGIN_TYPE_COMMON;
                        break;
                    case 1:
                        loginType = LoginType.LOGIN_TYPE_CREDIT;
                        break;
                }
                if (loginType != null) {
                    TradeStatusManager.launchTradeStatus(this, 3, 0, loginType, "");
                }
                break;
            case AccountDialogFragment.AccountDialogListener.ActionType.ACTION_SELECT:
                tradeController.resumeTradeFragment();
                tradeController.checkForcedNotice();
                break;
            case AccountDialogFragment.AccountDialogListener.ActionType.ACTION_REMOVE:
                tradeController.resumeTradeFragment();
                break;
        }
    }

    @Override
    public void onTabAction(int action) {
        hqController.tabAction(action);
    }

    @Override
    public void onInfoAction(int action) {
        hqController.infoAction(action);
    }

    @Override
    public void onTabSelected(int pageIndex) {
        hqController.syncAction(pageIndex);
    }

    @Override
    public void onTradeAction(int action) {
        tradeController.tradeAction(action);
    }

    @Override
    public void onMenuAction(int action) {
        tradeController.rzrqAction(action);
    }

    @Override
    public void onOk(int requestCode) {
        // Request code 1 is the exit confirmation raised in onBackPressed. It clears the account
        // session and the three caches before finishing the activity.
        switch (requestCode) {
            case 1:
                AccountSession.clearAll();
                StockChartLoader.clearCache();
                StockVersionCache.clearCache();
                TipManager.clearCache();
                finish();
                break;
        }
    }

    @Override
    public void onCancelPressed(int requestCode) {
    }


    /**
     * Every tab change goes through selectTab. Reselecting or unselecting needs no work, because
     * selectTab already ignores the current tab.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so these helpers
     * exist by the time selectTab or onResume uses them.
     */
    private ZxgPageController hqController = new ZxgPageController(this);
    private TradePageController tradeController = new TradePageController(this);
    private ThemeHelper pageTracker = new ThemeHelper(this);

    /**
     * Counts unread system messages and shows the count capped at 99, hiding the badge when none
     * are unread; with 150 unread the badge reads 99. It also makes sure messageIconView exists,
     * which onHomeResume depends on.
     */
    final void refreshMessageBadge() {
        if (messageIconView == null) {
            messageIconView = LayoutInflater.from(this).inflate(R.layout.message_icon_layout, null);
        }

        TextView textView = (TextView) messageIconView.findViewById(R.id.badge);

        int count = 0;
        SystemMessageStore store = SystemMessageStore.getInstance();
        for (MessageRecord msg : store.messages) {
            if (!msg.read) count++;
        }

        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(count > 99 ? 99 : count));
        }
    }

    final void showUnreadMessages() {
        // Opens the bulletin popup when there are system messages of type 1 or business messages
        // of type 1 for XGSG. If both are empty, nothing is shown.
        ArrayList<MessageRecord> pendingMessages = SystemMessageStore.getInstance().getMessagesByType("1");
        ArrayList<BusinessMessage> unreadMessages = MessageStore.getInstance().getMessagesByTypeAndBusiness(
                "1", "XGSG");

        if ((pendingMessages != null && pendingMessages.size() > 0)
                || unreadMessages.size() > 0) {
            Navigator.startBulletinPopup(this, pendingMessages, unreadMessages);
        }
    }

    @Override
    public void onMoreClicked() {
        TalentLauncher.openTalent(this);
    }

    @Override
    public void onMoreClick() {
        HomeNavigator.startHotNews(this);
    }

    @Override
    public void onHomeResume() {
        // Rebuilds the home toolbar on each home resume: no title, a logo subtitle, settings on
        // the left and search in RIGHT2.
        toolBar.setTitle(null);

        View subTitleView = LayoutInflater.from(this).inflate(R.layout.main_page_logo, null);
        toolBar.setSubTitleView(subTitleView);
        View.OnClickListener settingClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        };
        toolBar.addIconButton(CommonToolBar.Slot.LEFT, R.drawable.icon_setting, settingClickListener);
        toolBar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, homeClickListener);

        // Must run before the slot code below, so that messageIconView is inflated and its badge
        // is current.
        refreshMessageBadge();
        CommonToolBar bar = toolBar;
        LinearLayout slotLayout = bar.buttonGroups.get(CommonToolBar.Slot.RIGHT1);
        if (slotLayout != null) {
            messageIconView.setOnClickListener(messageCenterClickListener);
            // Clearing the slot first keeps a single message icon even though this runs on every
            // resume. The icon is 48dp square, which is 144px on a screen with density 3.
            slotLayout.removeAllViews();
            int size = (int) ResUtil.dpToPx(bar.getContext(), 48.0F);
            slotLayout.addView(messageIconView, new ViewGroup.LayoutParams(size, size));
        }

    }


    @Override
    public void refresh() {
        // Toolbar for the market tab: the title from tabTitles[2], an empty left text button,
        // search in RIGHT2 and the refresh button in RIGHT1.
        toolBar.setTitle(tabTitles[2]);
        toolBar.addTextButton(CommonToolBar.Slot.LEFT, "", null);
        toolBar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, homeClickListener);
        toolBar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, refreshClickListener);
    }

    /**
     * With CLEAR_TOP, a message center already in the task is reused and the activities above it
     * are closed, instead of a new one being stacked.
     */
    private View.OnClickListener messageCenterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Context context = MainActivity.this;
            Intent intent = new Intent(context, MessageCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    };

    /**
     * This and getCreditLoginState return the getLoginStatus codes for common and credit logins.
     */
    @Override
    public int getLoginState() {
        return getLoginStatus(LoginType.LOGIN_TYPE_COMMON);
    }

    @Override
    public int getCreditLoginState() {
        return getLoginStatus(LoginType.LOGIN_TYPE_CREDIT);
    }

    @Override
    public void onAction() {
        getApplication();
        SdkEntry.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes form a chain. An OK for 11 starts a status check with code 12, and an
        // OK or 4 for 12 reloads account data. An OK for 13 starts a check with code 10.
        LoginType loginType = AppConfig.getTradeLoginType();

        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    TradeStatusManager.checkTradeStatus(this, 12, loginType);
                }
                break;
            case 12:
                if (resultCode == 4 || resultCode == RESULT_OK) {
                    ZxgPageController.reloadAccountData();
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    TradeStatusManager.checkTradeStatus(this, 10, loginType);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DialogManager dialogManager = new DialogManager();
        // Request code 1 ties this dialog's OK to onOk, which ends the activity. The activity
        // itself is the listener.
        dialogManager.showConfirmInActivity("提示", "您是否要退出?", "确定", getString(R.string.cancel), this, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up.
        pageTracker.applyTheme(ThemeHelper.isNewYearPeriod());
        setContentView(R.layout.main_activity);

        // The rotation at creation time is captured once, and device angles are measured relative
        // to it.
        final int initialRotation = getDisplayRotationDegrees();
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int angle) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat.
                if (angle == -1) return;
                // Folds the relative angle into 0..180 so both landscape directions land near 90.
                // A raw 270 with no initial rotation becomes 90. A raw 10 with an initial 270 goes
                // to -260, then -80, then 100, which is why the add is repeated.
                angle = angle - initialRotation;
                if (angle > 180) angle -= 180;
                if (angle < 0) angle += 180;
                if (angle < 0) angle += 180;
                // An angle between 60 and 120 counts as landscape. The table view opens only if
                // system auto-rotate is on and the default watchlist has at least one entry.
                if (60 < angle && angle < 120) {
                    boolean autoRotate = Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                    if (autoRotate) {
                        ArrayList<WatchlistEntry> stocks = WatchlistManager.getInstance().listCache.get("default");
                        if (stocks != null && stocks.size() > 0) {
                            startActivity(new Intent(MainActivity.this, ZxgTableActivity.class));
                            // Disabling stops repeated launches while the device stays sideways.
                            // onResume enables the listener again if the optional list is still
                            // shown.
                            orientationListener.disable();
                        }
                    }
                }
            }
        };

        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(false, null);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.drawable.main_tab_0, tabTitles[0])));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.drawable.main_tab_1, tabTitles[1])));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.drawable.main_tab_2, tabTitles[2])));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.drawable.main_tab_3, tabTitles[3])));
        // The listener is added after all tabs exist, so TabLayout's automatic selection of the
        // first added tab does not reach selectTab.
        tabLayout.addOnTabSelectedListener(this);

        if (savedInstanceState == null) {
            // 第一次
            selectedTab = -1;
            int selectTabIndex;
            // On a fresh start the first tab comes from the sync token or the saved start menu.
            // MENU_ZXG and MENU_POSITION both map to tab 1, and selectTab then chooses between the
            // two lists.
            if (LocalStockSyncer.hasSyncToken()) {
                selectTabIndex = 1;
            } else {
                switch (StartMenu.getCurrent()) {
                    case MENU_ZXG:
                        selectTabIndex = 1;
                        break;
                    case MENU_POSITION:
                        selectTabIndex = 1;
                        break;
                    case MENU_HQ:
                        selectTabIndex = 2;
                        break;
                    case MENU_TRADE:
                        selectTabIndex = 3;
                        break;
                    default:
                        selectTabIndex = 0;
                        break;
                }
            }
            // Tab 0 is already selected once the tabs are added, so select() would only report a
            // reselection; selectTab(0) is called directly instead. Other tabs go through select()
            // so the tab strip and the content stay in step.
            if (selectTabIndex == 0) {
                selectTab(0);
            } else {
                tabLayout.getTabAt(selectTabIndex).select();
            }
        } else {
            // selectedTab is restored before select(), so selectTab returns early. The fragment
            // the fragment manager restored is kept rather than replaced.
            selectedTab = savedInstanceState.getInt("SelectedTab");
            tabLayout.getTabAt(selectedTab).select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("SelectedTab", selectedTab);
    }

    @Override
    public void onPause() {
        super.onPause();

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof OptionalHqFragment) {
            orientationListener.disable();
        }

        // Cleared here and set again in onResume only when an account exists, so a timeout does
        // not reach a paused activity.
        SessionLockManager.clearCallback();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageTracker.applyToolbarTheme(selectedTab);

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof OptionalHqFragment) {
            orientationListener.enable();
        }

        LoginType loginType = AppConfig.getTradeLoginType();
        // Status 4, an account with the login flag clear, skips the refresh. Every other code
        // refreshes the account list if it is shown.
        if (getLoginStatus(loginType) != 4) {
            refreshAccountList();
        }

        // On timeout the trade page is resumed and the account list refreshed, but only while the
        // trade tab is selected.
        if (AccountSession.hasAccount(loginType)) {
            SessionLockManager.setCallback(new SessionLockManager.OnTimeoutListener() {

                @Override
                public void onTimeout() {
                    if (tabLayout.getSelectedTabPosition() == 3) {
                        tradeController.resumeTradeFragment();
                        refreshAccountList();
                    }
                }
            });
        }

        showUnreadMessages();

        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("cn.com.ralvilix.MESSAGE_RECEIVED_ACTION"));

        // Pushes the current FirstPageItem names, icons and flags into the shortcut pager, so the
        // home shortcuts match FirstPageItem after returning to this activity. This is skipped
        // when the shortcut fragment has not been created yet.
        Fragment homeFragment = getCurrentFragment();
        if (homeFragment instanceof HomeFragment) {
            String[] names = FirstPageItem.getDisplayNames();
            int[] icons = FirstPageItem.getIconRes();
            boolean[] flags = FirstPageItem.getDisabledFlags();

            HomeFragment home = (HomeFragment) homeFragment;
            if (home.shortcutFragment != null) {
                ShortcutFragment shortcutFragment = (ShortcutFragment) home.shortcutFragment;
                shortcutFragment.pagerAdapter.setShortcuts(names, icons, flags);
            }

        }
    }

    @Override
    public void onShortcutClick(String shortcutName) {
        // Launching is delegated to FirstPageItem by shortcut name.
        FirstPageItem.launch(shortcutName, this);
    }
}
