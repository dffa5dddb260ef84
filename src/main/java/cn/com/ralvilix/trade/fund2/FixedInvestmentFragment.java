/*
 * Shows the details of one fixed-investment (recurring fund purchase) plan and lets the user
 * cancel it. onViewCreated sends an "investment_detail" request built from the "data" argument.
 * The InvestmentResponseListener created in onCreate routes the replies back to onDetailLoaded,
 * onCancelled, onError and onResult. The loaded field list is kept in fundList and is read again
 * by onClick, to build the cancel confirmation, and by onOk, to build the "investment_cancel"
 * request. Dialog request codes tie the flow together: 1 is the cancel confirmation, handled in
 * onOk, and 2 is the cancellation notice, handled in onConfirm.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.fund.order.InvestmentResponseListener;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FixedInvestmentFragment extends TradeBaseFragment implements View.OnClickListener, ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, InvestmentResponseListener.InvestmentCallback {

    /**
     * Shows the filtered title/value pairs of the loaded plan; it is created in onViewCreated and
     * filled in onDetailLoaded.
     */
    private DualListAdapter fundAdapter;
    /**
     * Raw fields of the last detail reply; null until onDetailLoaded runs, and the source for both
     * the cancel dialog and the cancel request.
     */
    private ArrayList<QueryField> fundList;

    private RecyclerView recyclerView;
    private View cancelButton; //撤销按钮

    /**
     * Host activity callback cast in onAttach; onViewCreated calls it, so the host must implement
     * it.
     */
    private LegacyTradeFragment.LegacyResumeListener baseListener;
    private DetailListener detailListener;
    /**
     * Created in onCreate with this fragment as its callback, and passed to every HttpRequest sent
     * here.
     */
    private InvestmentResponseListener requester;
    private DialogApi dialogHelper = new DialogManager();
    private RefreshThrottle networkChecker = new RefreshThrottle();
    /**
     * The "data" argument read in onCreate and sent as the poststr value of the detail request.
     */
    private String postData;

    /**
     * Returns "" when the map or key is null or the field is absent; a present field yields its
     * fieldValue as is, so a field stored with a null value returns null.
     */
    private static String getFieldValue(Map<String, QueryField> fieldMap,FieldKey fieldKey){
        if(fieldMap!=null && fieldKey!=null && fieldMap.containsKey(fieldKey.fieldName)){
            return fieldMap.get(fieldKey.fieldName).fieldValue;
        }
        return "";
    }

    @Override
    public void onError(String error) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, error, this, 0);
    }

    @Override
    public void onDetailLoaded(ArrayList<QueryField> fields) {
        // Stored even when null or empty, and in that case the list and cancel button stay hidden
        // as onViewCreated left them.
        fundList = fields;
        dialogHelper.dismissProgress();
        if (fundList != null && fundList.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> valueList = new ArrayList<>();
            for (int i = 0; i < fundList.size(); i++) {
                QueryField queryField = fundList.get(i);
                // The plan kind, action mode and sendday fields are kept in fundList for the
                // cancel request but left out of the on-screen list.
                if(!queryField.fieldName.equals(FieldKey.OVERKIND.fieldName)
                        && !queryField.fieldName.equals(FieldKey.ACTIONMODE.fieldName)
                        && !queryField.fieldName.equals("sendday")){
                    // Each field's fieldType is used as its row label, with fieldValue beside it.
                    titleList.add(queryField.fieldType);
                    valueList.add(queryField.fieldValue);
                }
            }
            String[] titles = titleList.toArray(new String[titleList.size()]);
            String[] values = valueList.toArray(new String[valueList.size()]);

            this.fundAdapter.setData(titles,values);
        }
    }

    @Override
    public void onCancelled(String contractNo) {
        dialogHelper.dismissProgress();
        // Request code 2 makes onConfirm tell the host that the cancellation succeeded once the
        // user closes this message.
        dialogHelper.showAlertMessageWithCode(getString(R.string.messageTip),
                "定投撤销委托已提交，合同编号" + contractNo + "。", this, 2);
    }

    @Override
    public void onConfirm(int requestCode) {
        // Only the cancellation notice from onCancelled uses code 2; error alerts use code 0 and
        // are ignored here.
        if (requestCode == 2 && this.detailListener != null) {
            this.detailListener.onCancelSuccess();
        }
    }

    @Override
    public void onCancelPressed(int requestCode) {
    }

    @Override
    public void onResult(com.net.task.ErrorCode error) {
        dialogHelper.dismissProgress();
        // The progress dialog is always dismissed, but the error itself is shown only when the
        // RefreshThrottle allows it.
        if (networkChecker.allowRefresh()) {
            dialogHelper.showError(getContext(), error);
        }
    }

    /**
     * Implemented by the host activity so it can react after a plan is cancelled, for example by
     * leaving this screen.
     */
    public interface DetailListener {
        void onCancelSuccess();
    }

    /**
     * Casts the host to DetailListener and then to LegacyResumeListener, so the host must
     * implement both or attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            detailListener = (DetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundInvestmentDetailListener");
        }
        try {
            baseListener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.cancelButton)) {
            // Rebuilds a name-to-field map from the loaded list; when the detail has not loaded,
            // the cancel button is still hidden.
            HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(fundList);
            String overkind_value = getFieldValue(fieldMap,FieldKey.OVERKIND);
            // An overkind of "0" shows a plan bounded by start and end dates. Any other value,
            // including "" when the field is missing, shows the limit value from OVERPARAMAMT
            // instead, so that dialog has nine rows rather than ten.
            if(overkind_value.equals("0")){
                String[] titles = {getString(R.string.fundCode),
                        getString(R.string.fundName),
                        getString(R.string.applyTime),
                        getString(R.string.openfund_fixedInvestmentOrderType),
                        getString(R.string.openfund_fixedInvestmentStartDate),
                        getString(R.string.openfund_fixedInvestmentEndDate),
                        getString(R.string.openfund_fixedInvestmentChargPeriod),
                        getString(R.string.sno_number),
                        getString(R.string.orderamt),
                        getString(R.string.orderDirect)
                };
                // Each value lines up by index with the title above it; the last row is a fixed
                // label naming the action as a cancellation.
                String[] values = {
                        getFieldValue(fieldMap,FieldKey.OF_CODE),
                        getFieldValue(fieldMap,FieldKey.OF_NAME),
                        getFieldValue(fieldMap,FieldKey.ORDERDATE),
                        getFieldValue(fieldMap,FieldKey.OVERKIND_DESC),
                        getFieldValue(fieldMap,FieldKey.BEGINDATE),
                        getFieldValue(fieldMap,FieldKey.ENDDATE),
                        getFieldValue(fieldMap,FieldKey.DTZQ),
                        getFieldValue(fieldMap,FieldKey.ORDERSNO3),
                        getFieldValue(fieldMap,FieldKey.ORDERAMT1),
                        getString(R.string.openfund_fixedInvestmentCancel)
                };
                String cancelTitle = this.getString(R.string.orderConfirm);
                //显示确认对话框
                this.dialogHelper.showChoice(cancelTitle, titles, values, null, this, 1);
            }else {
                Map<String, QueryField> fieldMap1 = FieldMapUtil.toFieldMap(fundList);
                // Same lookup as getFieldValue; a missing field shows as an empty row.
                QueryField queryField = fieldMap1.containsKey(FieldKey.OVERPARAMAMT.fieldName)
                        ? fieldMap1.get(FieldKey.OVERPARAMAMT.fieldName) : null;

                String[] titles = {getString(R.string.fundCode),
                        getString(R.string.fundName),
                        getString(R.string.applyTime),
                        getString(R.string.openfund_fixedInvestmentOrderType),
                        getString(R.string.openfund_fixedInvestmentLimitQty),
                        getString(R.string.openfund_fixedInvestmentChargPeriod),
                        getString(R.string.sno_number),
                        getString(R.string.orderamt),
                        getString(R.string.orderDirect)
                };
                String[] values = {
                        getFieldValue(fieldMap1, FieldKey.OF_CODE),
                        getFieldValue(fieldMap1, FieldKey.OF_NAME),
                        getFieldValue(fieldMap1, FieldKey.ORDERDATE),
                        getFieldValue(fieldMap1, FieldKey.OVERKIND_DESC),
                        queryField == null ? "" : queryField.fieldValue,
                        getFieldValue(fieldMap1, FieldKey.DTZQ),
                        getFieldValue(fieldMap1, FieldKey.ORDERSNO3),
                        getFieldValue(fieldMap1, FieldKey.ORDERAMT1),
                        getString(R.string.openfund_fixedInvestmentCancel)
                };
                String cancelTitle = this.getString(R.string.orderConfirm);
                //显示确认对话框
                this.dialogHelper.showChoice(cancelTitle, titles, values, null, this, 1);
            }
        }
    }

    @Override
    public void onOk(int requestCode) {
        // Only the cancel confirmation from onClick uses code 1.
        if (requestCode == 1) {
            HashMap<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(fundList);
            LoginAccount account = AccountSession.getAccount(loginType);
            String ofcode = getFieldValue(fieldMap,FieldKey.OF_CODE);
            String orderamt = getFieldValue(fieldMap,FieldKey.ORDERAMT1);
            String overkind = getFieldValue(fieldMap,FieldKey.OVERKIND);
            String actionmode = getFieldValue(fieldMap,FieldKey.ACTIONMODE);
            String sendday = getFieldValue(fieldMap,FieldKey.SENDDAY);
            String begindate = getFieldValue(fieldMap,FieldKey.BEGINDATE);
            String enddate = getFieldValue(fieldMap,FieldKey.ENDDATE);
            String sendsn = getFieldValue(fieldMap,FieldKey.SENDSN);
            String overparamamt = getFieldValue(fieldMap,FieldKey.OVERPARAMAMT);
            // Milliseconds since device boot, as returned by SystemClock.elapsedRealtime.
            String ordertime = String.valueOf(SystemClock.elapsedRealtime());
            String orderdate = getFieldValue(fieldMap,FieldKey.ORDERDATE);
            String seriesno = getFieldValue(fieldMap,FieldKey.ORDERSNO3);
            // A missing account gives an empty session key, and checkLoginInfo is expected to
            // reject it before account is dereferenced below.
            String sessionKey = account == null ? "" : account.sessionKey;
            String errMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
            boolean requested = false;
            // A null or empty message means the login check passed; any other text is reported
            // through the requester's callback instead of sending.
            if (errMsg == null || errMsg.length() <= 0) {
                // Every field of the loaded plan is echoed back with action=D, so the cancel
                // request depends on the same fundList that the dialog showed.
                String data = "tc_mfuncno=1400&tc_sfuncno=61";
                // The session key is appended as its own query segment, not as a name=value pair.
                data += "&" + account.sessionKey;
                data += "&action=D";
                data += "&ofcode=" + ofcode;
                data += "&orderamt=" + orderamt;
                data += "&overkind=" + overkind;
                data += "&actionmode=" + actionmode;
                data += "&sendday=" + sendday;
                data += "&begindate=" + begindate;
                data += "&enddate=" + enddate;
                data += "&sendsn=" + sendsn;
                data += "&overparamamt=" + overparamamt;
                data += "&ordertime=" + ordertime;
                data += "&orderdate=" + orderdate;
                data += "&sno=" + seriesno;
                HttpRequest.sendRequestPlain("investment_cancel", data, requester);
                requested = true;
            } else if (requester.callback != null) {
                requester.callback.onError(errMsg);
            }
            // The progress dialog opens only when a request actually went out; on a failed login
            // check, the error path dismisses progress instead.
            if (requested) {
                this.dialogHelper.showProgressInActivity(this.getActivity(), null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects arguments to be set; getArguments() returning null would throw here.
        this.postData = args.getString("data");
        // Created before onViewCreated, which sends through it.
        this.requester = new InvestmentResponseListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_fund_investment_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.rclView);
        this.fundAdapter = new DualListAdapter();
        recyclerView.setAdapter(this.fundAdapter);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        this.recyclerView = recyclerView;
        this.cancelButton = view.findViewById(R.id.cancelBtn);
        this.cancelButton.setOnClickListener(this);

        // Relies on onAttach having already cast the host.
        this.baseListener.onResumeTrade();
        // Both views stay hidden until onDetailLoaded receives a non-empty list.
        this.recyclerView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        dialogHelper.dismissProgress();
        LoginAccount account = AccountSession.getAccount(loginType);
        String sessionKey = account == null ? "" : account.sessionKey;
        String errMsg = LoginInfoChecker.checkLoginInfo(sessionKey);
        boolean requested = false;
        // Same login check as onOk: send only when there is no error message, otherwise report
        // through the callback.
        if (errMsg == null || errMsg.length() <= 0) {
            // requestdetail=1 and the poststr value taken from the arguments select which plan's
            // details are returned.
            String data = "tc_mfuncno=1400&tc_sfuncno=1627";
            data += "&" + account.sessionKey;
            data += "&requestdetail=1";
            data += "&poststr=" + postData;
            HttpRequest.sendRequestPlain("investment_detail", data, requester);
            requested = true;
        } else if (requester.callback != null) {
            requester.callback.onError(errMsg);
        }
        if (requested) {
            this.dialogHelper.showProgressInActivity(this.getActivity(), null);
        }
    }
}
