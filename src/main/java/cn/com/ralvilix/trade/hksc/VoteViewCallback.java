package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscVoteHandler;

import com.net.task.ErrorCode;

/** What HkscVoteController tells the vote page (HkscVoteFragment). */
public interface VoteViewCallback {
    void onDeclarationLoaded(String stockName, SecuItem holder, int index);

    void showError(ErrorCode errorCode);

    void showMessage(String message);

    void showNetworkError(ErrorCode errorCode);

    void showTitle(String orderId);

    void showVoteItems(HkscVoteHandler.VoteBill[] voteItems);

    void showWarning(String warning);

    /** Clears the query results and amounts (not the code or holder). */
    void hideLoading();
}
