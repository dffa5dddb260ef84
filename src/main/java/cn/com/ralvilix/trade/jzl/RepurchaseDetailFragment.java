/*
 * Detail form for booking an early repurchase of one contract. The Calendar stored as timeView's
 * tag is the chosen execution date. onViewCreated seeds it with tomorrow, the picker edits it in
 * place, and onSubmit and onOk read it, so it must exist before either runs. onSubmit shows a
 * five-row confirmation under request code 1. onOk then builds the request string from the row's
 * fields, the entered quantity and the date, and sends it through HttpRequest with the inherited
 * submitHandler.
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.trade.R;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.widget.MinDatePickerDialog;

public final class RepurchaseDetailFragment extends JzlDetailBaseFragment implements View.OnClickListener, ConfirmDialog.ConfirmListener {
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Changes the tagged Calendar itself, so the new date is what onSubmit and onOk read. The
        // text shows yyyy-MM-dd while onOk sends yyyyMMdd.
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar selectedDate = (Calendar) timeView.getTag();

            selectedDate.set(Calendar.DAY_OF_MONTH, day);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.YEAR, year);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

            timeView.setText(sf.format(selectedDate.getTime()));
        }
    };

    private TextView timeView;

    @Override
    protected void onSubmit() {
        // Labels and values pair by index: order type, product name, execution date, the callrate1
        // field as early repurchase rate, and the quantity typed into inputField.
        int index = 0;
        String[] chiefs = new String[5];
        String[] subs = new String[5];

        //委托类型
        chiefs[index++] = getString(R.string.orderType);

        chiefs[index++] = getString(R.string.ttlProductName);

        //预约执行日期
        chiefs[index++] = "预约执行日期";

        //提前购回年收益率
        chiefs[index++] = "提前购回年收益率";

        //预约购回数量
        chiefs[index++] = "预约购回数量";

        index = 0;

        subs[index++] = "金自来大额购回预约委托";
        subs[index++] = getFieldValue("prodname");
        Calendar target = (Calendar) timeView.getTag();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        subs[index++] = sf.format(target.getTime());
        subs[index++] = getFieldValue("callrate1");
        subs[index++] = inputField.getText().toString();

        dialogs.showChoice(getString(R.string.orderConfirm), chiefs, subs, null, this, 1);
    }

    /**
     * Pipe-separated list of six row field names given to the base page.
     */
    @Override
    protected String getSelectedKeys() {
        return "matchcode|prodname|matchdate2|remainqty1|callrate1|enddate2";
    }
    /**
     * Opens the picker on the currently tagged date, with tomorrow as the earliest choice,
     * matching the T+1 default.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(timeView)) {
            final Calendar currentDate = (Calendar) timeView.getTag();
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.DAY_OF_YEAR, 1);
            MinDatePickerDialog dlg = new MinDatePickerDialog(getContext(),
                    dateSetListener, currentDate, minDate);

            dlg.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.jzl_repurchase_detail_fragment, container, false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timeView = view.findViewById(R.id.time);
        timeView.setOnClickListener(this);

        // Tomorrow becomes both the shown text and the tag; the tag Calendar is the object later
        // edited and read.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // 预约执行日期默认从T+1日开始
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeView.setText(sf.format(tomorrow.getTime()));
        timeView.setTag(tomorrow);
    }
    /**
     * Code 1 is the confirmation from onSubmit. The date is reformatted as yyyyMMdd for sending,
     * unlike the yyyy-MM-dd display.
     */
    @Override
    public void onOk(int what) {
        switch (what) {
            case 1:
                LoginAccount account = AccountSession.getAccount(loginType);
                dialogs.showProgressInActivity(getActivity(), null);

                Calendar selectedDate = (Calendar) timeView.getTag();
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.US);

                String quantity = inputField.getText().toString();
                String matchDate = getFieldValue("matchdate2");
                String matchCode = getFieldValue("matchcode");
                String execDate = sf.format(selectedDate.getTime());
                String market = getFieldValue("market");
                String secuid = getFieldValue("secuid");
                String stkcode = getFieldValue("stkcode");
                String prodcode = getFieldValue("prodcode");

                // account.sessionKey is inserted as its own segment with no field name in front;
                // prebooktype is fixed at 2.
                String params = "tc_mfuncno=1400&tc_sfuncno=1722&" + account.sessionKey
                        + "&prebooktype=2"
                        + "&matchqty=" + quantity
                        + "&matchdate=" + matchDate
                        + "&matchcode=" + matchCode
                        + "&execdate=" + execDate
                        + "&market=" + market
                        + "&secuid=" + secuid
                        + "&stkcode=" + stkcode
                        + "&prodcode=" + prodcode;
                // ordertime is milliseconds since boot from elapsedRealtime, taken at send time.
                HttpRequest.sendRequest("jzl_repurcahse",
                        params + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()), submitHandler);
                break;
        }

    }

    @Override
    public void onCancelPressed(int what) {

    }
}
