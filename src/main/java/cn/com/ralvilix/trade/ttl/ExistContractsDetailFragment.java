/*
 * Shows the fields of one selected contract and lets the user submit one action on it, chosen by
 * the ContractType passed in the arguments: early buyback, stop renewal, booking a buyback for a
 * picked date, or cancelling a booking. Pressing the action button builds a confirm dialog from
 * the contract's fields. A positive answer with request code 0 reaches onOk, which sends an HTTP
 * request and shows a progress spinner. The presenter reports back through onCancelSuccess,
 * onError or onResponse. Confirming a result alert raised with request code 1 makes onConfirm ask
 * the host to reload its list.
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.trade.R;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.orderquery.CancelResultListener;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.trade.query.DualListAdapter;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.MinDatePickerDialog;
import com.net.task.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 持仓品种明细页面.
 */
public final class ExistContractsDetailFragment extends TradeBaseFragment implements View.OnClickListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CancelResultListener.CancelResultCallback {

    /**
     * Implemented by the host activity, which onAttach enforces. refreshList is called after the
     * user confirms the result alert of a submitted action.
     */
    public interface ExistContractsDetailListener {
        void refreshList();
    }

    /**
     * Read from the "type" argument in onCreate. It selects the button label, the dialog rows and
     * the request that is sent.
     */
    private ContractType contractsType;
    /**
     * Field list of the single contract, from the "data" argument. It is shown in the list and
     * also turned into a map to fill the request parameters.
     */
    private ArrayList<QueryField> contractList;
    private ExistContractsDetailListener listener;

    /**
     * Shows the booking date. Its tag holds the Calendar behind the text; onViewCreated stores
     * that Calendar only for REPURCHASE, and the date picker then changes it in place.
     */
    private TextView dateView;

    private View backButton;
    private Button actionButton;

    /**
     * Checked in onResponse before an error dialog is shown.
     */
    private RefreshThrottle networkChecker = new RefreshThrottle();
    private DualListAdapter detailAdapter;

    /**
     * Shows the progress spinner, the alerts and the confirm dialog. The spinner is dismissed
     * through this same instance.
     */
    private DialogApi messageHelper = new DialogManager();
    /**
     * Created in onCreate with this fragment as its callback, and passed to every request so that
     * results come back to the methods here.
     */
    private CancelResultListener presenter;

    /**
     * Writes the picked date into the tagged Calendar in place, so onClick and onOk later read the
     * same object, then refreshes the label. DatePicker months are zero-based like Calendar.MONTH,
     * so the month is stored unchanged; picking March gives month 2.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker v, int year, int month, int day) {
            Calendar c = (Calendar) dateView.getTag();
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            dateView.setText(fmt.format(c.getTime()));
        }
    };

    @Override
    public final void onError(String errMsg) {
        // Hides the spinner that onOk showed before raising the alert.
        messageHelper.dismissProgress();
        // Uses request code 0, so confirming this alert does not trigger a list reload in
        // onConfirm.
        messageHelper.showAlertMessageWithCode(null, errMsg, this, 0);
    }

    /**
     * Picks the message from what came back. An order number comes first, so "123" gives
     * 委托申请已提交，序号为123。. Failing that, a non-empty message is shown, and otherwise a generic
     * submitted text. Every branch uses request code 1, so confirming the alert refreshes the host
     * list.
     */
    @Override
    public final void onCancelSuccess(String orderNo, String errMsg) {
        messageHelper.dismissProgress();
        if (orderNo != null && orderNo.length() > 0) {
            messageHelper.showAlertMessageWithCode(null, "委托申请已提交，序号为" + orderNo + "。",
                    this, 1);
        }
        else if (errMsg != null && errMsg.length() > 0) {
            messageHelper.showAlertMessageWithCode(null, errMsg, this, 1);
        }
        else
            messageHelper.showAlertMessageWithCode(null, "委托申请已提交。", this, 1);
    }

    @Override
    public final void onConfirm(int requestCode) {
        // Only request code 1, which the success alerts use, triggers a reload. Error alerts use 0
        // and are simply closed.
        if (requestCode == 1)
            listener.refreshList();
    }

