/*
 * Runs the two stock-holder requests for the account of one login type and turns the handler
 * callbacks into PrimaryHolderCallback calls. Before sending, queryHolders and setPrimaryHolder
 * check the session key with LoginInfoChecker and report any non-empty message instead. Otherwise
 * they send through HttpRequest with the matching handler, each built with this presenter as its
 * listener. Messages are split by source: onError reaches onQueryMessage, and onSetPrimaryError
 * reaches onMessage.
 */
package cn.com.ralvilix.trade.pref;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.SecuHoldingQueryHandler;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.account.query.SecuQueryHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class PrimaryHolderPresenter implements SecuQueryHandler.SecuQueryListener, SecuHoldingQueryHandler.SecuHoldingListener{

    public interface PrimaryHolderCallback {
        void onPrimaryHolderSet(ArrayList<SecuItem> holders);

        void onHoldersQueried(ArrayList<SecuItem> holders);

        void onMessage(String msg);

        void onQueryMessage(String message);

        void onNetError(ErrorCode error);

        void onSetPrimaryNetError(ErrorCode error);
    }

    /**
     * Both handlers exist only when an account was found at construction. Otherwise both are null
     * and neither request method sends anything.
     */
    private final SecuHoldingQueryHandler holderQuery;
    private final SecuQueryHandler holderSetter;

    private final PrimaryHolderCallback callback;
    private final LoginAccount account;


    public PrimaryHolderPresenter(PrimaryHolderCallback callback, LoginType loginType) {
        this.callback = callback;
        this.account = AccountSession.getAccount(loginType);
        if (account != null) {
            this.holderQuery = new SecuHoldingQueryHandler(this, account);
            this.holderSetter = new SecuQueryHandler(this, account);
        }else {
            this.holderQuery = null;
            this.holderSetter = null;
        }
    }

    public void queryHolders(){
        // With no account, errMsg stays null and the null handler below skips the send, so the
        // callback receives nothing.
        String errMsg = account == null ? null : LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (errMsg !=null && errMsg.length()>0) {
            callback.onQueryMessage(errMsg);
        } else if (this.holderQuery != null){
            SecuHoldingQueryHandler query = this.holderQuery;
            // Sends the session key of the handler's own account, which is the account this
            // presenter looked up.
            HttpRequest.sendRequest("QueryStockHolders", "tc_mfuncno=1400&tc_sfuncno=1545&" + query.account.sessionKey, query);
        }
    }

    public void setPrimaryHolder(SecuItem item){
        // A login-check message here goes to onMessage, whereas queryHolders reports it through
        // onQueryMessage.
        String errMsg = account == null ? null : LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (errMsg !=null && errMsg.length()>0) {
            callback.onMessage(errMsg);
        }else if (this.holderSetter != null) {
            SecuQueryHandler setter = this.holderSetter;
            // the current primary holder needs no request
            if (!item.isSeqZero()) {
                // The request names the holder by its secuId and market.
                HttpRequest.sendRequest("SetPrimaryHolder",
                        "tc_mfuncno=1400&tc_sfuncno=1546&" + setter.account.sessionKey + "&secuid=" + item.secuId + "&market=" + item.market,
                        setter);
            }
        }
    }

    @Override
    public void onNetError(ErrorCode error) {
        callback.onNetError(error);
    }

    @Override
    public void onSetPrimaryError(String msg) {
        callback.onMessage(msg);
    }

    /**
     * Both success callbacks pass account.secuList, not data from the reply. onHoldersQueried
     * forwards it to the callback's onHoldersQueried.
     */
    @Override
    public void onSuccess() {
        // The handlers that report here exist only when account was found, so account is set
        // whenever they call back.
        callback.onPrimaryHolderSet(account.secuList);
    }

    @Override
    public void onSetPrimaryNetError(ErrorCode error) {
        callback.onSetPrimaryNetError(error);
    }

    @Override
    public void onHoldersQueried() {
        callback.onHoldersQueried(account.secuList);
    }

    @Override
    public void onError(String message) {
        callback.onQueryMessage(message);
    }
}
