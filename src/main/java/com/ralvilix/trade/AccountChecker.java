/*
 * Returns true only when the current account id is non-empty and either no account exists for the
 * given login type or the login flag is clear.
 */
package com.ralvilix.trade;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;

public final class AccountChecker
{
  public static boolean isSessionValid(LoginType loginType)
  {
    String custId = AccountSession.getCurrentAccountId();
    return (custId != null) && (custId.length() != 0) && ((AccountSession.getAccount(loginType) == null) || (!AccountSession.isLoginFlag()));
  }
}
