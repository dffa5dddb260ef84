/*
 * Detail page for submitting a quantity-adjustment order on one contract. onViewCreated fills a
 * tip from TipManager, and isInputValid requires a non-empty quantity that parses to zero or more.
 * onSubmit opens a confirmation dialog listing the order type, product and new quantity, tagged
 * with request code 1. Only a confirm with that code reaches onOk, which shows progress, builds
 * the query string from the contract's fields and the typed quantity, and sends it with the
 * inherited submitHandler as the reply target.
 */
package cn.com.ralvilix.trade.jzl;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.jzl.JzlAppointmentSubmitHandler;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.trade.R;

public final class QuantityAdjustedDetailFragment extends JzlDetailBaseFragment implements ConfirmDialog.ConfirmListener{


    /**
     * Bound in onViewCreated; it shows the stored tip for quantity adjustment.
     */
    private TextView tipView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jzl_quantity_adjusted_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = (TextView) view.findViewById(R.id.tip);

        ///setTipView
        TipInfo info = TipManager.getTip(TipKey.JZL_ADJUSTNUM);
        // With no stored tip, the view keeps the text from its layout.
        if (info != null) {
            tipView.setText(info.content);
        }
    }

    @Override
    protected final boolean isInputValid() {
        String qty = inputField.getText().toString();
        // The text must be non-empty and its parsed number must be at least zero, so zero passes
        // this check.
        return qty != null && qty.length() > 0 && parseInputNumber()>=0;
    }

    @Override
    protected final String getSelectedKeys() {
        // Pipe-separated field names; onSubmit and onOk read prodname, matchdate2 and matchcode
        // back through getFieldValue.
        return "matchcode|prodname|matchdate2|enddate2|contqty";
    }

    @Override
    protected void onSubmit() {
        String descs[] = new String[]{getString(R.string.orderType),
                getString(R.string.ttlProductName),
                "调整数量"
        };
        // These line up with descs by index, three labels against three values.
        String values[] = new String[]{
                "金自来数量调整委托",
                getFieldValue("prodname"),
                inputField.getText().toString()
        };
        // Request code 1 links this dialog's answer to the check in onOk.
        dialogs.showChoice(getString(R.string.orderConfirm), descs, values, null, this, 1);
    }

    @Override
    public void onCancelPressed(int requestCode) {

    }

    @Override
    public void onOk(int requestCode) {
        if (requestCode == 1) {
            LoginAccount account = AccountSession.getAccount(loginType);
            // Progress is shown before the request is built and sent, whereas the early buy-back
            // page shows it after sending.
            dialogs.showProgressInActivity(getActivity(), null);

            JzlAppointmentSubmitHandler payload = submitHandler;
            String time = getFieldValue("matchdate2"); //成交日期
            String matchCode = getFieldValue("matchcode"); //契约号码

            String quantity = inputField.getText().toString();
            String market = getFieldValue("market"); //市场代码

            // The function numbers are fixed for this order type; the session key is appended as
            // it is after '&'.
            StringBuilder sb = new StringBuilder("tc_mfuncno=1400");
            sb.append("&tc_sfuncno=").append("1723");
            sb.append('&').append(account.sessionKey);

            sb.append("&matchdate=").append(time);
            sb.append("&matchcode=").append(matchCode);
            // adjustqty carries the raw text of the quantity field, not parsed.
            sb.append("&adjustqty=").append(quantity);
            sb.append("&market=").append(market);

            // elapsedRealtime is milliseconds since device boot, not wall-clock time.
            sb.append("&ordertime=").append(SystemClock.elapsedRealtime());

            HttpRequest.sendRequest("jzl_quantityadjusted", sb.toString(),payload);
        }

    }
}
