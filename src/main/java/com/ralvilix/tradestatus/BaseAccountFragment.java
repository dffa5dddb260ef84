/*
 * Base for account fragments that act as an UnlockView. It creates a MessageRelay presenter for
 * its login type and shows that presenter's results as toasts or error dialogs through a shared
 * DialogManager. onComplete passes readiness on to a BaseAccountListener, which the host sets with
 * setListener rather than through onAttach. getMaskedAccountId gives subclasses a masked form of
 * the account id for the presenter's session.
 */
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

public abstract class BaseAccountFragment extends Fragment
  implements UnlockView
{
  protected MessageRelay presenter = null;
  protected BaseAccountListener listener = null;
  protected DialogApi messageHelper = new DialogManager();
  protected LoginType loginType;

  protected final String getMaskedAccountId()
  {
    String maskedId;
    try
    {
      // Any failure here, such as the presenter not yet being created, is caught and yields an
      // empty string; a missing account or an empty id gives the same result.
      LoginAccount account = AccountSession.getAccount(this.presenter.session);
      if (account == null)
      {
        maskedId = "";
      }
      else
      {
        String accountId = account.accountId;
        maskedId = (accountId != null) && (accountId.length() != 0) ? TextFormatter.maskString(accountId) : "";
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      maskedId = "";
    }
    return maskedId;
  }

  @Override
  public final void onAttach(Context context)
  {
    super.onAttach(context);
  }

  @Override
  public void onComplete()
  {
    if (this.listener != null)
      this.listener.onDataReady();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    Serializable value;
    if (args == null)
      value = null;
    else
      value = args.getSerializable("loginType");
    // Without arguments loginType stays null and is still passed to MessageRelay.
    if (value != null)
      this.loginType = ((LoginType)value);
    // Created on each onCreate; until then getMaskedAccountId falls into its catch and returns an
    // empty string.
    this.presenter = new MessageRelay(this, this.loginType);
  }

  public final void setListener(BaseAccountListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onError(String message)
  {
    this.messageHelper.showToast(getActivity(), message, null);
  }

  @Override
  public void onResult(ErrorCode errorCode)
  {
    this.messageHelper.showError(getActivity(), errorCode);
  }

  public static abstract interface BaseAccountListener
  {
    public abstract void onDataCleared();

    public abstract void onDataReady();

    public abstract void onRefresh();

    public abstract void onReset();
  }
}
