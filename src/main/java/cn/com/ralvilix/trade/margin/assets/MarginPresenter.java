/*
 * Loads positions for one login through PositionQuery and hands them to a MarginView as a list, a
 * message or an empty state. The loading flag allows one request at a time, and each of the three
 * callbacks clears it.
 */
package cn.com.ralvilix.trade.margin.assets;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.trade2.PositionQuery;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class MarginPresenter implements PositionQuery.Listener {
    private LoginType loginInfo;
    private MarginView view;
    private PositionQuery requester;

    /**
     * Blocks further loadData calls until onPositions, onError or onResponse clears it.
     */
    boolean loading = false;

    public MarginPresenter(LoginType loginInfo, MarginView view) {
        this.loginInfo = loginInfo;
        this.view = view;

        requester = new PositionQuery(this);
    }

    @Override
    public final void onError(String errMsg) {
        loading = false;
        view.showMessage(errMsg);
    }

    @Override
    public final void onResponse(ErrorCode error) {
        loading = false;
        view.showEmpty();
    }

    @Override
    public final void onPositions(ArrayList<Position> positions) {
        view.showList(positions);
        loading = false;
    }

    public final void loadData() {
        if (!loading) {
            LoginAccount loginAccount = AccountSession.getAccount(loginInfo);
            // When loginInfo has no account, nothing is sent and the view is not told.
            if (loginAccount != null) {
                String errMsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
                // A non-empty checker message is shown and no request is sent; loading stays
                // false, so a later call can try again.
                if (errMsg != null && errMsg.length() > 0) {
                    view.showMessage(errMsg);
                } else {
                    loading = true;
                    requester.requestPositionsSimple(loginAccount);
                }
            }
        }
    }

    public interface MarginView {
        void showList(ArrayList<Position> list);
        void showMessage(String msg);
        void showEmpty();
    }
}
