package com.ralvilix.tradestatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.util.TextFormatter;

import com.net.task.ErrorCode;

import java.io.Serializable;

/**
 * Base for account screens. Builds the MessageRelay in onCreate and shows its errors as a toast or
 * an error dialog.
 */
public abstract class BaseAccountFragment extends Fragment
  implements UnlockView
{
  protected MessageRelay presenter = null;
  protected BaseAccountListener listener = null;
  protected DialogApi messageHelper = new DialogManager();
  protected LoginType loginType;

  /**
   * Returns "" when there is no account or no id, or when any step throws, including a call made
   * before onCreate sets presenter.
   */
  protected final String getMaskedAccountId()
  {
    String str2;
    try
    {
      LoginAccount localLoginAccount = AccountSession.getAccount(this.presenter.session);
      if (localLoginAccount == null)
      {
        str2 = "";
      }
      else
      {
        String str1 = localLoginAccount.accountId;
        str2 = (str1 != null) && (str1.length() != 0) ? TextFormatter.maskString(str1) : "";
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      str2 = "";
    }
    return str2;
  }

  @Override
  public final void onAttach(Context paramContext)
  {
    super.onAttach(paramContext);
  }

  @Override
  public void onComplete()
  {
    // The listener is optional; without one, completion is ignored.
    if (this.listener != null)
      this.listener.onDataReady();
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Bundle localBundle = this.getArguments();
    Serializable localSerializable;
    if (localBundle == null)
      localSerializable = null;
    else
      localSerializable = localBundle.getSerializable("loginType");
    if (localSerializable != null)
      this.loginType = ((LoginType)localSerializable);
    // Built after loginType is read, so the relay gets the argument value, which may be null.
    this.presenter = new MessageRelay(this, this.loginType);
  }

  public final void setListener(BaseAccountListener paramBaseAccountListener)
  {
    this.listener = paramBaseAccountListener;
  }

  @Override
  public void onError(String paramString)
  {
    this.messageHelper.showToast(getActivity(), paramString, null);
  }

  @Override
  public void onResult(ErrorCode paramErrorCode)
  {
    this.messageHelper.showError(getActivity(), paramErrorCode);
  }

  public static abstract interface BaseAccountListener
  {
    public abstract void onDataCleared();

    public abstract void onDataReady();

    public abstract void onRefresh();

    public abstract void onReset();
  }
}
