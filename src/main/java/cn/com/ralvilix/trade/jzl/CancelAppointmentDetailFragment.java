/*
 * Shows one selected appointment and, after the user confirms, sends a request to cancel it.
 * onSubmit opens a confirmation dialog that lists five label/value pairs, using request code 1.
 * Only onOk with that same code builds the cancel parameters from the row's fields and sends them
 * with the inherited submitHandler. onViewCreated passes the inherited dataRows to the list's
 * adapter.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.query.DualListAdapter;

public final class CancelAppointmentDetailFragment extends JzlDetailBaseFragment
    implements ConfirmDialog.ConfirmListener {

    @Override
    protected String getSelectedKeys() {
        return null;
    }

    @Override
    protected void onSubmit() {
        // keys and values are parallel arrays, where entry i of one labels entry i of the other.
        // Both must keep the same length and order.
        String[] keys = new String[] {
                getString(R.string.orderType),
                "预约流水号",
                "预约日期",
                getString(R.string.ttlProductCode),
                getString(R.string.ttlProductName)
        };
        String[] values = new String[] {
                "金自来取消预约",
                getFieldValue("sno"),
                getFieldValue("execdate"),
                getFieldValue("prodcode"),
                getFieldValue("prodname")
        };

        // onOk switches on request code 1 and ignores any other code.
        dialogs.showChoice(null, keys, values, null, this, 1);
    }

    @Override
    public void onOk(int requestCode) {
        switch (requestCode) {
            case 1: {
                final LoginAccount loginAccount = AccountSession.getAccount(loginType);

                // The progress dialog is shown before the request is sent, and closing it is left
                // to submitHandler.
                dialogs.showProgressInActivity(getActivity(), null);

                // The sysdate parameter takes the row's execdate value, which is the same value
                // the confirmation dialog shows as the appointment date.
                final String params = "tc_mfuncno=1400&tc_sfuncno=1733&" + loginAccount.sessionKey
                        + "&market=" + getFieldValue("market")
                        + "&secuid=" + getFieldValue("secuid")
                        + "&sno=" + getFieldValue("sno")
                        + "&sysdate=" + getFieldValue("execdate");
                HttpRequest.sendRequest("jzl_cancelappointment", params, submitHandler);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cancelling the dialog sends nothing and leaves the screen as it is.
     */
    @Override
    public void onCancelPressed(int requestCode) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jzl_cancel_appintment_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rclView = view.findViewById(R.id.rclView);

        // The cast assumes the layout's RecyclerView already has a DualListAdapter. setData also
        // receives a pipe-separated string of three field names.
        DualListAdapter adapter = (DualListAdapter) rclView.getAdapter();
        adapter.setData(dataRows, "market|status|secuid");

    }
}
