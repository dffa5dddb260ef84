/*
 * Shows a fund picker as a full-width window anchored to the bottom of the screen. It passes the
 * intent's fund list and the current selection into SelectFundFragment.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.WindowManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.password.SelectFundFragment;

import java.util.ArrayList;

public class SelectFundActivity extends LoginRequiredActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_fund_activity);

        final WindowManager.LayoutParams attrs= getWindow().getAttributes();
        // Bottom gravity, full width and wrapped height make the window appear as a panel along
        // the bottom edge instead of a full screen.
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attrs);

        // Only on first creation. After recreation the framework restores the fragment with its
        // original arguments, so adding here again would duplicate it.
        if (savedInstanceState==null) {
            // A raw ArrayList is passed through unchanged; the extra may be null when the caller
            // omits it.
            final ArrayList fundlist = getIntent().getParcelableArrayListExtra("fundlist");
            final String select = getIntent().getStringExtra("select");

            final Fragment fragment = new SelectFundFragment();
            final Bundle arg = new Bundle();
            arg.putParcelableArrayList("fundlist", fundlist);
            arg.putString("select", select);
            fragment.setArguments(arg);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
