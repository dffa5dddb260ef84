/*
 * Bargain-list screen built on BaseSearchFragment. createPresenter supplies a BargainPrestkList
 * that reports to this fragment, and createAdapter supplies PrestockBargainAdapter. searchByCode
 * passes the current login account and the entered code to that list's validateAndQuery and
 * returns its result.
 */
package cn.com.ralvilix.trade.sharetransfer;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.sharetransfer.BargainPrestkList;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferBaseList;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public final class PrestockBargainListFragment extends BaseSearchFragment {
    @Override
    protected boolean searchByCode(String code) {
        final LoginAccount account = AccountSession.getAccount(this.loginType);
        // The cast assumes presenter holds the BargainPrestkList built in createPresenter.
        final BargainPrestkList presenter = (BargainPrestkList)PrestockBargainListFragment.this.presenter;
        return presenter.validateAndQuery(account, code);
    }

    @Override
    protected PagedQuery<ArrayList<QueryField>> createPresenter() {
        ShareTransferBaseList bargainPrestkList = new BargainPrestkList(this);
        // Besides owning the list, this fragment also receives its not-allowed notices.
        bargainPrestkList.notAllowedCallback = this;
        return bargainPrestkList;
    }

    @Override
    protected RecyclerAdapterBase createAdapter() {
        return new PrestockBargainAdapter();
    }
}
