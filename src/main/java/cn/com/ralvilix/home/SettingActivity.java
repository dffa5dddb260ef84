/*
 * Top-level settings menu: shows SettingsFragment and opens the matching settings screen through
 * HomeNavigator when an entry is selected. The registration-info entry needs a valid stored phone
 * number. Without one, registration starts with request code 1 instead, and nothing here reopens
 * the entry when registration returns.
 */
package cn.com.ralvilix.home;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.Navigator;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.home.settings.SelectionListener;
import cn.com.ralvilix.home.settings.SettingType;
import cn.com.ralvilix.home.settings.SettingsFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

public class SettingActivity extends BaseToolBarActivity implements SelectionListener {

    CommonToolBar toolbar;

    @Override
    public final void onSelected(SettingType type) {
        // Only REGIST_INFO needs a phone check; every other type opens directly.
        if ( type == SettingType.REGIST_INFO ) {
            String phone = PhoneNumHolder.getPhoneNum();
            if ( !LoginInfoChecker.isPhoneNumber(phone) ) {
                Navigator.startRegisterForResult(this, 1);
                return;
            }
        }
        HomeNavigator.openSettingType(this, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.setting));
        toolbar.setBackButton(true, backClickListener);
        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment.
        if ( savedInstanceState == null ) {
            SettingsFragment fragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
