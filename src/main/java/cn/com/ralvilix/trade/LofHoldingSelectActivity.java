/*
 * Lets the user pick a holding and returns it to the caller. A PositionFragment, built from this
 * activity's own intent extras such as loginType and QueryType, lists the positions and calls back
 * onStockClick. The chosen Position goes back under the "Position" extra with RESULT_OK, and the
 * activity then finishes.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade.lof.PositionFragment;

public class LofHoldingSelectActivity extends LoginRequiredActivity implements OnStockItemClickListener {

    @Override
    public final void onStockClick(Position pos) {
        Intent intent = new Intent();
        intent.putExtra("Position", pos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_position_activity);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getString(R.string.myPosition));

        View view = findViewById(R.id.backBtn);
        assert view != null;
        view.setOnClickListener(backClickListener);

        setSupportActionBar(tb);

        // The extras are handed over unchanged as the fragment's arguments. On recreation the
        // restored fragment is kept instead of adding a second one.
        Bundle extras = getIntent().getExtras();
        PositionFragment fragment = (PositionFragment) getSupportFragmentManager().findFragmentById(R.id.positionFrame);
        if (fragment == null) {
            fragment = new PositionFragment();
            fragment.setArguments(extras);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.positionFrame, fragment)
                    .commit();
        }
    }
}
