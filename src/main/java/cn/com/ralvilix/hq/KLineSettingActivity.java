/*
 * Settings screen whose title, toolbar button and content fragment depend on the "type" extra set
 * by start(). "kline" shows KLineSettingPortraitDialog with a restore-defaults button. "ktec"
 * shows PortraitSettingFragment, whose KTecSettingListener reports indicator choices to
 * onSettingChanged. onSettingChanged then opens the kline settings for that indicator through
 * HomeNavigator. Any other or missing type leaves the title unset and the container empty.
 */
package cn.com.ralvilix.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.home.HomeNavigator;
import cn.com.ralvilix.hq.detail.klinesetting.KLineSettingPortraitDialog;
import cn.com.ralvilix.hq.detail.klinesetting.PortraitSettingFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.widget.CommonToolBar;

public class KLineSettingActivity extends BaseToolBarActivity implements PortraitSettingFragment.KTecSettingListener {
    private String type;
    private CommonToolBar toolbar;
    private Fragment contentFragment;

    /**
     * Launches this activity with type packed as the "type" extra, which onCreate reads back.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, KLineSettingActivity.class);
        Bundle args = new Bundle();
        args.putString("type", type);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public final void onSettingChanged(IndicatorType type) {
        HomeNavigator.openKlineSettings(this, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        type = getIntent().getStringExtra("type");
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);
        if (type != null) {
            switch (type) {
                case "kline":
                    toolbar.setTitle("K线设置");
                    toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "恢复默认", new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // After the reset, every row of a KLineSettingPortraitDialog in the
                            // container is updated with its own index, which refreshes the rows in
                            // place without re-creating the fragment. Any other fragment in the
                            // container is left untouched.
                            AppConfig.getInstance().restoreDefaults();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                            if (fragment != null && fragment instanceof KLineSettingPortraitDialog) {
                                KLineSettingPortraitDialog dialog = (KLineSettingPortraitDialog) fragment;
                                if (dialog.rows != null) {
                                    for (int i = 0; i < dialog.rows.length; i++) {
                                        dialog.rows[i].update(i);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case "ktec":
                    toolbar.setTitle("K线指标");
                    break;
            }
        }
        // A fragment restored by the FragmentManager after recreation is reused, and a new one is
        // made only when the container is empty.
        contentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (contentFragment == null) {
            Fragment f = null;
            if (type != null) {
                switch (type) {
                    case "kline":
                        f = new KLineSettingPortraitDialog();
                        break;
                    case "ktec":
                        f = new PortraitSettingFragment();
                        break;
                }
            }
            contentFragment = f;
            // An unknown or missing type leaves f null, so no transaction is committed.
            if (contentFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, contentFragment).commit();
            }
        }
    }
}
