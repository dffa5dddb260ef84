/*
 * Lets the user pick a fund position from a PositionFragment list and returns it to the caller.
 * The tapped row is turned into a FundBrief and sent back under "positionItem" with RESULT_OK.
 * OpenFundActivity starts this screen with request code 8 and reads that key.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.fund2.OpenFundFieldMapper;
import cn.com.ralvilix.trade.fund2.PositionFragment;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class OpenFundPositionSelectActivity extends LoginRequiredActivity implements LegacyTradeFragment.LegacyResumeListener, BaseNestedAdapter.OnRowsChangedListener {
    private CommonToolBar toolbar;

    /**
     * The first row tap ends the screen, so the caller gets exactly one selection.
     */
    @Override
    public final void onRowsChanged(ArrayList<QueryField> data) {
        final Intent intent = new Intent();
        intent.putExtra("positionItem", OpenFundFieldMapper.toFundBrief(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButton(true, backClickListener);

        // Adding the fragment only when the container is empty keeps the restored list after
        // recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            final Fragment fragment = new PositionFragment();
            final Bundle arguments = new Bundle();
            arguments.putSerializable("loginType", loginType);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void onResumeTrade() {
        if (toolbar != null) {
            toolbar.setTitle("基金持仓列表");
        }
    }
}
