/*
 * Lists the callbacks a corporate-action declaration screen receives: stock lookup, errors, the
 * available actions, the declaration result, messages, and a request to clear its dependent
 * fields.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscResultHandler;
import com.net.task.ErrorCode;

public interface HkscDeclareContract {

    interface DeclareView {

        /**
         * index is the position of holder in the screen's holder list; a negative index leaves the
         * current selection unchanged.
         */
        void onStockLoaded(String name, SecuItem holder, int index);

        void onError(ErrorCode error);

        void onSecondaryError(ErrorCode error);

        void onActionsLoaded(HkscResultHandler.RightsEntry[] entries);

        void showDeclareSuccess(String ticket);

        void showDeclareFailure(String message);

        void showMessage(String message);

        void resetFields();
    }
}
