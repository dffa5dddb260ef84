/*
 * Activity that sets its title from the TITLE extra and hosts one fragment. The fragment's class
 * name comes from the FRAGMENT extra; the class is created by reflection and given the remaining
 * extras as arguments. A label cycles the text size and passes the new pixel size to the fragment
 * when it implements TextSizeListener. When the login type changes, the activity asks for
 * registration with request code 1 if the stored phone number fails the check; otherwise it checks
 * trade status with code 2, and a successful registration result repeats that check. The chosen
 * login type is kept across recreation in the saved-instance bundle.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.TextSizeListener;
import cn.com.ralvilix.textinput.TextSizeUtil;

import com.ralvilix.trade.TradeStatusManager;

/**
 * A simple info activity holding a fragment
 * Activity title specified by TITLE_EXTRA
 * Fragment to display set by FRAGMENT_EXTRA
 *
 * Other extras will be passed to the fragment
 *
 */

public class CommonInfoActivity extends BaseToolBarActivity
        implements View.OnClickListener, LoginTypeListener
{
    public static String TITLE_EXTRA = "TITLE";
    public static String FRAGMENT_EXTRA = "FRAGMENT";

    private Fragment fragment;
    private TextView textSizeLabel;

    /**
     * Returns null, and only logs, when the extra is missing, the class cannot be found or built
     * with its no-argument constructor, or the class is not a Fragment.
     */
    private Fragment createFragment()
    {
        final Intent intent = getIntent();
        final String frag = intent.getStringExtra(FRAGMENT_EXTRA);

        Fragment fgmt = null;

        try {
            final Class<?> className = Class.forName(frag);
            fgmt = (Fragment) className.newInstance();
        } catch (final Exception e) {
            Log.w("Argument Error", e.getMessage());
        }

        return fgmt;
    }

    @Override
    public final void onFontSizeChanged() {}

    @Override
    public final void onLoginTypeChanged(LoginType loginType) {
        // Stored before branching so that onActivityResult can repeat the trade-status check after
        // registration succeeds.
        this.loginType = loginType;
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
            Navigator.startRegisterForResult(this, 1);
        }
        else {
            TradeStatusManager.checkTradeStatus(this, 2, loginType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Null when no login-type change happened and nothing was restored from saved
                    // state; in that case the check is skipped.
                    if (loginType != null) {
                        TradeStatusManager.checkTradeStatus(this, 2, loginType);
                    }
                }
                break;
        }
    }

    public void onClick(View v)
    {
        TextSizeUtil.cycleTextSize(this);

        // The label shows the current size name after a "-" prefix, both here and in onCreate.
        textSizeLabel.setText("-" + TextSizeUtil.getTextSizeLabel());

        if (fragment instanceof TextSizeListener)
        {
            ((TextSizeListener)fragment).setTextSize(TextSizeUtil.getTextSizePx(this));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the login type so that a registration result arriving after recreation can
            // still run the trade-status check.
            loginType = (LoginType)savedInstanceState.getSerializable(LOGIN_TYPE_KEY);
        }

        setContentView(R.layout.info_simple_activity);

        findViewById(R.id.backBtn).setOnClickListener(backClickListener);
        final TextView title = (TextView)findViewById(R.id.title);

        textSizeLabel = (TextView)findViewById(R.id.textSize);
        textSizeLabel.setText("-" + TextSizeUtil.getTextSizeLabel());
        textSizeLabel.setOnClickListener(this);

        final Intent intent = getIntent();
        final String titleText = intent.getStringExtra(TITLE_EXTRA);
        if (titleText != null)
        {
            title.setText(titleText);
        }

        // After recreation the fragment manager has already re-added the fragment, so looking it
        // up first prevents a second instance from being created.
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (fragment == null)
        {
            fragment = createFragment();

            if (fragment != null)
            {
                final Bundle args = intent.getExtras();
                // The fragment receives every extra except its own class name, including TITLE and
                // any caller-specific values.
                args.remove(FRAGMENT_EXTRA);
                fragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    protected LoginType loginType;

    private static String LOGIN_TYPE_KEY = "LoginType";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Paired with the restore in onCreate under the same LOGIN_TYPE_KEY.
        outState.putSerializable(LOGIN_TYPE_KEY, loginType);
    }
}
