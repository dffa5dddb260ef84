/*
 * Bridges AreaQueryHandler results to a BranchCallback view. It owns the handler that requests are
 * given, and forwards areas, network errors and parse errors to showBranches, showResult and
 * showError. Each forward is skipped when view is null.
 */
package com.ralvilix.tradestatus;

import cn.com.ralvilix.account.query.AreaQueryHandler;

import com.net.task.ErrorCode;

public final class AreaCallbackAdapter
  implements AreaQueryHandler.AreaListener
{
  BranchCallback view;
  AreaQueryHandler areaLoader;

  public AreaCallbackAdapter(BranchCallback view)
  {
    this.view = view;
    this.areaLoader = new AreaQueryHandler(this);
  }

  @Override
  public final void onAreas(AreaQueryHandler.Area[] areas)
  {
    if (this.view != null)
      this.view.showBranches(areas);
  }

  @Override
  public final void onNetError(ErrorCode errorCode)
  {
    if (this.view != null)
      this.view.showResult(errorCode);
  }

  @Override
  public final void onParseError(String message)
  {
    if (this.view != null)
      this.view.showError(message);
  }
}
