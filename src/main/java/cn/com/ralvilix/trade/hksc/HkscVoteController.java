/*
 * Receives the replies to vote-declaration requests from HkscVoteHandler and forwards each one to
 * the VoteViewCallback. It also holds the state that the fragment's queries share: the holder
 * list, the holder last queried and the stock code last queried. The fragment fills holders and
 * writes selectedHolder and lastStockCode before sending a request with query as the handler, and
 * the callbacks here then read or clear that state.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.f.l.hkstock.HkscVoteHandler;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

public final class HkscVoteController implements HkscVoteHandler.VoteCallback {
    final HkscVoteHandler query;
    final LoginType session;
    final VoteViewCallback view;
    final List<SecuItem> holders = new ArrayList<>();

    SecuItem selectedHolder;
    String lastStockCode;

    public HkscVoteController(VoteViewCallback view, LoginType session) {
        this.view = view;
        query = new HkscVoteHandler(this);
        this.session = session;
    }

    @Override
    public void onVoteResponse(ErrorCode errorCode) {
        view.showError(errorCode);
    }

    @Override
    public void onBillsResponse(ErrorCode errorCode) {
        view.showNetworkError(errorCode);
    }

    @Override
    public void onVoteInfo(String stockName, String market, String holderSn, HkscVoteHandler.VoteBill[] voteItems) {
        // Finds the holder whose secuId and market both match the reply. With no match, index
        // stays -1 and the view gets a null holder and an empty bill array, so this method shows
        // no vote items for a holder missing from the list.
        int index = -1;
        for (int i = 0; i < holders.size(); i++) {
            SecuItem holder = holders.get(i);
            if (holder.secuId.equals(holderSn) && holder.market.equals(market)) {
                index = i;
                selectedHolder = holder;
                break;
            }
        }
        if (index == -1) {
            view.onDeclarationLoaded(stockName, null, index);
            view.showVoteItems(new HkscVoteHandler.VoteBill[0]);
        } else {
            view.onDeclarationLoaded(stockName, selectedHolder, index);
            view.showVoteItems(voteItems);
        }
    }

    @Override
    public final void onBills(HkscVoteHandler.VoteBill[] voteItems) {
        view.showVoteItems(voteItems);
    }

    @Override
    public final void onVoteError(String msgWarning) {
        view.showWarning(msgWarning);
    }

    @Override
    public final void onVoteSubmitted(String orderId) {
        // Clearing the code lets the fragment's next queryVote for the same code run instead of
        // being skipped as already queried.
        lastStockCode = null;
        view.showTitle(orderId);
    }

    @Override
    public final void onQueryError(String errorMsg) {
        view.showMessage(errorMsg);
    }
}
