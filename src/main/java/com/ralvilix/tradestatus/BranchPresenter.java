/*
 * Forwards org query results to a BranchView. It creates the query handler with itself as listener
 * and exposes it so callers can send requests with it. Branch arrays, network error codes and
 * error text then reach the view unless the view is null.
 */
package com.ralvilix.tradestatus;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.OrgQueryHandler;

public final class BranchPresenter implements OrgQueryHandler.OrgListener {
    final OrgQueryHandler request;
    private BranchView view;

    public BranchPresenter(BranchView view){
        this.view = view;
        request = new OrgQueryHandler(this);
    }

    @Override
    public void onOrgs(OrgQueryHandler.OrgInfo[] branches) {
        if(view != null){
            view.showBranches(branches);
        }
    }

    @Override
    public void onNetError(ErrorCode errorCode) {
        if(view != null){
            view.showResult(errorCode);
        }
    }

    @Override
    public void onError(String error) {
        if(view != null){
            view.showError(error);
        }
    }
}
