/*
 * Lets the user pick one held position and returns it to the caller. onCreate sets up the toolbar,
 * title and back button, then adds a PositionFragment to positionFrame with this activity's intent
 * extras as its arguments. The fragment reports the chosen stock through onStockClick.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.jl.R;

public class HoldingStockSelectActivity extends LoginRequiredActivity implements OnStockItemClickListener {

    /**
     * Returns the chosen position under "Position" with RESULT_OK and closes, so the caller reads
     * it in onActivityResult.
     */
    @Override
    public final void onStockClick(Position position) {
        Intent intent = new Intent();
        intent.putExtra("Position", position);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trade_position_activity);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(this.getString(R.string.myPosition));
        View backBtn = this.findViewById(R.id.backBtn);
        // The layout must contain backBtn; this check runs only when Java assertions are enabled.
        assert backBtn != null;
        backBtn.setOnClickListener(this.backClickListener);
        this.setSupportActionBar(toolbar);
        Bundle extra = this.getIntent().getExtras();
        PositionFragment fragment = (PositionFragment) getSupportFragmentManager().findFragmentById(R.id.positionFrame);
        // A new fragment is created only when none is restored, so recreation keeps the existing
        // one.
        if (fragment == null) {
            fragment = new PositionFragment();
            fragment.setArguments(extra);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.positionFrame, fragment)
                    .commit();
        }
    }
}
