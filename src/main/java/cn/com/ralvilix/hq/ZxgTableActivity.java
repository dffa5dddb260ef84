/*
 * Shows the watchlist as a full-screen table in landscape, and closes itself when the device turns
 * back toward portrait. An OrientationEventListener compares sensor angles with the display
 * rotation taken at creation; it is enabled in onResume and disabled in onPause. Choosing a
 * section opens the stock detail screen while this table stays open.
 */
package cn.com.ralvilix.hq;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.zxg.ZxgTableFragment;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public class ZxgTableActivity extends BaseToolBarActivity implements OnSectionItemListener {

    private OrientationEventListener orientationListener;

    @Override
    public void onSectionItemSelected(int titleId, ArrayList<StockItem> stockList) {
        ActivityLauncher.startStockDetail(this, titleId, stockList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing in portrait does not stop the rest of onCreate, so the layout and fragment are
        // still set up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
        // Captured once at creation; the listener below compares each sensor angle against this
        // value.
        int rotation = this.getDisplayRotationDegrees();
        this.orientationListener =
            new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                    // Folds the gap into 0..180 before testing it, so turning either way counts;
                    // for example, rotation 0 and degrees 90 give 90, and rotation 90 and degrees
                    // 0 give -90, which becomes 90.
                    int diff = degrees - rotation;
                    if (diff > 180) diff -= 180;
                    if (diff < 0) diff += 180;
                    if (diff < 0) diff += 180;
                    // A gap of roughly a quarter turn means the device has moved toward the other
                    // orientation; the screen closes only when system auto-rotate is on (setting
                    // value 1).
                    if (60 < diff && diff < 120) {
                        int rotate =
                            android.provider.Settings.System.getInt(
                                getContentResolver(),
                                android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                        if (rotate == 1) {
                            finish();
                        }
                    }
                }
            };

        setContentView(R.layout.sort_list_activity);


        if (savedInstanceState == null) {
            ZxgTableFragment fragment = new ZxgTableFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        keepImmersiveMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars are hidden only in landscape; sticky immersive mode from KitKat on, and status bar
        // only before that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // The sensor is watched only while the activity is in the foreground.
        this.orientationListener.enable();
    }

}
