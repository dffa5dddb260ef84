/*
 * Loads and lists the logged-in user's shareholder accounts. onViewCreated installs an empty
 * StockHolderAdapter and checks the login. If the login is usable, it shows a progress dialog and
 * sends the holder request with StockHolderHandler as the callback; otherwise it toasts the
 * problem. Each callback first closes the progress, then either fills the adapter with the
 * returned holders or shows the error.
 */
package cn.com.ralvilix.trade.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.f.l.contract.StockHolderHandler;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class StockHolderFragment extends TradeBaseFragment implements
        StockHolderHandler.StockHolderCallback {

    private DialogApi dialog;
    private StockHolderHandler holderLoader;
    private ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new DialogManager();
        holderLoader = new StockHolderHandler(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.rzrq_stock_holder_fragment, container, false);
        listView = rootView.findViewById(R.id.listView);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is installed before the request so onStockHolders can always cast and fill
        // it.
        listView.setAdapter(new StockHolderAdapter());
        // Three outcomes: no account gives the fixed relogin message; a non-empty checker message
        // is toasted; otherwise the request is sent and error becomes null, so no toast appears.
        String error = "";
        LoginAccount user = AccountSession.getAccount(loginType);
        if (user == null) {
            error = "获取登录信息错误，请退出软件后重新登录。";
        } else {
            error = LoginInfoChecker.checkLoginInfo(user.sessionKey);
            if (error == null || error.length() <= 0) {
                dialog.showProgressInActivity(getActivity(), null);
                // The request parameters are fixed function numbers followed by the session key;
                // the reply goes to holderLoader and then to the callbacks below.
                HttpRequest.send("rzrq_stockHolder", "tc_mfuncno=1400&tc_sfuncno=539&" + user.sessionKey,
                        holderLoader);
                error = null;
            }
        }
        if (error != null) {
            dialog.showShortToast(getContext(), error);
        }
    }

    @Override
    public final void onStockHolders(ArrayList<SecuItem> holders) {
        dialog.dismissProgress();
        StockHolderAdapter adapter = (StockHolderAdapter) listView.getAdapter();
        // The returned list replaces the adapter's data wholesale before the refresh.
        adapter.stockHolders = holders;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onRawResult(ErrorCode error) {
        dialog.dismissProgress();
        dialog.showError(getContext(), error);
    }

    @Override
    public final void onError(String error) {
        dialog.dismissProgress();
        dialog.showShortToast(getContext(), error);
    }
}
