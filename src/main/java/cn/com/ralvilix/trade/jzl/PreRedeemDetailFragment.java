/*
 * Detail page for submitting an early buy-back order on one contract. onSubmit opens a
 * confirmation dialog listing the order type, product, buy-back yield and entered quantity, tagged
 * with request code 1. Only a confirm carrying that code reaches the work in onOk. There the query
 * string is built from the contract's fields and the typed quantity, sent with the inherited
 * submitHandler as the reply target, and a progress dialog is shown.
 */
package cn.com.ralvilix.trade.jzl;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.jzl.JzlAppointmentSubmitHandler;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.trade.R;

public final class PreRedeemDetailFragment extends JzlDetailBaseFragment implements ConfirmDialog.ConfirmListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jzl_preredeem_contracts_detail_fragment, container, false);
    }

    @Override
    protected final String getSelectedKeys() {
        // Pipe-separated field names; onSubmit and onOk read prodname, callrate1, matchdate2 and
        // matchcode back through getFieldValue.
        return "matchcode|prodname|matchdate2|remainqty1|callrate1|enddate2";
    }

    @Override
    protected void onSubmit() {
        String descs[] = new String[]{getString(R.string.orderType),
                getString(R.string.ttlProductName),
                "提前购回年收益率",
                "提前购回数量"
        };
        // These values line up with descs by index, four labels against four values, so both
        // arrays must change together.
        String values[] = new String[]{"金自来提前购回委托",
                getFieldValue("prodname"),
                getFieldValue("callrate1"),
                inputField.getText().toString()
        };
        // Request code 1 links this dialog's answer to the check in onOk; a confirm with any other
        // code sends nothing.
        dialogs.showChoice(getString(R.string.orderConfirm), descs, values, null, this, 1);
    }

    @Override
    public void onCancelPressed(int requestCode) {

    }

    @Override
    public void onOk(int requestCode) {
        if (requestCode == 1) {
            LoginAccount account = AccountSession.getAccount(loginType);
            JzlAppointmentSubmitHandler payload = submitHandler;
            String time = getFieldValue("matchdate2"); //成交日期
            String matchCode = getFieldValue("matchcode"); //契约号码

            String quantity = inputField.getText().toString();
            String market = getFieldValue("market"); //市场代码

            // The function numbers are fixed for this order type. The session key is appended as
            // it is after '&', with no name or encoding added here.
            StringBuilder sb = new StringBuilder("tc_mfuncno=1400");
            sb.append("&tc_sfuncno=").append("1721");
            sb.append('&').append(account.sessionKey);

            sb.append("&matchdate=").append(time);
            sb.append("&matchcode=").append(matchCode);
            // brkqty carries the raw text of the quantity field, not parsed.
            sb.append("&brkqty=").append(quantity);
            sb.append("&market=").append(market);

            // elapsedRealtime is milliseconds since device boot, not wall-clock time.
            sb.append("&ordertime=").append(SystemClock.elapsedRealtime());

            HttpRequest.sendRequest("jzl_preredeem", sb.toString(), payload);
            // Progress is shown after the request has been handed off, and in the activity rather
            // than this fragment.
            dialogs.showProgressInActivity(getActivity(), null);
        }

    }
}
