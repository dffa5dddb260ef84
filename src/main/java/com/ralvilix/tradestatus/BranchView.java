/*
 * Display contract for the branch query: a branch array, an error message, or a network error
 * code.
 */
package com.ralvilix.tradestatus;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.OrgQueryHandler.OrgInfo;

public interface BranchView {
    void showBranches(OrgInfo[] data);

    void showError(String error);

    void showResult(ErrorCode errorCode);
}
