package com.ralvilix.tradestatus;

import cn.com.ralvilix.account.query.AreaQueryHandler;

import com.net.task.ErrorCode;

/**
 * Passes loader outcomes to the view. With no view set, results are dropped.
 */
public final class AreaCallbackAdapter
  implements AreaQueryHandler.AreaListener
{
  BranchCallback view;
  AreaQueryHandler areaLoader;

  public AreaCallbackAdapter(BranchCallback paramBranchCallback)
  {
    this.view = paramBranchCallback;
    this.areaLoader = new AreaQueryHandler(this);
  }

  @Override
  public final void onAreas(AreaQueryHandler.Area[] paramArrayOfArea)
  {
    if (this.view != null)
      this.view.showBranches(paramArrayOfArea);
  }

  @Override
  public final void onNetError(ErrorCode paramErrorCode)
  {
    if (this.view != null)
      this.view.showResult(paramErrorCode);
  }

  @Override
  public final void onParseError(String paramString)
  {
    if (this.view != null)
      this.view.showError(paramString);
  }
}
