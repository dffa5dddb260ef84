/*
 * Base for trade status screens that run in one of two modes. They are embedded when
 * setTradeStatusTarget supplied a FragmentManager and a non-zero container, and are otherwise
 * hosted by an activity that implements OnTradeStatusListener. showContent ends the screen in
 * either mode. When embedded, it restores the covered fragment and re-registers the container with
 * SessionLockManager; otherwise it resets the idle timer and tells the activity. refresh, reset
 * and onCancel notify the activity only in hosted mode and do nothing when embedded.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.account.query.LoginType;

import com.ralvilix.trade.SessionLockManager;

import java.io.Serializable;

public class BaseTradeStatusFragment extends Fragment
{
  protected OnTradeStatusListener listener;
  protected FragmentManager fragmentManager;
  protected int containerId = 0;
  protected Fragment currentFragment = null;
  protected LoginType loginType;

  public final void setTradeStatusTarget(FragmentManager fragmentManager, Fragment currentFragment, int containerId)
  {
    this.fragmentManager = fragmentManager;
    this.containerId = containerId;
    this.currentFragment = currentFragment;
  }

  // Embedded in a container: put the covered fragment back; otherwise notify the host activity.
  protected final void showContent(boolean showContents)
  {
    // Example: with containerId 0 the fragment counts as activity-hosted even if a FragmentManager
    // was set.
    if ((this.fragmentManager != null) && (this.containerId != 0))
    {
      if (this.currentFragment == null)
        this.currentFragment = this.fragmentManager.findFragmentById(this.containerId);
      if (this.currentFragment != null)
        this.fragmentManager.beginTransaction().replace(this.containerId, this.currentFragment).commit();
      else
        this.fragmentManager.beginTransaction().remove(this).commit();
      // Re-registering restarts SessionLockManager's idle clock and schedules its polling for the
      // container.
      SessionLockManager.setFragmentContainer(this.fragmentManager, this.containerId);
    }
    else
    {
      // Restarting the clock keeps the content just shown from timing out at once.
      SessionLockManager.resetTimer();
      this.listener.onShowContent(showContents);
    }
  }

  protected final void refresh()
  {
    if ((this.fragmentManager == null) || (this.containerId == 0))
      this.listener.onRefresh();
  }

  protected final void reset()
  {
    if ((this.fragmentManager == null) || (this.containerId == 0))
    {
      // Clears the stored pattern lock and saves the settings before telling the activity.
      SettingsHolder.getSettings().patternLockEnabled = false;
      SettingsHolder.getSettings().lockPattern = "";
      SettingsHolder.saveSettings();
      this.listener.onReset();
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    try
    {
      // Here the listener comes from the host context, so a host without the interface fails at
      // attach time.
      this.listener = ((OnTradeStatusListener)context);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(context.toString() + " must implement OnTradeStatusListener");
    }
  }

  protected final void onCancel()
  {
    if ((this.fragmentManager == null) || (this.containerId == 0))
      this.listener.onCancelled();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    Serializable value;
    if (args == null)
      value = null;
    else
      value = args.getSerializable("loginType");
    if (value != null)
      this.loginType = ((LoginType)value);
  }

  public static abstract interface OnTradeStatusListener
  {
    public abstract void onCancelled();

    public abstract void onRefresh();

    public abstract void onReset();

    public abstract void onShowContent(boolean showContents);
  }
}