    /**
     * Request code 0 comes from the confirm dialog raised in onClick. All four actions post to the
     * same ttlexist_contracts_act request id, with the session key spliced straight into the query
     * string. Stop renewal and early buyback share sub-function 1705 and differ only by action 1
     * or 0. Booking and cancelling share 1706 with action A or D, and only booking adds execdate.
     */
    @Override
    public final void onOk(int requestCode) {
        if (requestCode == 0) {
            HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(contractList);
            // Account for the base fragment's loginType. Its sessionKey is concatenated as a
            // ready-made piece of the query string.
            LoginAccount account = AccountSession.getAccount(loginType);

            Calendar c;
            switch (contractsType) {
                // The plain holdings view has no action. Returning here also skips the spinner,
                // since nothing was sent.
                case ExistContracts:
                    return;
                case REPURCHASE:
                    // Uses the date picked on screen. The tag holds a Calendar here because
                    // onViewCreated stored one for this type.
                    c = (Calendar) dateView.getTag();
                    // Compact eight-digit form for the request, unlike the dashed form shown on
                    // screen.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

                    // matchdate repeats the contract's orderdate. ordertime is milliseconds since
                    // boot from elapsedRealtime, not wall-clock time.
                    HttpRequest.sendRequest("ttlexist_contracts_act",
                            "tc_mfuncno=1400&tc_sfuncno=1706&" + account.sessionKey
                                    + "&action=A"
                                    + "&prebooktype=2"
                                    + "&orderdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchcode=" + FieldMapUtil.getFieldValue(map, "matchcode")
                                    + "&pdctcode=" + FieldMapUtil.getFieldValue(map, "pdctcode")
                                    + "&matchqty=" + FieldMapUtil.getFieldValue(map, "matchqty")
                                    + "&execdate=" + sdf.format(c.getTime())
                                    + "&market=" + FieldMapUtil.getFieldValue(map, "market")
                                    + "&secuid=" + FieldMapUtil.getFieldValue(map, "secuid")
                                    + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()),
                            presenter);
                    break;
                case StopContracts:
                    HttpRequest.sendRequest("ttlexist_contracts_act",
                            "tc_mfuncno=1400&tc_sfuncno=1705&" + account.sessionKey
                                    + "&action=1"
                                    + "&matchdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchcode=" + FieldMapUtil.getFieldValue(map, "matchcode")
                                    + "&market=" + FieldMapUtil.getFieldValue(map, "market")
                                    + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()),
                            presenter);
                    break;
                case PreRedeemContracts:
                    HttpRequest.sendRequest("ttlexist_contracts_act",
                            "tc_mfuncno=1400&tc_sfuncno=1705&" + account.sessionKey
                                    + "&action=0"
                                    + "&matchdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchcode=" + FieldMapUtil.getFieldValue(map, "matchcode")
                                    + "&market=" + FieldMapUtil.getFieldValue(map, "market")
                                    + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()),
                            presenter);
                    break;
                case CancelContracts:
                    // Same parameters as booking, except action D and no execdate.
                    HttpRequest.sendRequest("ttlexist_contracts_act",
                            "tc_mfuncno=1400&tc_sfuncno=1706&" + account.sessionKey
                                    + "&action=D"
                                    + "&prebooktype=2"
                                    + "&orderdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchdate=" + FieldMapUtil.getFieldValue(map, "orderdate")
                                    + "&matchcode=" + FieldMapUtil.getFieldValue(map, "matchcode")
                                    + "&pdctcode=" + FieldMapUtil.getFieldValue(map, "pdctcode")
                                    + "&matchqty=" + FieldMapUtil.getFieldValue(map, "matchqty")
                                    + "&market=" + FieldMapUtil.getFieldValue(map, "market")
                                    + "&secuid=" + FieldMapUtil.getFieldValue(map, "secuid")
                                    + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()),
                            presenter);
                    break;
            }

            // Shown after the request is issued, and dismissed by whichever result callback runs.
            messageHelper.showProgressInActivity(getActivity(), null);
        }
    }

    /**
     * Declining the confirm dialog needs no action, because nothing has been sent yet.
     */
    @Override
    public final void onCancelPressed(int requestCode) {

    }

    /**
     * Clears the spinner every time. The error is shown only when networkChecker.allowRefresh()
     * returns true; otherwise the call ends with no message.
     */
    @Override
    public final void onResponse(ErrorCode code) {
        messageHelper.dismissProgress();
        if (networkChecker.allowRefresh())
            messageHelper.showError(getContext(), code);
    }

    /**
     * Casts the host to ExistContractsDetailListener and rethrows with a clearer message if the
     * host does not implement it.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ExistContractsDetailListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TtlExistContractsDetailListener");
        }
    }

    /**
     * Action button: builds parallel label and value arrays for the confirm dialog. Sizes follow
     * the type: 3 for cancelling (type, code, name), 5 for booking (adding date and quantity), and
     * 4 otherwise (adding quantity). ExistContracts would take the default size, but onViewCreated
     * hides its button.
     */
    @Override
    public final void onClick(View v) {
        if (v.equals(actionButton)) {
            DialogApi helper = messageHelper;
            String title = getString(R.string.orderConfirm);
            String[] fields;
            switch (contractsType) {
                case CancelContracts:
                    fields = new String[3];
                    break;
                case REPURCHASE:
                    fields = new String[5];
                    break;
                default:
                    fields = new String[4];
            }
            // The first three rows are common to every action.
            fields[0] = "委托类型";
            fields[1] = "产品代码";
            fields[2] = "产品名称";
            switch (contractsType) {
                case StopContracts:
                case PreRedeemContracts:
                    fields[3] = "提前终止数量";
                    break;
                case REPURCHASE:
                    fields[3] = "预约日期";
                    fields[4] = "购回预约数量";
                    break;
            }

            String[] values;
            switch (contractsType) {
                case CancelContracts:
                    values = new String[3];
                    break;
                case REPURCHASE:
                    values = new String[5];
                    break;
                default:
                    values = new String[4];
            }
            // Values come from the same contract fields that onOk reads for the request.
            HashMap<String, QueryField> map = FieldMapUtil.toFieldMap(contractList);
            values[1] = FieldMapUtil.getFieldValue(map, "pdctcode");
            values[2] = FieldMapUtil.getFieldValue(map, "pdctname");
            switch (contractsType) {
                case StopContracts:
                    values[0] = "天天利终止续做";
                    values[3] = FieldMapUtil.getFieldValue(map, "matchqty");
                    break;
                case PreRedeemContracts:
                    values[0] = "天天利提前购回";
                    values[3] = FieldMapUtil.getFieldValue(map, "matchqty");
                    break;
                case REPURCHASE:
                    values[0] = "天天利购回预约";
                    // The date row uses the dashed form, matching the on-screen label.
                    Calendar c = (Calendar) dateView.getTag();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    values[3] = fmt.format(c.getTime());
                    values[4] = FieldMapUtil.getFieldValue(map, "matchqty");
                    break;
                case CancelContracts:
                    values[0] = "天天利取消预约";
                    break;
            }
            // Request code 0 sends a positive answer to onOk.
            helper.showChoice(title, fields, values, null, this, 0);
        } else if (v.equals(dateView)) {
            // Date label: opens a picker at the current selection, also passing a Calendar one day
            // ahead of now, which matches the default of tomorrow.
            Calendar now = (Calendar) dateView.getTag();
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_YEAR, 1);
            new MinDatePickerDialog(getContext(), dateSetListener, now, start).show();

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "type" key leaves contractsType null, and the later switch statements on it
        // would throw NullPointerException.
        contractsType = (ContractType) getArguments().getSerializable("type");
        contractList = (ArrayList<QueryField>) getArguments().getSerializable("data");
        presenter = new CancelResultListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ttl_exist_contracts_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Lists every field of the contract, then adjusts the controls to the type.
        super.onViewCreated(view, savedInstanceState);
        detailAdapter = new DualListAdapter();
        RecyclerView rclView = view.findViewById(R.id.rclView);
        rclView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        rclView.setAdapter(detailAdapter);
        detailAdapter.setData(contractList, "market");

        backButton = view.findViewById(R.id.back);
        // Hidden by default; only REPURCHASE shows it, together with the date.
        backButton.setVisibility(View.GONE);

        dateView = view.findViewById(R.id.time);
        dateView.setOnClickListener(this);

        actionButton = view.findViewById(R.id.btn);
        actionButton.setOnClickListener(this);

        switch (contractsType) {
            case PreRedeemContracts:
                actionButton.setText("提前购回");
                break;
            case StopContracts:
                actionButton.setText("终止续做");
                break;
            case REPURCHASE:
                backButton.setVisibility(View.VISIBLE);

                // the booking date defaults to tomorrow
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                dateView.setText(fmt.format(c.getTime()));
                // Keeping the Calendar as the tag lets the picker, the dialog and the request
                // share one mutable date.
                dateView.setTag(c);
                actionButton.setText("购回预约");
                break;
            case CancelContracts:
                actionButton.setText("取消预约");
                break;
            case ExistContracts:
                // The plain holdings view is read-only, so it has no action button.
                actionButton.setVisibility(View.GONE);
                break;
        }
    }
}
