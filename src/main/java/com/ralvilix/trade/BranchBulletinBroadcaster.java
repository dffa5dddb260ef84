/*
 * Sends the logged-in account under the extra "loginEntity" as a local broadcast with the
 * branch-bulletin action, limited to this app's package.
 */
package com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.account.query.LoginAccount;

public final class BranchBulletinBroadcaster
{
  public static void broadcastBranchBulletin(Activity activity, LoginAccount account)
  {
    Intent intent = new Intent();
    intent.setPackage(activity.getPackageName());
    intent.setAction("cn.com.ralvilix.ACTION_TRADE_BRANCHBULLETIN");
    intent.putExtra("loginEntity", account);
    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
  }
}
