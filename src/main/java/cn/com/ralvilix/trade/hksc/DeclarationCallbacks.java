/*
 * Declares the callbacks a declaration screen implements so loading code can hand it declaration
 * text with its security and required score, vote bills, titles, messages, warnings, errors and
 * loading's end.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscVoteHandler;
import com.net.task.ErrorCode;

public interface DeclarationCallbacks {
    interface DeclarationListener {
        void onDeclarationLoaded(String text, SecuItem secuItem, int requireScore);

        void showNetworkError(ErrorCode errorCode);

        void showVoteItems(HkscVoteHandler.VoteBill[] voteBills);

        void showMessage(String msg);

        void showTitle(String title);

        void showError(ErrorCode errorCode);

        void showWarning(String warning);

        void hideLoading();
    }
}
