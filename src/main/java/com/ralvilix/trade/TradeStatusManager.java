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
  public static boolean checkTradeStatus(Activity paramActivity, int paramInt, LoginType paramLoginType)
  {
    boolean bool1 = false;
    String str = AccountSession.getCurrentAccountId();
    if ((str != null) && (str.length() != 0))
    {
      EnumMap<LoginType, LoginAccount> localEnumMap = AccountSession.getAccountMap(str);
      if ((localEnumMap != null) && (localEnumMap.size() != 0))
      {
        if (!localEnumMap.containsKey(paramLoginType))
        {
          // Only this case passes the customer id along.
          launchTradeStatus(paramActivity, paramInt, 2, paramLoginType, str);
        }
        else if (AccountSession.isLoginFlag())
        {
          launchTradeStatus(paramActivity, paramInt, 1, paramLoginType, "");
        }
        else
        {
          bool1 = true;
        }
      }
      else
        launchTradeStatus(paramActivity, paramInt, 0, paramLoginType, "");
    }
    else
      launchTradeStatus(paramActivity, paramInt, 0, paramLoginType, "");
    return bool1;
  }

  public static void launchTradeStatus(Activity paramActivity, int paramInt1, int paramInt2, LoginType paramLoginType, String paramString)
  {
    Class localClass;
    try
    {
      // Looked up by name at run time; if the class is absent, nothing is launched and the caller
      // still gets false.
      localClass = Class.forName("cn.com.ralvilix.TradeStatusActivity");
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      Log.e("TradeStatusManager", "cn.com.ralvilix.TradeStatusActivity not found.", localClassNotFoundException);
      return;
    }
    Intent localIntent = new Intent(paramActivity, localClass);
    // Single top, so repeated checks do not stack copies of the screen.
    localIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    localIntent.putExtra("actType", paramInt2);
    localIntent.putExtra("loginType", paramLoginType);
    localIntent.putExtra("custId", paramString);
    paramActivity.startActivityForResult(localIntent, paramInt1);
  }

  public static boolean showTradeStatusFragment(FragmentManager paramo, Fragment paramj, int paramInt, LoginType paramLoginType)
  {
    boolean v2;
    // With no valid container id, nothing is shown and polling stops.
    if (paramInt <= 0)
    {
      v2 = false;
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
          if (!accounts.containsKey(paramLoginType))
          {
            target = new SubTradeLoginFragment();
          }
          else
          {
            // Unlocked and holding this login type: content stays and polling continues.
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
      // Keyboard hiding is best effort; a failure must not block showing the status fragment.
      try
      {
        InputMethodManager imm = (InputMethodManager)paramj.getActivity().getSystemService("input_method");
        if (imm != null)
          imm.hideSoftInputFromWindow(paramj.getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      catch (Exception ev)
      {
        ev.printStackTrace();
      }
      Bundle arg = new Bundle();
      arg.putSerializable("accountType", AccountKind.CUSTNO);
      arg.putSerializable("loginType", paramLoginType);
      if (target instanceof SubTradeLoginFragment)
        arg.putString("custId", strCustId);
      target.setArguments(arg);
      android.support.v4.app.FragmentTransaction v = paramo.beginTransaction();
      // Set before commit so the status fragment knows which container and fragment to restore.
      target.setTradeStatusTarget(paramo, paramj, paramInt);
      // Replaces the container's content under the tag "tradestatus"; the method returns false so
      // polling stops.
      v.replace(paramInt, target, "tradestatus");
      v.commit();
      v2 = false;
    }
    return v2;
  }
}
