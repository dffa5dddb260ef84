/*
 * Single host activity for many settings screens, choosing its content from the launching intent.
 * A "type" SettingType picks one settings fragment; otherwise a "kline" IndicatorType opens that
 * indicator's parameters; otherwise the "ma" flag opens the moving-average periods. The activity
 * also listens to those fragments: it starts new instances of itself for nested screens, sets the
 * push switch from registration and trade-login results, and wipes local user data when
 * registration info is deleted. A reset button appears in the indicator and moving-average modes.
 * It restores defaults in AppConfig, refreshes the visible fragment and saves the config.
 */
package cn.com.ralvilix.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.register.ui.DisclaimerFragment;
import cn.com.ralvilix.home.settings.DefaultMenuFragment;
import cn.com.ralvilix.home.settings.KLineSettingFragment;
import cn.com.ralvilix.home.settings.KLineSettingListener;
import cn.com.ralvilix.home.settings.KLineStyleFragment;
import cn.com.ralvilix.home.settings.MaSettingFragment;
import cn.com.ralvilix.home.settings.PushSettingFragment;
import cn.com.ralvilix.home.settings.RedGreenFlagFragment;
import cn.com.ralvilix.home.settings.RefreshRateFragment;
import cn.com.ralvilix.home.settings.RegistSettingFragment;
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.home.settings.TechSettingFragment;
import cn.com.ralvilix.home.settings.VersionInfoFragment;
import cn.com.ralvilix.home.settings.WebSiteFragment;
import cn.com.ralvilix.home.settings.Refreshable;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.f.watchlist.LocalStockSyncer;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.TradeLogin;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.message.DeleteAllMessagesTask;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.message.PovManager;
import cn.com.ralvilix.trade.order3.OrderCache;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.msgservice.MsgService;

import com.ralvilix.trade.TradeStatusManager;

