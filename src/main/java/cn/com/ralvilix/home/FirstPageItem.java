/*
 * Defines the home page shortcut entries and maps a tapped name back to a screen; each entry pairs
 * a display name with a theme attribute for its icon. The static block indexes every constant by
 * display name, so launch can resolve the string a shortcut cell reports. The three getters all
 * walk orderedItems, so index i of the names, icons and disabled flags always describes the same
 * entry. Display order comes from orderedItems rather than from declaration order: NEWSTOCK, INDEX
 * and HSMARKET come first and HOTSECTION comes last.
 */
package cn.com.ralvilix.home;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.MainActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.quote.TargetType;
import cn.com.ralvilix.talent.EliconsActivity;
import cn.com.ralvilix.talent.focus.SignFlags;
import cn.com.ralvilix.trade.NewStockActivity;
import cn.com.ralvilix.trade.TradeNavigator;

import java.util.HashMap;

public enum FirstPageItem {
    NEWSTOCK("新股申购", R.attr.firstpage_icon_newstock),
    INDEX("大盘指数", R.attr.firstpage_icon_dpzs),
    HSMARKET("沪深市场", R.attr.firstpage_icon_hsmarket),
    HOTSECTION("热门板块", R.attr.firstpage_icon_hotsection),
    MONEYTRANSFER("资金划转", R.attr.firstpage_icon_moneytransfer),
    MYASSETES("我的资产", R.attr.firstpage_icon_myassets),
    MARKETHOT("市场热点", R.attr.firstpage_icon_markethot),
    DINGPAN("盯盘助手", R.attr.firstpage_icon_dingpan),
    CONSULT("银河优顾", R.attr.firstpage_icon_consult);

    private String mName;//显示的名称
    private int iconRes; // 首页列表项的对应图标

    private FirstPageItem(String name, int iconRes) {
        this.mName = name;
        this.iconRes = iconRes;
    }

    /**
     * Keyed by mName, so if two constants shared a display name only the later one would be
     * reachable from launch.
     */
    private static final HashMap<String, FirstPageItem> itemsByName = new HashMap<>();

    //快捷功能的展示顺序
    private static final FirstPageItem[] orderedItems = {
            NEWSTOCK,
            INDEX,
            HSMARKET,
            CONSULT,
            MARKETHOT,
            DINGPAN,
            MONEYTRANSFER,
            MYASSETES,
            HOTSECTION
    };


    static {
        // Static initializers run in textual order, so this block runs after the itemsByName
        // initializer and the map already exists when it is filled here.
        final FirstPageItem[] items = FirstPageItem.values();
        for (final FirstPageItem i : items) {
            itemsByName.put(i.mName, i);
        }
    }


    public static void launch(String what, Activity activity) {
        // A name with no matching entry, including null, is ignored and nothing is started.
        FirstPageItem item = itemsByName.get(what);
        if (item == null) {
            return;
        }
        switch (item) {
            case INDEX: {// 大盘
                ActivityLauncher.startSortList(activity, MarketCategory.DOMESTIC_INDEX);
                break;
            }
            case HSMARKET: {// 沪深
                // The market tab is switched in place only when the caller is MainActivity; from
                // any other activity this entry does nothing.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.tabLayout.getTabAt(2).select();
                }
                break;
            }
            case HOTSECTION: { //热门板块
                /* 将报价页切换到板块列表 */
                StockRequest request = new StockRequest();
                // A fresh request whose only field set here is targetType, so the sort list is
                // asked for sections.
                request.targetType = TargetType.SECTION;
                ActivityLauncher.startSortList(activity, request);
                break;
            }
            case MARKETHOT: { //市场热点
                HomeNavigator.startHotNews(activity);
                break;
            }
            case DINGPAN: {//盯盘助手
                LoginType type = AppConfig.getTradeLoginType();
                // No stock is passed, only the current trade login type.
                ActivityLauncher.startStockEarlyWarn(activity, null, type);
                break;
            }
            case MONEYTRANSFER: {//资金划转
                final LoginType loginType = AppConfig.getTradeLoginType();
                // Credit logins pass 1 as the last argument; every other type, common included,
                // passes 0.
                if (loginType == LoginType.LOGIN_TYPE_CREDIT) {
                    TradeNavigator.openMoneyTransfer(activity, loginType, 1);
                } else {
                    TradeNavigator.openMoneyTransfer(activity, loginType, 0);
                }
            }
            break;
            case MYASSETES: {
                final LoginType loginType = AppConfig.getTradeLoginType();
                // Common logins go to the assets screen and credit logins go to the rzrq position
                // screen; any other login type matches neither case and opens nothing.
                switch (loginType) {
                    case LOGIN_TYPE_COMMON: {
                        TradeNavigator.openMyAssets(activity, LoginType.LOGIN_TYPE_COMMON);
                        break;
                    }
                    case LOGIN_TYPE_CREDIT: {
                        TradeNavigator.openRzrqPosition(activity, LoginType.LOGIN_TYPE_CREDIT);
                        break;
                    }
                }
                break;
            }
            case CONSULT: //天才
                activity.startActivity(new Intent(activity, EliconsActivity.class));
                break;
            case NEWSTOCK: {//新股申购
                activity.startActivity(new Intent(activity, NewStockActivity.class));
            }
            break;
        }
    }

    /**
     * 获取全部项的展示名称列表
     */
    public static String[] getDisplayNames() {
        final int itemCount = orderedItems.length;
        final String[] names = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            names[i] = orderedItems[i].mName;
        }
        return names;
    }

    /**
     * 获取全部项的图标
     */
    public static int[] getIconRes() {
        // These are attribute ids, not drawable ids, so a consumer must resolve them against the
        // theme before drawing.
        final int itemCount = orderedItems.length;
        final int[] iconRes = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            iconRes[i] = orderedItems[i].iconRes;
        }
        return iconRes;
    }

    /**
     * 获取全部项的不可用标志
     */
    public static boolean[] getDisabledFlags() {
        final int itemCount = orderedItems.length;
        final boolean[] disabledFlags = new boolean[itemCount];
        for (int i = 0; i < itemCount; i++) {
            // Only CONSULT can be marked disabled, and only while SignFlags.isSignFlagSet()
            // returns false; every other entry is always enabled.
            disabledFlags[i] = (orderedItems[i] == CONSULT) && !SignFlags.isSignFlagSet();
        }
        return disabledFlags;
    }
}
