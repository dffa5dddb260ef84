/*
 * Contract for receiving an area array, an error message, or a network error code.
 */
package com.ralvilix.tradestatus;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.AreaQueryHandler.Area;

public interface BranchCallback {
    void showBranches(Area[] data);

    void showError(String error);

    void showResult(ErrorCode errorCode);
}
