/*
 * Tracks which activities other than StartActivity are currently resumed, so the app can tell when
 * it moves between foreground and background, and copies price and market-mark colours from each
 * newly created activity's theme into AppConfig. A resume adds the activity to the list; on the
 * first resume after a background period it also starts refreshing, the message service, the stock
 * version cache and tips. A pause removes the activity and, once the list is empty, posts a
 * background check 500 ms later. A resume in that window cancels the check, so switching from one
 * activity to the next never counts as leaving the app.
 */
package cn.com.ralvilix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.device.StockVersionCache;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.ResUtil;

import com.ralvilix.trade.SessionLockManager;

import java.util.ArrayList;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Resumed activities other than StartActivity; the contains() check in onActivityResumed keeps
     * an activity from being listed twice.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Set on the first tracked resume and cleared only by the delayed background check, so the
     * foreground start-up calls run once per foreground period.
     */
    private boolean inForeground;
    private Handler handler = new Handler();

    /**
     * Runs 500 ms after the list empties and checks the list again, so it only stops refreshing
     * and pauses the session lock if nothing was resumed in the meantime.
     */
    private Runnable backgroundCheck = new Runnable() {
        @Override
        public final void run() {
            if (activities.size() == 0) {
                inForeground = false;
                Log.d("ActivityLifecycle", "onEnterBackground");
                RefreshScheduler.stop();
                SessionLockManager.onPause();
            }
        }
    };

    /**
     * Eager singleton behind a private constructor; getInstance() is the only way to reach the
     * shared list and flag.
     */
    private static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();

    private ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 设置价格颜色
        int[] zdcolors = ResUtil.getColors(activity, new int[]{
                R.attr.global_stock_color_zd_red, R.attr.global_stock_color_zd_green,
                R.attr.global_stock_color_zd_flat});
        // getColors returns values in the order of the attributes passed (red, green, flat), so
        // the indexes must follow that array; the static fields hold whatever the most recently
        // created activity's theme supplies.
        AppConfig.priceRedColor = zdcolors[0];
        AppConfig.priceGreenColor = zdcolors[1];
        AppConfig.priceFlatColor = zdcolors[2];
        AppConfig.shMarkTextColor = ResUtil.getAttrColor(activity,
                R.attr.market_mark_textcolor_sh);
        AppConfig.shMarkBackground = ResUtil.resolveAttrResId(activity,
                R.attr.market_mark_bg_sh);
        AppConfig.szMarkTextColor = ResUtil.getAttrColor(activity,
                R.attr.market_mark_textcolor_sz);
        AppConfig.szMarkBackground = ResUtil.resolveAttrResId(activity,
                R.attr.market_mark_bg_sz);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Log.d("ActivityLifecycle", "Start " + activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Log.d("ActivityLifecycle", "Resume " + activity);
        // StartActivity never counts as foreground, and its pause never starts the background
        // check.
        if (!(activity instanceof StartActivity)) {
            if (!inForeground) {
                inForeground = true;
                Log.d("ActivityLifecycle", "onEnterForeground " + activity.getComponentName().getClassName());
                RefreshScheduler.startRefresh();
                MsgService.start(activity);
                StockVersionCache.ensureLoaded();
                TipManager.refresh();
            }
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
            // Cancels a check posted by an earlier pause, e.g. A pauses (list empty, check posted)
            // and B resumes 200 ms later, so the app stays in the foreground.
            handler.removeCallbacks(backgroundCheck);
            SessionLockManager.onResume();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Log.d("ActivityLifecycle", "Pause " + activity);
        if (!(activity instanceof StartActivity)) {
            // Removing an activity that is not in the list changes nothing, and the check below is
            // still posted if the list is empty.
            activities.remove(activity);
            if (activities.size() == 0) {
                //延迟APP切换到后台的判断
                handler.postDelayed(backgroundCheck, 500);
            }
            SessionLockManager.clearActivity(activity);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Log.d("ActivityLifecycle", "Stop " + activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Log.d("ActivityLifecycle", "Destroy " + activity);
    }
}
