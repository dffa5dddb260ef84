/*
 * Shows a credit account's contract records for a date range. On view creation it notifies the
 * host and queries today's date, and later DateTabLayout range changes query again. queryContracts
 * sends the request with the presenter's callback. The presenter relays the result to
 * onContractsLoaded, onRequestError or onMessage, and each of these first dismisses the progress
 * that queryContracts showed. onAttach must succeed before onViewCreated, since listener.onFinish
 * is called there.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.net.task.ErrorCode;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DateTabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * 合约查询（信用用户）
 */

public final class ContractQueryFragment extends TradeBaseFragment implements ContractQueryPresenter.ContractView, DateTabLayout.DateRangeListener {

    /**
     * This is the host activity cast in onAttach; it is non-null afterwards because a failed cast
     * throws.
     */
    private ContractFragmentListener listener;

    // 辅助 dialog
    private DialogApi messageHelper;
    // 根容器
    private ViewGroup emptyContainer;
    private ListView listView;
    // 日期筛选控件
    private DateTabLayout dateTabLayout;

    private ContractQueryPresenter presenter;

    @Override
    public void onContractsLoaded(List<EnumMap<FieldKey, Object>> records) {
        messageHelper.dismissProgress();
        // A null or empty list shows the empty view and hides the list without clearing the
        // adapter, so earlier records stay in it while hidden.
        if (records == null || records.size() == 0) {
            // 查询到空记录，显示空界面，同时隐藏 listview
            messageHelper.showEmpty(getContext(), emptyContainer, null);
            listView.setVisibility(View.GONE);
        } else {
            // 隐藏空界面，显示 listview
            messageHelper.hideEmpty();
            listView.setVisibility(View.VISIBLE);
            // 刷新数据
            ContractAdapter adapter = (ContractAdapter) listView.getAdapter();
            // This is the adapter set in onViewCreated; its list field is replaced outright, not
            // merged.
            adapter.records = records;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestError(ErrorCode error) {
        messageHelper.dismissProgress();
        messageHelper.showError(getContext(), error);
    }

    @Override
    public void onRangeChanged(Calendar start, Calendar end) {
        queryContracts(formatDate(start), formatDate(end));
    }

    @Override
    public void onMessage(String text) {
        messageHelper.dismissProgress();
        messageHelper.showShortToast(getContext(), text);
    }

    // 执行网络查询
    private void queryContracts(String startDate, String endDate) {
        // The account is looked up by the presenter's session, which is the loginType passed in
        // onCreate.
        LoginAccount account = AccountSession.getAccount(presenter.session);
        String msg;
        if (account == null) {
            msg = "获取登录信息错误，请退出软件后重新登录。";
        } else {
            msg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            // A null or empty checker message means the login is usable; msg is then reset to null
            // so the progress branch below runs.
            if (msg == null || msg.length() <= 0) {
                // Dates arrive as formatDate output; a null Calendar becomes an empty string.
                HttpRequest.sendRequestPlain("contract_query",
                        "tc_mfuncno=1400&tc_sfuncno=528&" + account.sessionKey + "&startdate=" + startDate + "&enddate=" + endDate,
                        presenter.callback);
                msg = null;
            }
        }
        // Exactly one of two things appears: a toast with the failure text, or progress until a
        // callback dismisses it.
        if (msg != null) {
            messageHelper.showShortToast(getContext(), msg);
        } else {
            messageHelper.showProgressInActivity(getActivity(), null);
        }
    }

    private static String formatDate(Calendar o) {
        if (o == null) return "";
        // A new formatter is made on each call, giving eight digits: the year, then the
        // zero-padded month and day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(o.getTime());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ContractFragmentListener) context;
        } catch (ClassCastException e) {
            // Rethrows with the context's name, so a host that does not implement
            // ContractFragmentListener fails at attach time.
            throw new ClassCastException(context.toString() + " must implement TradeContractListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginType comes from the base class and chooses the session that queryContracts reads.
        presenter = new ContractQueryPresenter(this, loginType);
        messageHelper = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_contract_query_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyContainer = (ViewGroup) view.findViewById(R.id.back);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new ContractAdapter());
        // 设置时间控件
        dateTabLayout = (DateTabLayout) view.findViewById(R.id.dateSelect);
        // Registering this fragment routes later date selections to onRangeChanged.
        dateTabLayout.setCallbacks(getFragmentManager(), this);

        listener.onFinish();

        // 今天
        Calendar today = Calendar.getInstance();
        queryContracts(formatDate(today), formatDate(today));
    }
}
