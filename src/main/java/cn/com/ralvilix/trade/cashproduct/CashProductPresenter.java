/*
 * Runs the cash-product brief query for the given login type and forwards the outcome to a
 * CashProductView. queryState and dataLoaded gate init so that only one query runs at a time. A
 * new query starts only after the last one succeeded, or after the fragment reopens the gate by
 * setting dataLoaded or resetting the state to 0.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.cashquery.CashProductBriefHandler;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class CashProductPresenter implements CashProductBriefHandler.BriefErrorCallback {
    private final CashProductContract.CashProductView view;
    final CashProductBriefHandler queryTask;

    //0=刚初始化第一次查询, 1=正在查询, 2=上次查询完成
    int queryState = 0;
    //上次查询的数据是否已加载，查询完成后为true时才可再次查询
    boolean dataLoaded = false;

    //登录账号类型
    LoginType account = null;

    public CashProductPresenter(CashProductContract.CashProductView view, LoginType account) {
        this.view = view;
        this.queryTask = new CashProductBriefHandler(this);

        this.account = account;
    }

    //满足条件时发起查询，返回是否已发起
    boolean init() {
        LoginAccount loginAccount = AccountSession.getAccount(account);
        // Since && binds tighter than ||, a query is allowed at state 0, or at state 2 with
        // dataLoaded; e.g. at state 2 after onQueryError, with dataLoaded false, init returns
        // false.
        if (loginAccount != null && (queryState == 0 || queryState == 2 && dataLoaded)) {
            queryState = 1;
            dataLoaded = false;
            queryTask.requestBrief(loginAccount);
            return true;
        }
        return false;
    }

    @Override
    public final void onQueryError(String msg) {
        // An error or a warning finishes the query without marking the data as loaded, so init
        // refuses again until the fragment changes the flags.
        queryState = 2;
        view.showError(msg);
    }

    @Override
    public final void onSpecialError(String msg) {
        queryState = 2;
        view.showWarning(msg);
    }

    @Override
    public final void onNetError(ErrorCode errorCode) {
        //异常，重置状态，恢复到刚打开可以进行查询状态
        queryState = 0;
        view.showException(errorCode);
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> products) {
        queryState = 2;
        //标记数据已加载完毕
        dataLoaded = true;
        view.showProducts(products);
    }
}
