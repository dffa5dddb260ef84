/*
 * Collects the customer details needed to open a fund account and submits them. After the view
 * exists, onViewCreated queries the customer information for the login account through
 * CustInfoHandler. onCustInfo fills the read-only fields and edit boxes and installs the post
 * frequency and post type spinners, whose listeners show only the inputs the current choice needs.
 * The same validation runs from both spinner listeners and from the shared TextWatcher, and it
 * enables OK only when the visible inputs are complete. OK opens a confirmation list with code 2,
 * onOk for that code sends the open-account request, and onOpenAccount then hands control back to
 * the host.
 */
package cn.com.ralvilix.trade.econtract;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.NameValue;
import cn.com.ralvilix.fund.query.sign.AccountInfo;
import cn.com.ralvilix.fund.query.sign.CustInfoHandler;
import cn.com.ralvilix.fund.query.sign.CustomerInfo;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements three callback interfaces, so it serves as the listener for its own dialogs and as
 * the callback behind the CustInfoHandler used for both requests.
 */
public final class OpenAccountFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener
        , MessageDialogFragment.ConfirmListener, CustInfoHandler.CustInfoCallback {

    /**
     * Host activity, cast in onAttach; onViewCreated and onOpenAccount call it without a null
     * check.
     */
    private OpenAccountListener listener;

    private ViewGroup rootView;

    /**
     * Created in onViewCreated with this fragment as its callback, and handed to HttpRequest.send
     * for both the customer query and the open-account submit.
     */
    private CustInfoHandler custInfoRequester;
    /**
     * fundName comes from the "taname" argument; custInfo stays null until onCustInfo runs, and
     * both the OK button and onOk check it before use.
     */
    String fundName;
    CustomerInfo custInfo;

    /**
     * Spinner contents supplied by onCustInfo; each NameValue's name is the code compared with "1"
     * to "4", and its value is the text placed in the confirmation list.
     */
    ArrayList<NameValue> postTypeItems;
    ArrayList<NameValue> freqItems;

    private TextView fundNameTv = null;
    private TextView certNoTv = null;
    private TextView certTypeTv = null;
    private TextView sexTv = null;
    private TextView accountNameTv = null;

    LinearLayout addressLayout = null;
    EditText addressEdit = null;

    LinearLayout zipcodeLayout = null;
    EditText zipcodeEdit = null;

    LinearLayout faxLayout = null;
    EditText faxEdit = null;

    LinearLayout phoneLayout = null;
    EditText phoneEdit = null;

    LinearLayout emailLayout = null;
    EditText emailEdit = null;

    Spinner postFreqSpinner = null;
    Spinner postTypeSpinner = null;

    TextView errorTip = null;
    LinearLayout postTypeLayout;
    Button okButton;

    /**
     * Shows the progress, alerts and confirmation choice; the progress shown before each request
     * is dismissed in the result callbacks.
     */
    DialogApi dialogs = new DialogManager();
    /**
     * Read from the "tacode" argument; onOk refuses to submit while it is null or empty.
     */
    private String accountCode;

    /**
     * Created in onViewCreated and released in onDestroy.
     */
    private KeyboardAttacher softKeyboard;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the edit boxes handed to the keyboard attacher below already
        // exist.
        super.onViewCreated(view, savedInstanceState);
        listener.showOpenAccountTitle();

        custInfoRequester = new CustInfoHandler(this);

        LoginAccount account = AccountSession.getAccount(loginType);

        // The customer query runs only for an existing account while AccountSession.isLoginFlag()
        // is false; otherwise onCustInfo never runs, custInfo stays null and the OK button shows
        // the no-customer-info tip.
        if (null != account && !AccountSession.isLoginFlag()) {
            if(custInfoRequester != null){
                // Progress is shown before either branch because both the request's result and the
                // delayed error callback dismiss it.
                dialogs.showProgressInActivity(getActivity(), null);
                CustInfoHandler requester = custInfoRequester;
                String loginParams = "";
                if (account != null) {
                    loginParams = account.sessionKey;
                }
                // A non-empty message from checkLoginInfo stops the query; a null or empty result
                // lets the request go out with the session key.
                final String loginError = LoginInfoChecker.checkLoginInfo(loginParams);
                if (loginError != null && loginError.length() > 0) {
                    // Report the login problem after a short delay instead of querying
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCustInfoError(loginError);
                        }
                    }, 500L);
                } else {
                    // The query string is the fixed function codes followed by the session key;
                    // requester is the CustInfoHandler holding this fragment as its callback.
                    HttpRequest.send("queryCustInfo", "tc_mfuncno=1400&tc_sfuncno=250&" + loginParams, requester);
                }
            }
        }

        softKeyboard = new KeyboardAttacher(getActivity());

        // Both fields get the pure-number keyboard; the zipcode attach passes addressEdit in the
        // slot where the phone attach passes null.
        softKeyboard.attach(getActivity(),zipcodeEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER,addressEdit,null,true);
        softKeyboard.attach(getActivity(),phoneEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER,null,null,true);
    }

    @Override
    public void onRawCustInfo(ErrorCode error){
        // The failure arrives as an ErrorCode: the progress is closed and the error shown for it.
        dialogs.dismissProgress();
        dialogs.showError(getActivity(),error);
    }

    @Override
    public void onRawOpenAccount(ErrorCode error){
        // Same handling as a failed customer query, for the open-account request.
        dialogs.dismissProgress();
        dialogs.showError(getActivity(),error);
    }

    @Override
    public void onCustInfo(CustomerInfo custInfo,ArrayList<NameValue> freqItems,ArrayList<NameValue> postTypeItems){

        // A detached fragment has no activity for adapters or dialogs, so the result is dropped
        // and the progress is left as it is.
        if (getActivity() == null) return;

        dialogs.dismissProgress();

        this.custInfo = custInfo;
        this.freqItems = freqItems;
        this.postTypeItems = postTypeItems;

        // Read-only fields come from the query result, except the fund name, which comes from the
        // arguments.
        fundNameTv.setText(fundName);
        certTypeTv.setText(this.custInfo.idTypeName);
        certNoTv.setText(this.custInfo.idNo);
        sexTv.setText(this.custInfo.sexName);
        accountNameTv.setText(this.custInfo.custName);

        // These setText calls also fire textWatcher while the spinners have no adapter yet; both
        // selections read as null, the switch on "" matches no case and OK is enabled until the
        // spinner listeners check again.
        addressEdit.setText(this.custInfo.address);
        emailEdit.setText(this.custInfo.email);
        phoneEdit.setText(this.custInfo.phone);
        zipcodeEdit.setText(this.custInfo.postId);


        // Android reports the initial selection through onItemSelected once the spinner is laid
        // out, so visibility and the OK state are set here without user action.
        ArrayAdapter<NameValue> adapter = new ArrayAdapter<NameValue>(getActivity(),
                R.layout.spinner_item, this.freqItems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        postFreqSpinner.setAdapter(adapter);
        postFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards a null list or a position past its end; the code "1" hides the whole post
                // type group and any other code shows it.
                if(null != freqItems){
                    if(position < freqItems.size()){
                        NameValue nv = freqItems.get(position);

                        switch(nv.name){
                            case "1":{
                                postTypeLayout.setVisibility(View.GONE);
                                break;
                            }
                            default:{
                                postTypeLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }

                // Clears the last error before checking again; only an invalid phone or email
                // shows it again below.
                errorTip.setVisibility(View.GONE);

                NameValue freqNv = (NameValue)postFreqSpinner.getSelectedItem();
                // Checks are skipped when the frequency code is "1", because the post type group
                // is then hidden. Otherwise the selected post type decides which field must be
                // filled. For example, with type "1", a filled address and the zipcode "1234 ",
                // the trimmed length is 4, under 6, so OK stays disabled.
                if ((null == freqNv) || (null == freqNv.name) || !freqNv.name.equals("1")) {
                    NameValue typeNv = (NameValue)postTypeSpinner.getSelectedItem();
                    String result = (null == typeNv) ? "" : typeNv.name;
                    // An empty result (no post type selected) or a code outside "1" to "4" matches
                    // no case and falls through to enabling OK.
                    switch(result){
                        case "1": {// 邮寄对帐单
                            String strTemp = addressEdit.getText().toString();
                            if(strTemp.length() == 0){
                                okButton.setEnabled(false);
                                return;
                            }

                            String zipcode = zipcodeEdit.getText().toString();
                            // Only the length is checked, so any six or more characters that are
                            // not blank at the ends pass.
                            if(zipcode.trim().length() < 6){
                                okButton.setEnabled(false);
                                return;
                            }
                            break;
                        }
                        case "2": { // 传真对帐单
                            String fax = faxEdit.getText().toString();
                            if(fax.trim().length() == 0){
                                okButton.setEnabled(false);
                                return;
                            }

                            break;
                        }
                        case "4": { // 电话重播对帐单
                            String phoneStr = phoneEdit.getText().toString();

                            if(phoneStr.trim().length() == 0){
                                okButton.setEnabled(false);
                                return;
                            }

                            // isPhoneNumber decides the format; a failure also shows the
                            // invalid-phone tip, unlike an empty field.
                            if (!LoginInfoChecker.isPhoneNumber(phoneStr)) {
                                okButton.setEnabled(false);

                                errorTip.setText(getString(R.string.invalidPhoneTip));
                                errorTip.setVisibility(View.VISIBLE);

                                return;
                            }
                            break;
                        }
                        case "3": { // 邮箱获取对帐单
                            String emailStr = emailEdit.getText().toString();
                            if(emailStr.length() > 0){
                                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

                                Matcher matcher = pattern.matcher(emailStr);
                                if (!matcher.matches()) {
                                    okButton.setEnabled(false);
                                    errorTip.setText(getString(R.string.invalidEmailTip));
                                    errorTip.setVisibility(View.VISIBLE);

                                    return;
                                }
                            }else{
                                // An empty email disables OK without showing a tip.
                                okButton.setEnabled(false);
                                return;
                            }

                            break;
                        }
                    }
                }
                // Reached when the frequency code is "1" or when every check for the chosen post
                // type passed.
                okButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The post type spinner also gets its initial onItemSelected after layout, which sets the
        // first set of visible rows.
        ArrayAdapter<NameValue> adapter2 = new ArrayAdapter<NameValue>(getActivity(),
                R.layout.spinner_item, this.postTypeItems);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
        postTypeSpinner.setAdapter(adapter2);
        postTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(null != postTypeItems){
                    if(position < postTypeItems.size()){
                        NameValue nv = postTypeItems.get(position);

                        // Shows the rows the chosen type needs and hides the other rows among
                        // zipcode, address, fax, phone and email; a code outside "1" to "4" leaves
                        // visibility as it was.
                        switch(nv.name){
                            case "1":{//邮寄对帐单
                                zipcodeLayout.setVisibility(View.VISIBLE);
                                addressLayout.setVisibility(View.VISIBLE);
                                faxLayout.setVisibility(View.GONE);
                                phoneLayout.setVisibility(View.GONE);
                                emailLayout.setVisibility(View.GONE);
                                break;
                            }

                            case "2":{ //传真对帐单
                                zipcodeLayout.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.GONE);
                                faxLayout.setVisibility(View.VISIBLE);
                                phoneLayout.setVisibility(View.GONE);
                                emailLayout.setVisibility(View.GONE);
                                break;
                            }
                            case "4":{//电话重播对帐单
                                zipcodeLayout.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.GONE);
                                faxLayout.setVisibility(View.GONE);
                                phoneLayout.setVisibility(View.VISIBLE);
                                emailLayout.setVisibility(View.GONE);
                                break;
                            }
                            case "3":{//邮箱获取对帐单
                                zipcodeLayout.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.GONE);
                                faxLayout.setVisibility(View.GONE);
                                phoneLayout.setVisibility(View.GONE);
                                emailLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }

                // Repeats the frequency listener's checks, because changing the type changes which
                // field is required.
                errorTip.setVisibility(View.GONE);

                NameValue freqNv = (NameValue)postFreqSpinner.getSelectedItem();
                if ((null == freqNv) || (null == freqNv.name) || !freqNv.name.equals("1")) {
                    NameValue typeNv = (NameValue) postTypeSpinner.getSelectedItem();
                    String result = (null == typeNv) ? "" : typeNv.name;
                    switch (result) {
                        case "1": {// 邮寄对帐单
                            String strTemp = addressEdit.getText().toString();
                            if (strTemp.length() == 0) {
                                okButton.setEnabled(false);
                                return;
                            }

                            String zipcode = zipcodeEdit.getText().toString();
                            if (zipcode.trim().length() < 6) {
                                okButton.setEnabled(false);
                                return;
                            }
                            break;
                        }
                        case "2": { // 传真对帐单
                            String fax = faxEdit.getText().toString();
                            if (fax.trim().length() == 0) {
                                okButton.setEnabled(false);
                                return;
                            }

                            break;
                        }
                        case "4": { // 电话重播对帐单
                            String phoneStr = phoneEdit.getText().toString();
                            if (phoneStr.trim().length() == 0) {
                                okButton.setEnabled(false);
                                return;
                            }

                            if (!LoginInfoChecker.isPhoneNumber(phoneStr)) {
                                okButton.setEnabled(false);

                                errorTip.setText(getString(R.string.invalidPhoneTip));
                                errorTip.setVisibility(View.VISIBLE);

                                return;
                            }
                            break;
                        }
                        case "3": { // 邮箱获取对帐单
                            String emailStr = emailEdit.getText().toString();
                            if (emailStr.length() > 0) {
                                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

                                Matcher matcher = pattern.matcher(emailStr);
                                if (!matcher.matches()) {
                                    okButton.setEnabled(false);

                                    errorTip.setText(getString(R.string.invalidEmailTip));
                                    errorTip.setVisibility(View.VISIBLE);

                                    return;
                                }
                            } else {
                                okButton.setEnabled(false);
                                return;
                            }

                            break;
                        }
                    }
                }

                okButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A field initializer, so it exists before onCreateView attaches it to the five edit boxes;
     * only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            errorTip.setVisibility(View.GONE);

            // Reads the current selections, so a keystroke in a hidden field still checks only the
            // field the visible type needs.
            NameValue freqNv = (NameValue)postFreqSpinner.getSelectedItem();
            if ((null == freqNv) || (null == freqNv.name) || !freqNv.name.equals("1")) {
                NameValue typeNv = (NameValue)postTypeSpinner.getSelectedItem();
                String result = (null == typeNv) ? "" : typeNv.name;
                switch(result){
                    case "1": {// 邮寄对帐单
                        String strTemp = addressEdit.getText().toString();
                        if(strTemp.length() == 0){
                            okButton.setEnabled(false);
                            return;
                        }

                        String zipcode = zipcodeEdit.getText().toString();
                        // Same six-character minimum as in the spinner listeners.
                        if(zipcode.trim().length() < 6){
                            okButton.setEnabled(false);
                            return;
                        }
                        break;
                    }
                    case "2": { // 传真对帐单
                        String fax = faxEdit.getText().toString();
                        if(fax.trim().length() == 0){
                            okButton.setEnabled(false);
                            return;
                        }

                        break;
                    }
                    case "4": { // 电话重播对帐单
                        String phoneStr = phoneEdit.getText().toString();

                        if(phoneStr.trim().length() == 0){
                            okButton.setEnabled(false);
                            return;
                        }

                        // A number rejected by isPhoneNumber shows the phone tip and keeps OK
                        // disabled until the next edit passes.
                        if (!LoginInfoChecker.isPhoneNumber(phoneStr)) {
                            okButton.setEnabled(false);

                            errorTip.setText(getString(R.string.invalidPhoneTip));
                            errorTip.setVisibility(View.VISIBLE);

                            return;
                        }
                        break;
                    }
                    case "3": { // 邮箱获取对帐单
                        String emailStr = emailEdit.getText().toString();
                        if(emailStr.length() > 0){
                            Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

                            Matcher matcher = pattern.matcher(emailStr);
                            // A mismatch shows the email tip; an empty email falls to the else
                            // branch and disables OK without a tip.
                            if (!matcher.matches()) {
                                okButton.setEnabled(false);
                                errorTip.setText(getString(R.string.invalidEmailTip));
                                errorTip.setVisibility(View.VISIBLE);

                                return;
                            }
                        }else{
                            okButton.setEnabled(false);
                            return;
                        }

                        break;
                    }
                }
            }

            okButton.setEnabled(true);
        }
    };

    @Override
    public void onConfirm(int which){

    }

    @Override
    public void onCustInfoError(String errMsg){
        dialogs.dismissProgress();
        dialogs.showAlertWithTitle(null, errMsg,
                null,getActivity(),0x00);
    }

    @Override
    public void onOpenAccountError(String errMsg){
        // The alert uses code 3 with this fragment as listener; onOk has no case for 3, so
        // confirming it starts nothing further here.
        dialogs.dismissProgress();
        dialogs.showAlertMessageWithCode(null, errMsg,
                this, 3);
    }

    @Override
    public void onOk(int which){
        switch(which) {
            case 0x0002: {
                LoginAccount account = AccountSession.getAccount(loginType);
                // Without a login account, a fixed message asking the user to leave and log in
                // again is shown instead of submitting.
                if(null == account){
                    dialogs.showAlertMessageWithCode(null, "交易登录信息错误，请退出后重新登录。",
                            this, 0x00);
                    return;
                }

                // accountCode and fundName must both be non-empty; if either is missing, the
                // nested block is skipped and control reaches the no-fund-code alert after it.
                if((accountCode != null)&&(accountCode.length() != 0)){
                    if((fundName != null)&&(fundName.length() != 0)){

                        // Guards the case where the customer query never completed.
                        if(null == custInfo) {
                            dialogs.showAlertMessageWithCode(null, getString(R.string.noCustInfoTip),
                                    this, 0x00);
                            return;
                        }

                        // The AccountInfo fields carry the request values as the query string
                        // below maps them: fundAcc holds the sex code, bankCode the phone,
                        // bankName the fax, branchName the frequency code and cardNo the post type
                        // code.
                        AccountInfo info = new AccountInfo();
                        info.taCode = accountCode;

                        info.idNo = custInfo.idNo;
                        info.idType = custInfo.idType;
                        info.custName = custInfo.custName;
                        info.fundAcc = custInfo.sex;
                        // Every edit box is read, hidden or not, so the request carries whatever
                        // text the hidden fields hold.
                        info.address = addressEdit.getText().toString();
                        info.postId = zipcodeEdit.getText().toString();
                        info.bankCode = phoneEdit.getText().toString();
                        info.bankName = faxEdit.getText().toString();
                        info.email = emailEdit.getText().toString();

                        try {
                            // A missing selection makes the cast or the .name access throw; the
                            // exception is swallowed and the field keeps whatever AccountInfo
                            // starts with.
                            info.branchName = ((NameValue) postFreqSpinner.getSelectedItem()).name;
                        } catch (Exception ignored) {

                        }
                        try {
                            info.cardNo = ((NameValue) postTypeSpinner.getSelectedItem()).name;
                        } catch (Exception ignored) {

                        }

                        CustInfoHandler requester = custInfoRequester;
                        String loginParams = "";
                        if (account != null) {
                            loginParams = account.sessionKey;
                        }
                        // Same login check as in onViewCreated, now before the submit.
                        final String loginError = LoginInfoChecker.checkLoginInfo(loginParams);
                        if (loginError != null && loginError.length() > 0) {
                            // Report the login problem after a short delay instead of submitting
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onOpenAccountError(loginError);
                                }
                            }, 500L);
                        } else {
                            // The parameters follow the function codes and session key in a fixed
                            // order; the result goes to requester, the CustInfoHandler holding
                            // this fragment as its callback.
                            HttpRequest.send("openAccount",
                                    "tc_mfuncno=1400&tc_sfuncno=251&" + loginParams + "&tacode=" + info.taCode
                                    + "&name=" + info.custName + "&acctype=1&idtype=" + info.idType
                                    + "&idno=" + info.idNo + "&sex=" + info.fundAcc
                                    + "&delivertype=" + info.branchName + "&deliverway=" + info.cardNo
                                    + "&addr=" + info.address + "&postid=" + info.postId
                                    + "&telno=" + info.bankCode + "&fax=" + info.bankName + "&email=" + info.email,
                                    requester);
                        }
                        // Shown after either branch; the break then skips the no-fund-code alert
                        // below.
                        dialogs.showProgressInActivity(getActivity(), null);
                        break;
                    }
                }

                // Reached only when accountCode or fundName is null or empty.
                dialogs.showAlertMessageWithCode(null, getString(R.string.noFundCodeTip),
                        this, 0x00);
                break;
            }
        }
    }

    @Override
    public void onCancelPressed(int cxlBtnId) {

    }

    @Override
    public void onOpenAccount(){
        // On success the progress closes and the host moves past this sub-step through
        // onSubStepSkip.
        dialogs.dismissProgress();
        listener.onSubStepSkip();
    }

    /**
     * Host callbacks: showOpenAccountTitle is called from onViewCreated, and onSubStepSkip after a
     * successful open.
     */
    public interface OpenAccountListener{
        void onSubStepSkip();
        void showOpenAccountTitle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time with a ClassCastException when the host lacks
            // OpenAccountListener, because listener is later used without a null check.
            listener = (OpenAccountListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OpenFundAccountFragListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both values stay null and onOk shows the no-fund-code alert instead
        // of submitting.
        final Bundle args = getArguments();
        if(null != args) {
            accountCode = args.getString("tacode");
            fundName = args.getString("taname");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Looks up every view that the callbacks and validation use; onViewCreated and onCustInfo
        // rely on these being set here first.
        rootView = (ViewGroup) inflater.inflate(R.layout.econtract_openaccount_fragment, container, false);

        fundNameTv = rootView.findViewById(R.id.fundNameTv);
        certNoTv = rootView.findViewById(R.id.certNoTv);
        certTypeTv = rootView.findViewById(R.id.certTypeTv);
        sexTv = rootView.findViewById(R.id.sexTv);
        accountNameTv = rootView.findViewById(R.id.accountNameTv);

        addressLayout = rootView.findViewById(R.id.addressLL);
        addressEdit = rootView.findViewById(R.id.addressEt);
        // SpecialCharFilter runs first, then the address is capped at 200 characters.
        addressEdit.setFilters(new InputFilter[] { new SpecialCharFilter(), new InputFilter.LengthFilter(200)});

        emailLayout = rootView.findViewById(R.id.emailLL);
        emailEdit = rootView.findViewById(R.id.emailEt);

        faxLayout =  rootView.findViewById(R.id.faxLL);
        faxEdit = rootView.findViewById(R.id.faxEt);

        phoneLayout =  rootView.findViewById(R.id.phoneLL);
        phoneEdit = rootView.findViewById(R.id.phoneEt);

        zipcodeLayout =  rootView.findViewById(R.id.zipcodeLL);
        zipcodeEdit = rootView.findViewById(R.id.zipcodeEt);

        postFreqSpinner = rootView.findViewById(R.id.postFreqSp);
        postTypeSpinner = rootView.findViewById(R.id.postTypeSp);
        errorTip = rootView.findViewById(R.id.inputErrTipTv);

        postTypeLayout = rootView.findViewById(R.id.postTypeGroup);

        okButton = rootView.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new DebouncedClickListener() {
            // Until onCustInfo has run, custInfo and the spinner selections are missing, so the
            // no-customer-info tip is shown instead.
            @Override
            public void dispatchClick(View view) {
                // Blocks the confirmation when custInfo is missing, no frequency is selected, or a
                // frequency other than "1" has no post type selected.
                NameValue freqSel = (NameValue) postFreqSpinner.getSelectedItem();
                if (null == custInfo || null == freqSel || (freqSel.name != null && !freqSel.name.equals("1")
                        && null == postTypeSpinner.getSelectedItem())) {
                    dialogs.showAlertMessageWithCode(null, getString(R.string.noCustInfoTip),
                            OpenAccountFragment.this, 0x00);
                    return;
                }
                // aliases and values are parallel lists turned into arrays for showChoice. With
                // frequency "1" they hold three rows (fund name, account name, frequency); with
                // post type "1" they hold six, adding the type, address and zipcode.
                List<String> aliases = new ArrayList<>();
                List<String> values = new ArrayList<>();

                aliases.add(getString(R.string.fundNameLabel));
                values.add(fundName);

                aliases.add(getString(R.string.accountName));
                values.add(custInfo.custName);

                aliases.add(getString(R.string.postFrequency));
                values.add(((NameValue) postFreqSpinner.getSelectedItem()).value);

                String postFreq = ((NameValue) postFreqSpinner.getSelectedItem()).name;
                // A null or "1" frequency adds no post type rows, matching the hidden post type
                // group.
                if(postFreq != null && !postFreq.equals("1")) {
                    aliases.add(getString(R.string.postType));
                    values.add(((NameValue) postTypeSpinner.getSelectedItem()).value);

                    NameValue currentPostTypeNv = (NameValue) postTypeSpinner.getSelectedItem();
                    String postType = currentPostTypeNv.name;
                    switch (postType) {
                        case "1": {//  邮寄对帐单
                            aliases.add(getString(R.string.address));
                            values.add(addressEdit.getText().toString());

                            aliases.add(getString(R.string.zipcode));
                            values.add(zipcodeEdit.getText().toString());
                            break;
                        }

                        case "2": { //传真对帐单
                            aliases.add(getString(R.string.fax));
                            values.add(faxEdit.getText().toString());

                            break;
                        }
                        case "4": {// 电话重播对帐单
                            aliases.add(getString(R.string.phone));
                            values.add(phoneEdit.getText().toString());
                            break;
                        }
                        case "3": { // 邮箱获取对帐单
                            aliases.add(getString(R.string.email));
                            values.add(emailEdit.getText().toString());
                            break;
                        }
                    }
                }

                String[] aliases2 = new String[aliases.size()];
                aliases.toArray(aliases2);

                String[] values2 = new String[values.size()];
                values.toArray(values2);

                // Opened with code 2 and this fragment as listener, the code onOk handles as
                // 0x0002.
                dialogs.showChoice(getString(R.string.confirmInfo), aliases2, values2,
                        null, OpenAccountFragment.this, 2);
            }
        });
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consume the Enter key
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // All five fields share textWatcher, so any edit checks the inputs again.
        addressEdit.addTextChangedListener(textWatcher);
        emailEdit.addTextChangedListener(textWatcher);
        faxEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        zipcodeEdit.addTextChangedListener(textWatcher);

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the keyboard attached in onViewCreated; the null check covers a fragment
        // destroyed before its view was created.
        if(softKeyboard != null)
            softKeyboard.release();

    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
