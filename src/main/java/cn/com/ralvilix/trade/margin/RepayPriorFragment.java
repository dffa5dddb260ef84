/*
 * Lists margin contracts and lets the user set or clear the order in which each contract is
 * repaid. onData records two things: the rows that already hold a non-zero priority, and the
 * priority numbers that are still free. Clicking a row opens RepayPriorDialog with those free
 * numbers, and picking one sends a repay-priority update for that single row; clearAll instead
 * sends priority "0" for every prioritised row. The update result arrives in onResult or onError,
 * and both paths end in refresh, which empties the shared lists and reloads. priorUpdater is only
 * built in onViewCreated, so updates can only be sent after the view exists.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.contract.RepayPriorQuery;
import cn.com.ralvilix.f.l.contract.RepayPriorSetHandler;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;
import cn.com.ralvilix.trade.widget.RepayPriorDialog;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Map;

public final class RepayPriorFragment extends BaseNestedFragment implements MessageDialogFragment.ConfirmListener,
        RepayPriorSetHandler.Listener, RepayPriorAdapter.ItemClickCallback, RepayPriorDialog.SelectListener {

    /**
     * Free priority numbers as strings, offered in the dialog; only refresh empties it, so each
     * onData call adds to it.
     */
    private ArrayList<String> priorItems = new ArrayList<>();
    /**
     * Rows whose prior field is non-null and not "0"; clearAll resets exactly these rows.
     */
    private ArrayList<ArrayList<QueryField>> priorGroups = new ArrayList<>();
    /**
     * Row from the latest item click; onSelect sends the chosen priority for this row.
     */
    private ArrayList<QueryField> priorHoldings;
    /**
     * Null until onViewCreated.
     */
    private RepayPriorSetHandler priorUpdater;
    /**
     * The host context cast in onAttach and handed to the adapter in onViewCreated.
     */
    private BaseNestedAdapter.OnRowsChangedListener itemListener;

    // Builds "sysdate,sno,prior" entries joined by '|'
    private static String buildPriorParam(ArrayList<ArrayList<QueryField>> priorGroups, String i) {
        // Example: rows (sysdate D1, sno 7) and (D2, 9) with i "3" build "D1,7,3|D2,9,3|", which
        // is trimmed to "D1,7,3|D2,9,3"; a null or empty list returns "".
        String result = "";
        if (priorGroups != null && priorGroups.size() > 0) {
            for (int j = 0; j < priorGroups.size(); j++) {
                Map<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(priorGroups.get(j));
                String sno = fieldMap.get("sno").fieldValue;
                String date = fieldMap.get("sysdate").fieldValue;
                result += (date + "," + sno + "," + i + "|");
            }
            // Drops the trailing '|'; the loop ran at least once here, so result is never empty.
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    protected final BaseNestedAdapter createAdapter() {
        // Built once and reused on later calls.
        if (adapter == null) {
            adapter = new RepayPriorAdapter(this);
        }
        return adapter;
    }

    @Override
    protected final AbstractDateRangeHandler createPresenter() {
        if (presenter == null) {
            presenter = new RepayPriorQuery(this);
        }
        return presenter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.rzrq_repayprior_fragment;
    }

    private void refresh() {
        // Both lists are cleared and the loaded/loading flags reset so loadData(true) queries
        // afresh; without the clearing, the next onData would append duplicate rows and
        // priorities.
        priorItems.clear();
        priorGroups.clear();
        clear();
        loaded = false;
        loading = false;
        loadData(true);
    }

    @Override
    public final void onResult(String success, String fail) {
        viewHelper.hideLoading();
        // A null or non-numeric fail count leaves f at 0 and is treated as full success, so the
        // list reloads without an alert.
        int f = 0;
        try {
            f = Integer.parseInt(fail);
        } catch (Exception ignore) {
        }
        // Example: success "2", fail "1" shows "合约偿还顺序调整成功2笔，失败1笔" under request code 1;
        // confirming it reaches onConfirm, which reloads.
        if (f > 0) {
            String msg = "合约偿还顺序调整成功" + success + "笔，失败" + fail + "笔";
            viewHelper.showAlertMessageWithCode(null, msg, this, 1);
        } else {
            refresh();
        }
    }

    @Override
    public final void onData(int id, String historyDate, ArrayList<ArrayList<QueryField>> data) {
        super.onData(id, historyDate, data);
        ArrayList<String> priors = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ArrayList<QueryField> row = data.get(i);
            Map<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(row);
            String prior = fieldMap.get("prior").fieldValue;
            // A null or "0" prior counts as unprioritised and is left out of priorGroups.
            if (prior != null && !prior.equals("0")) {
                priors.add(prior);
                priorGroups.add(row);
            }
        }
        // Priorities from 0 to the row count that are not taken yet
        for (int i = 0; i <= data.size(); i++) {
            String priorItem = String.valueOf(i);
            if (!priors.contains(priorItem)) {
                priorItems.add(priorItem);
            }
        }
    }

    @Override
    public final void onItemClicked(ArrayList<QueryField> holdings) {
        priorHoldings = holdings;
        // priorItems is never null, so the dialog opens whenever a row is passed.
        if (priorHoldings != null && priorItems != null) {
            RepayPriorDialog.show(getActivity(), this, priorItems);
        }
    }

    @Override
    public final void onRaw(ErrorCode error) {
        viewHelper.hideLoading();
        viewHelper.showError(getContext(), error);
    }

    @Override
    public final void onConfirm(int requestCode) {
        // Both the partial-failure alert and the error alert use code 1, so confirming either one
        // reloads the list.
        switch (requestCode) {
            case 1:
                refresh();
                break;
        }
    }

    public final void clearAll() {
        // Nothing is sent, and no loading is shown, when no row has a priority or no account is
        // logged in.
        if (priorGroups != null && priorGroups.size() > 0) {
            LoginAccount user = AccountSession.getAccount(loginType);
            if (user != null) {
                priorUpdater.setRepayPrior(user.sessionKey, buildPriorParam(priorGroups, "0"));
                viewHelper.showLoading(getActivity(), backView);
            }
        }
    }

    @Override
    public final void onError(String error) {
        viewHelper.hideLoading();
        viewHelper.showAlertMessageWithCode(null, error, this, 1);
    }

    @Override
    public final void onSelect(String prior) {
        LoginAccount user = AccountSession.getAccount(loginType);
        if (user != null && priorHoldings != null) {
            // Wraps the clicked row in a one-element list so buildPriorParam produces a single
            // entry.
            ArrayList<ArrayList<QueryField>> tmp = new ArrayList<>();
            tmp.add(priorHoldings);
            priorUpdater.setRepayPrior(user.sessionKey, buildPriorParam(tmp, prior));
            viewHelper.showLoading(getActivity(), backView);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRowsChangedListener; otherwise the cast failure is rethrown
        // with a message naming the host.
        try {
            this.itemListener = (BaseNestedAdapter.OnRowsChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement AbsFlexibleFieldQueryAdapter.OnClickItemListener");
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // clearAll and onSelect call priorUpdater, so they depend on this line having run.
        priorUpdater = new RepayPriorSetHandler(this);
        adapter.setListener(itemListener);
    }
}
