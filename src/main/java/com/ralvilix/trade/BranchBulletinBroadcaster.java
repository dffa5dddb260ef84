package com.ralvilix.trade;

import android.app.Activity;
import android.content.Intent;

import cn.com.ralvilix.account.query.LoginAccount;

public final class BranchBulletinBroadcaster
{
  public static void broadcastBranchBulletin(Activity paramActivity, LoginAccount paramLoginAccount)
  {
    Intent localIntent = new Intent();
    // Limits delivery to this app's own package.
    localIntent.setPackage(paramActivity.getPackageName());
    localIntent.setAction("cn.com.ralvilix.ACTION_TRADE_BRANCHBULLETIN");
    localIntent.putExtra("loginEntity", paramLoginAccount);
    android.support.v4.content.LocalBroadcastManager.getInstance(paramActivity).sendBroadcast(localIntent);
  }
}