public class CommonSettingActivity extends BaseToolBarActivity
        implements KLineSettingListener, PushSettingFragment.PushSettingListener,
        RegistSettingFragment.DeleteConfirmListener, DisclaimerFragment.OnDisclaimerListener {

    /**
     * Set from the "ma" extra. It selects moving-average mode only when neither "type" nor "kline"
     * is present.
     */
    private boolean showMa;
    /**
     * Non-null only in indicator mode, and the reset listener checks it before showMa.
     */
    private IndicatorType klineInfo;
    CommonToolBar toolbar;

    /**
     * In any mode other than indicator or moving average, the click returns before touching
     * config. The visible fragment is refreshed before saving, so the screen shows the restored
     * defaults.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( klineInfo != null ) {
                AppConfig.getIndicatorConfig().resetParams(klineInfo);
            } else if (showMa) {
                AppConfig.getIndicatorConfig().resetPeriods();
            } else {
                return;
            }
            Refreshable react = (Refreshable) getSupportFragmentManager().findFragmentById(R.id.container);
            if ( react != null ) react.refresh();
            AppConfig.saveIndicatorConfig();
        }
    };

    /**
     * suppressListener is raised only around setChecked and lowered right after, so only this
     * programmatic change happens while it is set. The container must hold a PushSettingFragment
     * (PUSH mode), or the cast throws.
     */
    private void setPushSwitch(boolean checked) {
        PushSettingFragment fragment = (PushSettingFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.suppressListener = true;
        fragment.pushToggle.setChecked(checked);
        fragment.suppressListener = false;
    }

    /**
     * Both answers clear the registration phone data and all account sessions, and both finish the
     * activity. Only a true result also disables push, deletes server-side and local messages, and
     * empties the watchlist, trade settings, quick orders, talent state, portfolio and viewpoint
     * data.
     */
    @Override
    public final void onConfirm(boolean result) {
        PhoneNumHolder.clearPhoneNum();
        // A cached number that is still set after clearPhoneNum is dropped, together with the
        // stored registration date.
        if ( PhoneNumHolder.phoneNumCache != null ) {
            PhoneNumHolder.phoneNumCache = null;
            LocalStorage.saveString(PrefKeys.registDate, null);
        }
        if ( AccountSession.hasAccounts() ) AccountSession.clearAll();

        if ( result ) {
            AppConfig.setPushEnabled(false);
            MsgService.setPushEnabled(this, false);
            MsgService.sendDelete(this);
            AccountInfoStore.clearAll();
            LocalStockSyncer.syncToken = null;
            WatchlistManager groupStore = WatchlistManager.getInstance();
            // With the lists cleared, the empty "default" list is stored again.
            groupStore.listCache.clear();
            groupStore.persist("default");
            SystemMessageStore messageStore = SystemMessageStore.getInstance();
            messageStore.messages.clear();
            // The in-memory messages go at once. Stored deletion runs on the store's executor, so
            // it may finish after this method returns.
            messageStore.executor.execute(new DeleteAllMessagesTask(messageStore));
            messageStore.updateKey = "";
            LocalStorage.saveString(PrefKeys.buLupk, messageStore.updateKey);
            TradeLogin.clearAllCaches();
            // Each in-memory trade cache is nulled, and the matching stored preference is
            // overwritten with null so the two stay in step.
            SettingsHolder.settings = null;
            SettingsHolder.tradePreferences = null;
            SettingsHolder.cacheMap = null;
            LocalStorage.saveData(PrefKeys.tradeLockPref, (String) null, (Object) null);
            LocalStorage.saveData(PrefKeys.tradePref, (String) null, (Object) null);
            LocalStorage.saveData(PrefKeys.tradeHkscPrefMarket, (String) null, (Object) null);
            OrderCache.getInstance().orders.clear();
            LocalStorage.saveData(PrefKeys.quickOrders, (String) null, (Object) null);
            // A fresh SignRecord replaces the talent state and is saved; the signed list is stored
            // as an empty string.
            TalentStateStore.talentState = new SignRecord();
            TalentStateStore.saveState();
            LocalStorage.saveString(PrefKeys.signedConsuList, "");
            PortfolioStore portfolioStore = PortfolioStore.getInstance();
            portfolioStore.latestPortfolio = null;
            // Tables are deleted only when the store holds a database object; otherwise only the
            // in-memory latest value is cleared.
            if ( portfolioStore.database != null ) {
                portfolioStore.database.database.delete("elicons_portfolio", null, null);
            }
            PovManager povManager = PovManager.getInstance();
            povManager.latestPov = null;
            if ( povManager.database != null ) {
                povManager.database.database.delete("elicons_pov", null, null);
            }
        }
        finish();
    }

    @Override
    public final void onKLineSettingChanged(IndicatorType info) {
        HomeNavigator.openKlineSettings(this, info);
    }

    @Override
    public final void onDisclaimerShown() { toolbar.setTitle(getString(R.string.deisclaimer)); }

    @Override
    public final void onAgreeClicked() {

    }

    @Override
    public final void onMaSettingClick() {
        // Starts another instance of this activity in moving-average mode, read back through the
        // "ma" extra in onCreate.
        Intent intent = new Intent(this, CommonSettingActivity.class);
        intent.putExtra("ma", true);
        startActivity(intent);
    }

    @Override
    public final void onKLineStyleClick() {
        Intent intent = new Intent(this, CommonSettingActivity.class);
        intent.putExtra("type", SettingType.KLINE_STYLE);
        startActivity(intent);
    }

    /**
     * Push needs a registered phone. Without a valid number, registration starts with request code
     * 1. Otherwise a trade-status check runs with request code 2, and if it returns true at once,
     * the switch turns on without waiting for a result.
     */
    @Override
    public final void onLoginRequired() {
        String phone = PhoneNumHolder.getPhoneNum();
        if ( !LoginInfoChecker.isPhoneNumber(phone) ) {
            Navigator.startRegisterForResult(this, 1);
        } else {
            if ( TradeStatusManager.checkTradeStatus(this, 2, LoginType.LOGIN_TYPE_COMMON) )
                setPushSwitch(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean result;
        switch (requestCode) {
            case 1:
                if ( resultCode == RESULT_OK ) {
                    TradeStatusManager.checkTradeStatus(this, 2, LoginType.LOGIN_TYPE_COMMON);
                    return;
                }
                result = false;
                break;
            case 2:
                result = resultCode == 4 ? true : resultCode == RESULT_OK;
                break;
            default:
                return;
        }
        setPushSwitch(result);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extras are checked in the order type, kline, ma, and the first one present wins.
        SettingType type = (SettingType) getIntent().getSerializableExtra("type");
        IndicatorType kline = (IndicatorType) getIntent().getSerializableExtra("kline");
        showMa = getIntent().getBooleanExtra("ma", false);
        if ( type != null ) {
            toolbar.setTitle(type.name);
            toolbar.setBackButton(true, backClickListener);
            // Fragments are added only on first creation. After recreation the fragment manager
            // restores them, and adding again would stack a second copy.
            if ( savedInstanceState == null ) {
                Fragment fragment;
                switch (type) {
                    // Both website entries use the same fragment and differ only in the ServerGID
                    // argument, 0 or 1.
                    case HQ_WEBSITE:
                        fragment = new WebSiteFragment();
                        Bundle webTypeA = new Bundle();
                        webTypeA.putInt("ServerGID", 0);
                        fragment.setArguments(webTypeA);
                        break;
                    case TRADE_WEBSITE:
                        fragment = new WebSiteFragment();
                        Bundle webTypeB = new Bundle();
                        webTypeB.putInt("ServerGID", 1);
                        fragment.setArguments(webTypeB);
                        break;
                    case UP_DOWN_COLOR:
                        fragment = new RedGreenFlagFragment();
                        break;
                    case K_LINE:
                        fragment = new KLineSettingFragment();
                        break;
                    case REFRESH_RATE:
                        fragment = new RefreshRateFragment();
                        break;
                    case DEFAULT_MENU:
                        fragment = new DefaultMenuFragment();
                        break;
                    case VERSION:
                        fragment = new VersionInfoFragment();
                        break;
                    case RELIEF:
                        fragment = new DisclaimerFragment();
                        break;
                    case REGIST_INFO:
                        fragment = new RegistSettingFragment();
                        break;
                    case PUSH:
                        fragment = new PushSettingFragment();
                        break;
                    case KLINE_STYLE:
                        fragment = new KLineStyleFragment();
                        break;
                    // A type with no case leaves the container empty, with only the title and back
                    // button.
                    default:
                        fragment = null;
                }
                if (fragment != null)
                    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        } else if ( kline != null ) {
            klineInfo = kline;
            toolbar.setTitle(kline.mName);
            toolbar.setBackButton(true, backClickListener);
            // The reset button exists only in indicator and moving-average modes, matching
            // resetListener's two branches.
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.reset_default), resetListener);
            if ( savedInstanceState == null ) {
                Fragment fragment = new TechSettingFragment();
                Bundle args = new Bundle();
                args.putSerializable("kline", kline);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        } else if ( showMa ) {
            toolbar.setTitle(getString(R.string.kline_ma));
            toolbar.setBackButton(true, backClickListener);
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, getString(R.string.reset_default), resetListener);
            if ( savedInstanceState == null ) {
                Fragment fragment = new MaSettingFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed only to a VersionInfoFragment; any other fragment gets
        // nothing from here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if ( fragment instanceof VersionInfoFragment ) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
