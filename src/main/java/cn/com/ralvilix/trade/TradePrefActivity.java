/*
 * Runs the trade preference screens as a stack of fragments in one container, starting from
 * SecurityPrefFragment. Each click callback from a fragment pushes the next screen with replace
 * plus addToBackStack, and completion callbacks pop it, so back navigation returns to the previous
 * screen. Choices are written straight into the shared objects returned by SettingsHolder: default
 * price types, the pattern lock and account protection. Each screen's ready callback sets the
 * toolbar title.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.f.l.quotecache.TradePreferences;
import cn.com.ralvilix.f.l.quotecache.PriceType;
import cn.com.ralvilix.f.l.quotecache.TradeLockSettings;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.pref.DefaultPriceFragment;
import cn.com.ralvilix.trade.pref.EnablePatternFragment;
import cn.com.ralvilix.trade.pref.LockTimeFragment;
import cn.com.ralvilix.trade.pref.PasswordFragment;
import cn.com.ralvilix.trade.pref.PatternSetupFragment;
import cn.com.ralvilix.trade.pref.PatternValidateFragment;
import cn.com.ralvilix.trade.pref.SecurityPrefFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class TradePrefActivity extends LoginRequiredActivity implements DefaultPriceFragment.OnDefaultPriceListener, EnablePatternFragment.OnPatternSettingListener, LockTimeFragment.OnLockTimeListener, PatternSetupFragment.PatternSetupListener, SecurityPrefFragment.SecurityPrefListener, PasswordFragment.PasswordListener, PatternValidateFragment.PatternValidateListener {
    private CommonToolBar toolbar;

    /**
     * Pushes the pattern setup screen onto the back stack; used after the pattern is enabled or
     * after the old pattern has been validated.
     */
    private void showHomePage() {
        PatternSetupFragment patternFragment = new PatternSetupFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, patternFragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onPriceSelected(String bsFlag, PriceType wtlb) {
        // bsFlag "B" sets the primary price type and "S" the secondary one; null or any other flag
        // changes nothing, but the price screen is still popped.
        if (bsFlag != null) {
            TradePreferences s = SettingsHolder.getTradePreferences();
            if (bsFlag.equals("B")) {
                s.primaryPriceType = wtlb;
            }
            else if (bsFlag.equals("S")) {
                s.secondaryPriceType = wtlb;
            }
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onPatternValidated(boolean success) {
        if (success) {
            // The validation screen is popped before the setup screen is pushed, so finishing
            // setup returns to the screen below rather than to validation.
            getSupportFragmentManager().popBackStack();
            showHomePage();
        } else {
            // A failed validation clears the account session and closes the settings screen.
            AccountSession.clearAll();
            finish();
        }
    }

    @Override
    public final void onAccountProtectChanged(boolean checked) {
        // Turning the pattern off first opens the password screen, which needs loginType. Turning
        // it on sets accountProtectEnabled at once, as onLockEnabled does.
        if (!checked) {
            PasswordFragment passwordFragment = new PasswordFragment();

            Bundle arg = new Bundle();
            arg.putSerializable("loginType", loginType);
            passwordFragment.setArguments(arg);

            getSupportFragmentManager().beginTransaction().replace(R.id.container, passwordFragment, "").addToBackStack(null).commit();
        } else {
            SettingsHolder.getTradePreferences().accountProtectEnabled = true;
        }
    }

    @Override
    public final void onTradeDirectionSelected(String bsFlag) {
        // bsFlag must not be null because equals is called on it. Only "B" and "S" pass a stored
        // price type as "selected"; any other flag opens the price list with no selection
        // argument.
        TradePreferences s = SettingsHolder.getTradePreferences();
        DefaultPriceFragment defaultPriceFragment = new DefaultPriceFragment();

        Bundle arg = new Bundle();
        arg.putString("bsflag", bsFlag);
        if (bsFlag.equals("B")) {
            arg.putSerializable("selected", s.primaryPriceType);
        }
        else if (bsFlag.equals("S")) {
            arg.putSerializable("selected", s.secondaryPriceType);
        }
        defaultPriceFragment.setArguments(arg);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, defaultPriceFragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onPatternSaved(String i) {
        // Saving a pattern also sets patternLockEnabled to true, and the pattern string is stored as
        // lockPattern.
        TradeLockSettings settings = SettingsHolder.getSettings();
        settings.patternLockEnabled = true;
        settings.lockPattern = i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
        toolbar.setBackButton(true, backClickListener);
        // Only on first creation. After recreation the fragment manager restores the stack itself,
        // and adding again would put a second main screen in the container.
        if (savedInstanceState == null) {
            SecurityPrefFragment mainSettingFragment = new SecurityPrefFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mainSettingFragment, "main").commit();
        }
    }

    @Override
    public final void onAutoLockClicked() {
        LockTimeFragment fragment = new LockTimeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onPrefsLoaded() {
        // Each of these ready callbacks sets the title for the screen that has just reported
        // itself ready.
        toolbar.setTitle(getString(R.string.tradeParamSet));
    }

    @Override
    public final void onPriceListReady() {
        toolbar.setTitle(getString(R.string.selectDefaultPrice));
    }

    @Override
    public final void onSettingsReady() {
        toolbar.setTitle(getString(R.string.pattern));
    }

    @Override
    public final void onValidateReady() {
        toolbar.setTitle(getString(R.string.validatePattern));
    }

    @Override
    public final void onPatternSetupReady() {
        toolbar.setTitle(getString(R.string.setPattern));
    }

    @Override
    public final void onLockTimeReady() {
        toolbar.setTitle(getString(R.string.selectLockTime));
    }

    @Override
    public final void onPatternClicked() {
        EnablePatternFragment fragment = new EnablePatternFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onPatternEnabled() {
        showHomePage();
    }

    @Override
    public final void onPatternSetupDone() {
        // Setup is finished, so the setup screen is popped off the stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onModifyPatternClicked() {
        PatternValidateFragment fragment = new PatternValidateFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").addToBackStack(null).commit();
    }

    @Override
    public final void onPasswordPageShown() {
        // Titles the password screen with the login type's name followed by 解锁.
        toolbar.setTitle(loginType.name + "解锁");
    }

    @Override
    public final void onPasswordValidated() {
        // accountProtectEnabled is set to false on disable and true on enable. The toggle in
        // onPatternToggled sets it to true as well.
        getSupportFragmentManager().popBackStack();
        TradePreferences prefs = SettingsHolder.getTradePreferences();
        prefs.accountProtectEnabled = false;
    }

    @Override
    public final void onPasswordCancelled() {
        // Cancelling the password leaves account protection on, reversing the toggle the user
        // switched off.
        getSupportFragmentManager().popBackStack();
        TradePreferences prefs = SettingsHolder.getTradePreferences();
        prefs.accountProtectEnabled = true;
    }
}
