/*
 * Declaration-list screen. createPresenter supplies a DeclarePrestkList that reports to this
 * fragment, which is also its not-allowed callback, and createAdapter supplies
 * PrestockDeclAdapter. searchByCode sends the current account and the entered code to the list's
 * validateAndQuery.
 */
package cn.com.ralvilix.trade.sharetransfer;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.sharetransfer.DeclarePrestkList;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferBaseList;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public  final class PrestockDeclListFragment extends BaseSearchFragment {

    @Override
    protected boolean searchByCode(String code) {
        final LoginAccount account = AccountSession.getAccount(this.loginType);
        // The cast assumes presenter holds the DeclarePrestkList built in createPresenter.
        final DeclarePrestkList presenter = (DeclarePrestkList)PrestockDeclListFragment.this.presenter;
        return presenter.validateAndQuery(account, code);
    }

    @Override
    protected PagedQuery<ArrayList<QueryField>> createPresenter() {
        final ShareTransferBaseList declarePrestkList = new DeclarePrestkList(this);
        declarePrestkList.notAllowedCallback = this;
        return declarePrestkList;
    }

    @Override
    protected RecyclerAdapterBase createAdapter() {
        PrestockDeclAdapter adapter = new PrestockDeclAdapter();
        // Unlike the bargain list, the adapter here also reports to this fragment as its listener.
        adapter.setListener(this);
        return adapter;
    }
}
