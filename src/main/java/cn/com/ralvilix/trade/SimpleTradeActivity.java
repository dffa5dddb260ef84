/*
 * Shows a single fragment named by its fully qualified class in the "FRAGMENT" extra, under a
 * back-button toolbar whose title comes from the "TITLE" extra. The fragment is built reflectively
 * in createFragment and gets the remaining launch extras as its arguments. loginType is written in
 * onSaveInstanceState and read back in onCreate, so it survives recreation.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.jl.R;

public class SimpleTradeActivity extends LoginRequiredActivity {
    public static String titleExtraKey = "TITLE";
    public static String fragmentExtraKey = "FRAGMENT";
    private static String loginTypeKey = "LoginType";

    private Fragment fragment;

    /**
     * The class must be a Fragment with a public no-argument constructor. A missing name, a failed
     * load or instantiation, or a failed cast is caught and logged, and the method returns null,
     * so no fragment is shown.
     */
    private Fragment createFragment() {
        Fragment fragment = null;
        String fullName = getIntent().getStringExtra(fragmentExtraKey);
        try {
            Class<?> fragmentClass = Class.forName(fullName);
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            Log.w("Argument Error",e.getMessage());
        }
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreation restores the loginType saved under "LoginType" by onSaveInstanceState.
        if (savedInstanceState != null)
            loginType = (LoginType) savedInstanceState.getSerializable(loginTypeKey);
        setContentView(R.layout.simple_activity);
        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(backClickListener);
        TextView title = (TextView) findViewById(R.id.title);
        String t = getIntent().getStringExtra(titleExtraKey);
        // Without a "TITLE" extra the layout's own title text stays.
        if(t != null)
            title.setText(t);
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment restored after recreation is kept; a new one is built only for an empty
        // container.
        if(fragment == null){
            fragment = createFragment();
            if(fragment != null) {
                Bundle fragmentExtra = getIntent().getExtras();
                // Only the class-name entry is removed, so the fragment still sees every other
                // extra, including "TITLE".
                fragmentExtra.remove(fragmentExtraKey);
                fragment.setArguments(fragmentExtra);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(loginTypeKey, loginType);
    }
}
