/*
 * Paging version of the info screen. The FRAGMENT extra names a class, LIST supplies parcelable
 * items and POSITION picks the starting page. An ArticlePagerAdapter receives the class, the items
 * and the remaining extras, and is installed on the ViewPager. The title, the text-size label and
 * the registration/trade-status flow behave like the single-fragment screen, with the login type
 * saved across recreation. The adapter exists only when the class resolves and the list is
 * non-empty, so text-size changes otherwise update just the label.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.TextSizeUtil;

import com.ralvilix.trade.TradeStatusManager;

import java.util.ArrayList;

public class CommonInfoPagerActivity extends BaseToolBarActivity
        implements View.OnClickListener, LoginTypeListener
{
    public static String TITLE_EXTRA = "TITLE";
    public static String FRAGMENT_EXTRA = "FRAGMENT";
    public static String LIST_EXTRA = "LIST";
    public static String POSITION_EXTRA = "POSITION";

    private ViewPager viewPager;
    private TextView textSizeLabel;

    @Override
    public final void onFontSizeChanged() {}

    @Override
    public final void onLoginTypeChanged(final LoginType loginType) {
        // Kept so that a successful registration result (request code 1) can run the trade-status
        // check with code 2.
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
                    // Null when no login-type change happened and nothing was restored, so the
                    // check is skipped.
                    if (loginType != null) {
                        TradeStatusManager.checkTradeStatus(this, 2, loginType);
                    }
                }
                break;
        }
    }

    /**
     * onCreate sets the adapter only when the class name resolved and the list was non-empty;
     * without it only the label changes.
     */
    public void onClick(final View v)
    {
        TextSizeUtil.cycleTextSize(this);

        textSizeLabel.setText("-" + TextSizeUtil.getTextSizeLabel());

        ArticlePagerAdapter adapter = (ArticlePagerAdapter)viewPager.getAdapter();
        if (adapter != null) {
            adapter.setTextSize(TextSizeUtil.getTextSizePx(this));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the login type before any registration result can be delivered to the
            // recreated activity.
            loginType = (LoginType)savedInstanceState.getSerializable(LOGIN_TYPE_KEY);
        }

        setContentView(R.layout.info_pager_activity);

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

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);

        final String frag = intent.getStringExtra(FRAGMENT_EXTRA);

        Class<?> className = null;
        try {
            // A missing or unknown class name is logged and ends onCreate here, leaving the pager
            // without an adapter while the title and label are already set.
            className = Class.forName(frag);
        } catch (final Exception e) {
            Log.w("Argument Error", e.getMessage());
            return;
        }

        final ArrayList sources = intent.getParcelableArrayListExtra(LIST_EXTRA);
        // Defaults to the first page when the caller gives no position.
        final int position = intent.getIntExtra(POSITION_EXTRA, 0);

        // A null or empty list also leaves the pager without an adapter.
        if ((sources != null) && (sources.size() > 0))
        {
            final Bundle args = intent.getExtras();
            // The pages receive all other extras, including LIST and POSITION, but not the class
            // name.
            args.remove(FRAGMENT_EXTRA);

            // The raw Class cast hands the resolved class to the adapter without any check that it
            // is a Fragment.
            final ArticlePagerAdapter adapter = new ArticlePagerAdapter(getSupportFragmentManager(), (Class) className, sources, args);

            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
    }

    protected LoginType loginType;

    private static String LOGIN_TYPE_KEY = "LoginType";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Paired with the restore in onCreate under LOGIN_TYPE_KEY.
        outState.putSerializable(LOGIN_TYPE_KEY, loginType);
    }
}
