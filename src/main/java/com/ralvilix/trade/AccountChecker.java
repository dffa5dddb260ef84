package com.ralvilix.trade;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;

public final class AccountChecker
{
  public static boolean isSessionValid(LoginType paramLoginType)
  {
    String str = AccountSession.getCurrentAccountId();
    // True when a current account exists and either no account holds this login type or the
    // session is unlocked.
    return (str != null) && (str.length() != 0) && ((AccountSession.getAccount(paramLoginType) == null) || (!AccountSession.isLoginFlag()));
  }
}
