/*
 * Quote search screen that connects the base search fragment to a ShareTransferHqList query and
 * ShareHqAdapter rows.
 */
package cn.com.ralvilix.trade.sharetransfer;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferHqList;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public final class ShareHqSearchFragment extends BaseSearchFragment {
    @Override
    protected final PagedQuery<ArrayList<QueryField>> createPresenter() {
        return new ShareTransferHqList(this);
    }

    @Override
    protected final RecyclerAdapterBase createAdapter() {
        ShareHqAdapter adapter = new ShareHqAdapter();
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected final boolean searchByCode(String stockCode) {
        // Uses the account logged in for this fragment's loginType. The cast holds because
        // createPresenter builds a ShareTransferHqList, and the boolean result decides whether the
        // base shows loading.
        LoginAccount selAccount = AccountSession.getAccount(loginType);
        return ((ShareTransferHqList)presenter).validateAndQuery(selAccount, stockCode);
    }
}
