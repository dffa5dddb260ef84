/*
 * Decides, for the current customer and a requested login type, whether trading can proceed or
 * which status screen to show. It does this in two forms: launching a status activity from an
 * activity, or swapping a status fragment into a container. Both read session state in the same
 * order. A missing id or empty account map leads to a login screen, and an account map without the
 * login type leads to a sub-account login. A set login flag leads to an unlock screen, and
 * anything else lets trading proceed. SessionLockManager calls both from its poll, and their
 * results decide whether its polling continues.
 */
package com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;

import com.ralvilix.tradestatus.BaseTradeStatusFragment;
import com.ralvilix.tradestatus.SubTradeLoginFragment;
import com.ralvilix.tradestatus.TradeLoginFragment;
import com.ralvilix.tradestatus.TradeUnlockHostFragment;

import java.util.EnumMap;

public final class TradeStatusManager
{
  // actType: 0 = no account, 1 = locked, 2 = account lacks this login type
  public static boolean checkTradeStatus(Activity activity, int requestCode, LoginType loginType)
  {
    boolean canTrade = false;
    String custId = AccountSession.getCurrentAccountId();
    if ((custId != null) && (custId.length() != 0))
    {
      EnumMap<LoginType, LoginAccount> accounts = AccountSession.getAccountMap(custId);
      if ((accounts != null) && (accounts.size() != 0))
      {
        if (!accounts.containsKey(loginType))
        {
          launchTradeStatus(activity, requestCode, 2, loginType, custId);
        }
        else if (AccountSession.isLoginFlag())
        {
          launchTradeStatus(activity, requestCode, 1, loginType, "");
        }
        else
        {
          canTrade = true;
        }
      }
      else
        launchTradeStatus(activity, requestCode, 0, loginType, "");
    }
    else
      launchTradeStatus(activity, requestCode, 0, loginType, "");
    return canTrade;
  }

  public static void launchTradeStatus(Activity activity, int requestCode, int actType, LoginType loginType, String custId)
  {
    Class activityClass;
    try
    {
      // The activity class is looked up by name at runtime; if it is absent, the error is logged
      // and nothing starts.
      activityClass = Class.forName("cn.com.ralvilix.TradeStatusActivity");
    }
    catch (ClassNotFoundException e)
    {
      Log.e("TradeStatusManager", "cn.com.ralvilix.TradeStatusActivity not found.", e);
      return;
    }
    Intent intent = new Intent(activity, activityClass);
    // Single top, so repeated checks do not stack copies of the screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("actType", actType);
    intent.putExtra("loginType", loginType);
    intent.putExtra("custId", custId);
    // The request code lets the caller match the result in onActivityResult.
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Returns true only when the login type is present and unlocked, leaving the container
   * untouched. A non-positive containerId returns false without showing anything, and every
   * fragment replacement also returns false.
   */
  public static boolean showTradeStatusFragment(FragmentManager fragmentManager, Fragment hostFragment, int containerId, LoginType loginType)
  {
    boolean result;
    if (containerId <= 0)
    {
      result = false;
    }
    else
    {
      String strCustId = AccountSession.getCurrentAccountId();
      BaseTradeStatusFragment target;
      if ((strCustId != null) && (strCustId.length() != 0))
      {
        EnumMap<LoginType, LoginAccount> accounts = AccountSession.getAccountMap(strCustId);
        if ((accounts != null) && (accounts.size() != 0))
        {
          if (!accounts.containsKey(loginType))
          {
            target = new SubTradeLoginFragment();
          }
          else
          {
            if (!AccountSession.isLoginFlag())
              return true;
            target = new TradeUnlockHostFragment();
          }
        }
        else
          target = new TradeLoginFragment();
      }
      else
        target = new TradeLoginFragment();
      try
      {
        // Hides the covered fragment's keyboard first; any failure, such as a null or detached
        // hostFragment, is caught and printed so that the swap still happens.
        InputMethodManager imm = (InputMethodManager)hostFragment.getActivity().getSystemService("input_method");
        if (imm != null)
          imm.hideSoftInputFromWindow(hostFragment.getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      catch (Exception ev)
      {
        ev.printStackTrace();
      }
      Bundle arg = new Bundle();
      arg.putSerializable("accountType", AccountKind.CUSTNO);
      arg.putSerializable("loginType", loginType);
      // Only the sub-account login receives the customer id.
      if (target instanceof SubTradeLoginFragment)
        arg.putString("custId", strCustId);
      target.setArguments(arg);
      android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
      // Records the covered fragment and the container so that the status fragment can put the
      // covered fragment back in showContent.
      target.setTradeStatusTarget(fragmentManager, hostFragment, containerId);
      transaction.replace(containerId, target, "tradestatus");
      transaction.commit();
      result = false;
    }
    return result;
  }
}
