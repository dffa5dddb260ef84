/*
 * Decides whether another app is on screen. From API 21 it scans running processes for a
 * foreground one in the top process state, read through reflection. Below 21 it reads the top
 * activity of the first running task. A null activity, or no foreground name found, counts as not
 * another app.
 */
package cn.com.ralvilix.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 进程相关的工具类
 */

public final class ProcessUtil {

    /**
     * 判断前台进程是否为其他应用
     */
    public static boolean isOtherAppInForeground(Activity activity) {
        if (activity == null)
            return false;

        // An unparsable SDK string leaves 0, which takes the older task-based path.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException ignored) {
        }

        String foreground;

        if (sdkVersion >= 21) {
            foreground = findForegroundProcessName(activity);
        }
        // sdkVersion小于21时,一下方法能准确获得前台进程名称;
        else {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for one task only, the most recent, whose top activity is taken as the
            // foreground.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ti = list.get(0);
            ComponentName cn = ti.topActivity;
            foreground = cn.getPackageName();
        }
        // A null name yields false, and so does this app's own package.
        return foreground != null && !foreground.equals(activity.getPackageName());
    }

    /**
     * API21及以上版本,通过processState获得前台进程名称;
     */
    private static String findForegroundProcessName(final Context context) {
        Field processStateField;
        try {
            // processState is read by reflection. If the lookup fails, the field stays null and
            // each read below throws, is caught, and is skipped, so the method returns null.
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
            processStateField = null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundApp = null;
        for (int i = 0, size = list.size(); i < size; ++i) {
            ActivityManager.RunningAppProcessInfo q = list.get(i);
            // Several processes can be foreground. The loop keeps only the first one in state 2.
            if (q.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer processState;
                try {
                    processState = processStateField.getInt(q);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                if(processState != null) {
                    if (processState == 2/* Process.PROCESS_STATE_TOP */) {
                        foregroundApp = q;
                        break;
                    }
                }
            }
        }
        if (foregroundApp != null) {
            return foregroundApp.processName;
        }
        // With no match, the caller treats the foreground as not another app.
        return null;
    }

}
