/*
 * Tracks user inactivity and locks the trading session by setting AccountSession's login flag.
 * This happens when the configured screen-lock minutes have passed, or when the app goes to the
 * background with lock-on-background turned on. All state is static and shared: the last activity
 * time, up to three lock targets (an activity, a fragment container and a callback), and a Handler
 * that reruns runCheck every 5 seconds. Registering a target starts polling. Once the flag is set,
 * runCheck hands off to TradeStatusManager for the first non-null target, and polling stops when
 * that call returns false. Hosts call onUserActivity, onPause and onResume from their lifecycle
 * and clear their target when they leave.
 */
package com.ralvilix.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;

public final class SessionLockManager
{
  private static Activity activity = null;
  private static long lastActiveTime;
  private static LoginType loginType;
  private static int requestCode = 0;
  private static FragmentManager fragmentManager = null;
  private static int containerId = 0;
  private static OnTimeoutListener callback = null;
  private static boolean paused = false;
  private static Handler handler = null;

  /**
   * Reposts itself only while runCheck returns true; a false result ends the loop until a set
   * method schedules it again.
   */
  private static Runnable periodicCheck = new Runnable()
  {
    @Override
    public final void run()
    {
      if (SessionLockManager.runCheck())
      {
        try
        {
          if (SessionLockManager.handler != null)
            SessionLockManager.handler.postDelayed(SessionLockManager.periodicCheck, 5000L);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * Only the registered owner can clear it, so an older activity finishing late does not cancel
   * polling for a newer one.
   */
  public static void clearActivity(Activity owner)
  {
    if (activity == owner)
    {
      activity = null;
      cancelCheck();
    }
  }

  private static void scheduleCheck()
  {
    // Created lazily, bound to the Looper of the thread that first schedules a check.
    if (handler == null)
    {
      handler = new Handler();
    }
    // A zero delay runs the first check on the handler's next loop pass.
    handler.postDelayed(periodicCheck, 0L);
  }

  public static void clearCallback()
  {
    callback = null;
    cancelCheck();
  }

  private static void checkTimeout()
  {
    boolean loggedIn = AccountSession.hasAccounts();
    boolean timeoutLockEnabled = SettingsHolder.getSettings().timeoutLockEnabled;
    // Locks only when accounts exist and timeout locking is on; this method only ever sets the
    // flag, never clears it.
    if ((loggedIn) && (timeoutLockEnabled) && (isTimedOut(SettingsHolder.getSettings().screenLockMinutes)))
      AccountSession.setLoginFlag(true);
  }

  /**
   * Expiry is checked first so that a touch after the timeout cannot slide the window; the time is
   * refreshed only while unlocked.
   */
  public static void onUserActivity()
  {
    checkTimeout();
    if (!AccountSession.isLoginFlag())
      lastActiveTime = SystemClock.elapsedRealtime();
  }

  // A timeout of zero minutes never expires.
  private static boolean isTimedOut(String minutes)
  {
    long timeout = parseTimeoutMillis(minutes);
    // Example: "5" gives 300000 ms, so with lastActiveTime 1000 the deadline is 301000; a timeout
    // of zero uses Long.MAX_VALUE, which elapsedRealtime can never exceed.
    long deadline = timeout == 0L ? 9223372036854775807L : timeout + lastActiveTime;
    return SystemClock.elapsedRealtime() > deadline;
  }

  private static long parseTimeoutMillis(String minutes)
  {
    int i = 0;
    try
    {
      i = Integer.parseInt(minutes);
    }
    catch (Exception e)
    {
      // not a number: treated as no timeout
    }
    // The long literal keeps the multiplication in long arithmetic, so a large minute count does
    // not overflow int.
    return i * 60000L;
  }

  private static void cancelCheck()
  {
    if (handler != null)
      handler.removeCallbacks(periodicCheck);
  }

  public static void resetTimer()
  {
    lastActiveTime = SystemClock.elapsedRealtime();
  }

  public static void setActivity(Activity owner, LoginType type)
  {
    activity = owner;
    // This request code is passed on to startActivityForResult when the status screen is launched.
    requestCode = 2;
    loginType = type;
    lastActiveTime = SystemClock.elapsedRealtime();
    scheduleCheck();
  }

  public static void setCallback(OnTimeoutListener listener)
  {
    callback = listener;
    scheduleCheck();
  }

  public static void setFragmentContainer(FragmentManager manager, int viewId)
  {
    fragmentManager = manager;
    containerId = viewId;
    lastActiveTime = SystemClock.elapsedRealtime();
    scheduleCheck();
  }

  public static void onPause()
  {
    // Records the pause so that onResume knows to re-check the timeout.
    paused = true;
    if (SettingsHolder.getSettings() != null)
    {
      // Lock-on-background takes priority; otherwise, with timeout locking off, the idle clock
      // restarts at the pause.
      if ((SettingsHolder.getSettings().lockOnBackground) && (AccountSession.hasAccounts()))
        AccountSession.setLoginFlag(true);
      else if (!SettingsHolder.getSettings().timeoutLockEnabled)
        lastActiveTime = SystemClock.elapsedRealtime();
    }
  }

  public static void onResume()
  {
    if (paused)
    {
      // Re-evaluated only after a pause; unlike checkTimeout, this check does not read
      // timeoutLockEnabled.
      if ((AccountSession.hasAccounts()) && (isTimedOut(SettingsHolder.getSettings().screenLockMinutes)))
        AccountSession.setLoginFlag(true);
      paused = false;
    }
  }

  // Returns true while the periodic check should keep running.
  private static boolean runCheck()
  {
    checkTimeout();
    boolean keepPolling = true;
    if (AccountSession.isLoginFlag())
    {
      // Precedence is activity, then fragment container, then callback, and only the first
      // non-null target is used.
      if (activity != null)
      {
        keepPolling = TradeStatusManager.checkTradeStatus(activity, requestCode, loginType);
      }
      else if (fragmentManager != null)
      {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        keepPolling = TradeStatusManager.showTradeStatusFragment(fragmentManager, fragment, containerId, loginType);
      }
      else if (callback != null)
      {
        // The callback fires once and is dropped, while keepPolling stays true, so polling
        // continues.
        callback.onTimeout();
        callback = null;
      }
    }
    return keepPolling;
  }

  public static abstract interface OnTimeoutListener
  {
    public abstract void onTimeout();
  }
}
