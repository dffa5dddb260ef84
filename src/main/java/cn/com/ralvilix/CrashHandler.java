/*
 * Once installed from the application, replaces the process-wide default uncaught-exception
 * handler. On a non-null throwable it logs it, reports it through CrashReporter, shows a toast,
 * waits three seconds and restarts the app with ProcessPhoenix.
 */
package cn.com.ralvilix;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.ralvilix.device.CrashReporter;

import com.jakewharton.processphoenix.ProcessPhoenix;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = CrashHandler.class.getSimpleName();
    private Context context;

    private CrashHandler(Application app) {
        this.context = app;
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler install(Application app) {
        return new CrashHandler(app);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            Log.e(TAG, "", ex);
            CrashReporter.getInstance();
            CrashReporter.reportCrash(ex);

            // A Toast needs a thread with a Looper, so this thread prepares one and loops; the
            // message can then show during the three-second sleep below, before the restart.
            new Thread() {
                @Override
                public final void run() {
                    Looper.prepare();
                    Toast.makeText(context, "抱歉，程序出现异常", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();
            try {
                Thread.sleep(3000);
            }
            catch (InterruptedException e) {
            }
            ProcessPhoenix.triggerRebirth(this.context);
        }
    }
}
