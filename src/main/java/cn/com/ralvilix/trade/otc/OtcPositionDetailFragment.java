/*
 * Shows the details of one held product, identified by the "prdcode" and "issu" arguments.
 * onViewCreated checks the login, sends the detail request with the PositionDetailQuery presenter
 * as its handler, and shows a progress dialog. The presenter then calls back into this fragment,
 * which fills the header, the two-column detail list, the stored redeem options and the redeem
 * state. Every callback dismisses the progress dialog first. The redeem button appears only when
 * showTransfer reports REDEEM as "1". A click then sends the option arrays and the detail map to
 * the host, which must implement OnPositionRedeemClickListener.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.otc.PositionDetailQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.widget.DualListAdapter;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.util.ResUtil;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;

public final class OtcPositionDetailFragment extends TradeBaseFragment implements PositionDetailQuery.PositionDetailCallback, View.OnClickListener {
    /**
     * Read from the arguments in onCreate and sent as the prdcode and issueorgno request
     * parameters.
     */
    private String prdCode;
    private String issueOrgNo;
    private PositionDetailQuery presenter;
    private TextView nameView;
    private TextView typeView;
    private View redeemButton;
    /**
     * Replaced on each showTransfer call. onClick may also add PRDNAME to it before passing the
     * same map instance to the host.
     */
    private EnumMap<FieldKey, Object> detailMap;
    /**
     * Stored by setRedeemOptions and only read when the redeem button is clicked; it may still be
     * null at that point.
     */
    private ArrayList<QueryField> redeemOptions;
    private DualListAdapter adapter;
    private OnPositionRedeemClickListener listener;
    
    /**
     * One dialog helper shows and dismisses the progress dialog and also displays the toasts and
     * error popups.
     */
    private DialogApi loadingDialog = new DialogManager();
    /**
     * Checked before each error popup; when it returns false the error is dropped after the
     * progress dialog closes.
     */
    private RefreshThrottle networkChecker = new RefreshThrottle();
    
    public interface OnPositionRedeemClickListener {
        void onRedeemClick(String[] fieldDescs, String[] fieldValues, EnumMap<FieldKey, Object> fieldMap);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnPositionRedeemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPositionRedeemClickListener");
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the redeem button registers this fragment as its click listener, but the check
        // keeps other views from triggering a redeem.
        if (view.equals(redeemButton)) {
            // All four identifying keys must be present. Until showTransfer supplies a map with
            // them, a click does nothing.
            if (detailMap != null
                    && detailMap.containsKey(FieldKey.PRDCODE)
                    && detailMap.containsKey(FieldKey.PRDACCT)
                    && detailMap.containsKey(FieldKey.ISSUEOGNO)
                    && detailMap.containsKey(FieldKey.AGTNO)) {
                // Both arrays stay null when setRedeemOptions supplied no options, and are passed
                // on as null.
                String[] fieldDescs = null;
                String[] fieldValues = null;
                if (redeemOptions != null && redeemOptions.size() != 0) {
                    fieldDescs = new String[redeemOptions.size()];
                    fieldValues = new String[redeemOptions.size()];
                    for (int i = 0; i < redeemOptions.size(); i++) {
                        QueryField field = redeemOptions.get(i);
                        fieldDescs[i] = field.fieldType;
                        fieldValues[i] = field.fieldValue;
                        // The product name from the options is copied into detailMap and replaces
                        // any earlier value there. For example, an option with fieldName equal to
                        // PRDNAME's fieldName and value "Fund A" makes detailMap hold "Fund A"
                        // under PRDNAME.
                        if (field.fieldName.equals(FieldKey.PRDNAME.fieldName)) {
                            detailMap.put(FieldKey.PRDNAME, field.fieldValue);
                        }
                    }
                }
                // The listener was captured in onAttach and receives the shared detailMap, not a
                // copy.
                listener.onRedeemClick(fieldDescs, fieldValues, detailMap);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment, with this fragment as its callback, before
        // any request can be sent.
        presenter = new PositionDetailQuery(this);
        prdCode = getArguments().getString("prdcode");
        issueOrgNo = getArguments().getString("issu");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_otc_position_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rclView = (RecyclerView) view.findViewById(R.id.rclView);
        adapter = new DualListAdapter();
        rclView.setAdapter(adapter);
        rclView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        nameView = (TextView) view.findViewById(R.id.name);
        typeView = (TextView) view.findViewById(R.id.flag);
        redeemButton = view.findViewById(R.id.redeemBtn);
        redeemButton.setOnClickListener(this);
        // Hidden until showTransfer reports that the position can be redeemed.
        redeemButton.setVisibility(View.GONE);
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        // With no account for this login type, no request is sent and no progress dialog is shown.
        if (loginAccount != null) {
            // A non-empty check result is an error message; the request is only sent when it is empty
            String checkResult = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            boolean requested;
            if (checkResult != null && checkResult.length() > 0) {
                // The check failure is sent to the presenter's callback, which is this fragment's
                // onError when it is set.
                if (presenter.callback != null) {
                    presenter.callback.onError(checkResult);
                }
                requested = false;
            } else {
                // The request string joins fixed function fields, the stored session key, a fixed
                // operator code, and the product code and issuer number from the arguments.
                String params = "tc_mfuncno=1700&tc_sfuncno=15&" + loginAccount.sessionKey
                        + "&oprusercode=wwyh" + "&prdcode=" + prdCode + "&issueorgno=" + issueOrgNo;
                // The presenter is the response handler, so its callbacks reach this fragment.
                OtcRequests.sendLegacy("otc_position_detail", params, presenter);
                requested = true;
            }
            // The dialog only opens when a request was actually sent, since only a response
            // callback dismisses it.
            if (requested) {
                loadingDialog.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public final void showDetailFields(ArrayList<QueryField> queryFields) {
        // Dismissed at the start because any of the callbacks may be the first response to arrive.
        loadingDialog.dismissProgress();
        if (queryFields != null && queryFields.size() != 0) {
            String[] titles = new String[queryFields.size()];
            String[] values = new String[queryFields.size()];
            for (int i = 0; i < queryFields.size(); i++) {
                QueryField queryField = queryFields.get(i);
                titles[i] = queryField.fieldType;
                values[i] = queryField.fieldValue;
            }
            adapter.setData(titles, values);
        } else {
            // An empty or null result clears the list instead of leaving stale rows.
            adapter.setData(null, null);
        }
    }

    @Override
    public final void setRedeemOptions(ArrayList<QueryField> queryFields) {
        loadingDialog.dismissProgress();
        // Only stored here; the arrays are built from these options when the redeem button is
        // clicked.
        redeemOptions = queryFields;
    }

    @Override
    public final void showHead(EnumMap<FieldKey, Object> headMap) {
        loadingDialog.dismissProgress();
        // A null map leaves the header as it was.
        if (headMap != null) {
            Object value = headMap.get(FieldKey.PRDNAME);
            if (value != null) {
                nameView.setText(value.toString());
            } else {
                nameView.setText(null);
            }
            value = headMap.get(FieldKey.PRDTYPE_DESC);
            if (value != null) {
                ColorText colorText = ColorText.parse(value.toString());
                String text = colorText.text;
                // An empty parsed type hides the badge instead of showing a coloured blank pill.
                if (text == null || text.length() == 0) {
                    typeView.setVisibility(View.GONE);
                } else {
                    typeView.setText(colorText.text);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(colorText.getColor(Color.BLACK));
                    // The 7.5 dp radius is converted to pixels for the current screen density.
                    drawable.setCornerRadius(ResUtil.dpToPx(typeView.getContext(), 7.5f));
                    typeView.setBackgroundDrawable(drawable);
                }
            } else {
                typeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void showTransfer(EnumMap<FieldKey, Object> enumMap) {
        loadingDialog.dismissProgress();
        detailMap = enumMap;
        if (detailMap != null && detailMap.containsKey(FieldKey.REDEEM)) {
            // The value is compared as text. "1" shows the button, and any other value such as "0"
            // hides it.
            if (detailMap.get(FieldKey.REDEEM).toString().equals("1")) {
                redeemButton.setVisibility(View.VISIBLE);
            } else {
                redeemButton.setVisibility(View.GONE);
            }
        } else {
            redeemButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onError(String errorMsg) {
        loadingDialog.dismissProgress();
        // The same gate is used in onResult, so both kinds of error respect one throttle.
        if (networkChecker.allowRefresh()) {
            loadingDialog.showToast(getContext(), errorMsg, null);
        }
    }

    @Override
    public final void onResult(ErrorCode errorCode) {
        loadingDialog.dismissProgress();
        if (networkChecker.allowRefresh()) {
            // The ErrorCode object is passed to the dialog helper as it is, so the helper decides
            // what to show.
            loadingDialog.showError(getContext(), errorCode);
        }
    }
}
