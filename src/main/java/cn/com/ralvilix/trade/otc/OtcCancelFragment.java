/*
 * Lists orders and runs a cancel flow through dialogs told apart by request codes. A row tap from
 * OtcOrderAdapter stores the record and opens a confirm dialog with code 1. onOk then builds a
 * request string and sends it through OtcRequests, with the CancelOrderQuery presenter receiving
 * the reply. The presenter answers through onCancelSuccess or onCancelError, which show messages
 * with code 2 or 0, and confirming code 2 clears the list and queries again. selectedRecord
 * carries the chosen row from the tap to the confirm.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.os.SystemClock;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.CancelOrderQuery;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

import java.util.EnumMap;

public final class OtcCancelFragment extends BaseMapFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CancelOrderQuery.CancelOrderCallback, OtcOrderAdapter.OnOrderClickListener {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new OtcOrderAdapter(this);
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new CancelOrderQuery(this);
    }

    /**
     * Set in onItemClick and read in onOk. Each accepted tap overwrites it, and nothing resets it.
     */
    private EnumMap<FieldKey, Object> selectedRecord;

    @Override
    public final void onItemClick(EnumMap<FieldKey, Object> record) {
        // All four keys are required because each value is dereferenced with toString. A row
        // missing any of them is ignored without feedback.
        if (record != null && record.containsKey(FieldKey.PRDNAME) && record.containsKey(FieldKey.ORDERSNO) && record.containsKey(FieldKey.ORDERNUMBER) && record.containsKey(FieldKey.ORDERNUMBERTITLE)) {
            String[] captions = {getString(R.string.productName), getString(R.string.snoNumber), record.get(FieldKey.ORDERNUMBERTITLE).toString(), getString(R.string.orderType)};
            String[] values = {record.get(FieldKey.PRDNAME).toString(), record.get(FieldKey.ORDERSNO).toString(), record.get(FieldKey.ORDERNUMBER).toString(), getString(R.string.otcCancel)};
            selectedRecord = record;
            // Request code 1 routes this dialog's OK to the branch in onOk.
            viewHelper.showChoice(getString(R.string.cancel_confirm), captions, values, null, OtcCancelFragment.this, 1);
        }
    }

    @Override
    public final void onCancelError(String errorMessage) {
        viewHelper.dismissProgress();
        // Code 0 matches no branch in onConfirm, so acknowledging an error leaves the list
        // unchanged.
        viewHelper.showAlertMessageWithCode(null, errorMessage, this, 0);
    }

    @Override
    public final void onCancelSuccess(String orderNo) {
        viewHelper.dismissProgress();
        // Code 2 makes onConfirm reload the list once the user acknowledges the submitted cancel.
        viewHelper.showAlertMessageWithCode(null, "委托已提交，委托序号" + orderNo + "。", this, 2);
    }

    @Override
    public final void onOk(int reqID) {
        if (reqID == 1) {
            // This checks different keys (ISSUEOGNO, ORDERDATE) than onItemClick did, so a row
            // that was shown in the dialog can still send nothing.
            if (selectedRecord != null && selectedRecord.containsKey(FieldKey.ISSUEOGNO) && selectedRecord.containsKey(FieldKey.ORDERSNO) && selectedRecord.containsKey(FieldKey.ORDERDATE)) {
                // Without a logged-in account for loginType, no request is sent and no progress is
                // shown.
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account != null) {
                    String orgNo = selectedRecord.get(FieldKey.ISSUEOGNO).toString();
                    String orderNo = selectedRecord.get(FieldKey.ORDERSNO).toString();
                    String date = selectedRecord.get(FieldKey.ORDERDATE).toString();
                    viewHelper.showProgressInActivity(getActivity(), null);
                    // The cast relies on createPresenter having installed a CancelOrderQuery.
                    CancelOrderQuery presenter = (CancelOrderQuery) this.presenter;
                    // The body is key=value pairs joined by "&". sessionKey is inserted as is
                    // between them, and the record values are concatenated without encoding.
                    String content = "tc_mfuncno=1700&tc_sfuncno=18&";
                    content += account.sessionKey;
                    content += "&oprusercode=wwyh&bizcode=052";
                    content += "&issueorgno=" + orgNo;
                    content += "&ordersno=" + orderNo;
                    content += "&orderdate=" + date;
                    // elapsedRealtime is milliseconds since device boot, not a wall-clock time of
                    // day.
                    content += "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime());
                    OtcRequests.sendLegacyUncached("otc_cancel", content, presenter);
                }
            }
        }
    }

    @Override
    public final void onCancelPressed(int reqID) {}

    @Override
    public final void onConfirm(int reqID) {
        if (reqID == 2) {
            clear();
            LoginAccount account = AccountSession.getAccount(loginType);
            // Progress appears only when checkParams accepts the account.
            if (checkParams(account))
                viewHelper.showProgressInActivity(getActivity(), null);
        }
    }
}
