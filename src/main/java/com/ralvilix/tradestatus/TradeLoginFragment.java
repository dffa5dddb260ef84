/*
 * Drives the trade login screen. It builds the form for one account kind read from the arguments,
 * then re-checks the account, password, captcha and optional dynamic code on every edit to enable
 * or disable the submit button. On submit it normalises the account number and org id before
 * handing them to the presenter's login service. Results come back through the ResultView methods,
 * which close the progress dialog and show errors, a new captcha image or bulletins. Saved
 * accounts prefill the field in masked form, with the real AccountInfo kept as the field's tag.
 * The presenter and soft keyboard are created in onViewCreated, so captcha requests and login
 * depend on that step.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvilix.softkeyboard.input.CodeTableUtil;

import java.util.ArrayList;
import cn.com.ralvilix.jl.R;

/**
 * The host activity must implement TradeLoginListener. selectedBranch is never assigned in this
 * class, so a branch choice arrives from outside through the public field.
 */
public final class TradeLoginFragment extends BaseTradeStatusFragment implements CompoundButton.OnCheckedChangeListener,
        BulletinDialogFragment.BulletinDialogListener,
        ResultView, SavedAccountAdapter.OnAccountActionListener {

    public TradeLoginFragment() {
    }

    /**
     * Stays null until onViewCreated; refreshVerifyImage, onAccountDeleted and the submit handler
     * all dereference it.
     */
    private TradeLoginPresenter presenter = null;
    private TradeLoginListener loginListener;
    private cn.com.ralvilix.dialog.DialogApi messageDialog = new cn.com.ralvilix.dialog.DialogManager();
    private cn.com.ralvilix.message.SystemMessageStore noticeManager;
    private Handler handler = new Handler();
    private Button okButton = null;
    /**
     * Fixed in onCreateView; it decides which rows are visible, the keyboard type, the validation
     * and how the account number is normalised on submit.
     */
    private cn.com.ralvilix.account.query.AccountKind accountType = null;

    RecyclerView savedAccountList;
    ImageView hasAccountImage;
    private View custnoLayout;
    private View branchLayout;
    private EditText custnoEdit;
    /**
     * Supplies the org id and prefixCode for non-CUSTNO logins and gates the submit check for
     * kinds other than FUNDID and CUSTNO.
     */
    public cn.com.ralvilix.account.query.OrgQueryHandler.OrgInfo selectedBranch;
    private CheckBox markCheckBox;
    private TextView branchNameText;
    private TextView branchErrText;
    private TextView accountErrText;
    private TextView otherAccountText;
    private EditText passEdit;
    private EditText verifyCodeEdit;
    private ImageView verifyImage;
    private EditText dyncEdit;
    private ToggleButton dyncToggle;
    private com.ralvilix.softkeyboard.KeyboardAttacher softKeyboard;
    /**
     * Seed generated in onViewCreated; the table derived from it becomes the password keyboard
     * hint, and the same key goes with every login request.
     */
    private String codeTableKey;

    /**
     * Shared by the other-account link, the branch row, the branch name and the captcha image. The
     * soft keyboard is released before the host takes over navigation so it does not stay open.
     */
    private cn.com.ralvilix.widget.DebouncedClickListener clickListener = new cn.com.ralvilix.widget.DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            if (v.equals(otherAccountText)) {
                softKeyboard.release();
                if (loginListener != null) {
                    loginListener.onOtherAccountClick();
                }
            } else if (v.equals(branchLayout) || v.equals(branchNameText)) {
                softKeyboard.release();
                if (loginListener != null) {
                    loginListener.onBranchClick();
                }
            } else if (v.equals(verifyImage)) {
                refreshVerifyImage();
            }
        }
    };

    /**
     * Attached to all four edit fields so that any keystroke re-evaluates the submit button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Set just before code writes a masked id into custnoEdit so custnoWatcher keeps that text. It
     * is cleared after a single afterTextChanged call.
     */
    private boolean ignoreTextChange = false;

    private TextWatcher custnoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // The tag holds the AccountInfo of the chosen saved account, while the field shows
            // only its masked form.
            cn.com.ralvilix.account.query.AccountInfo accountInfo = (cn.com.ralvilix.account.query.AccountInfo) custnoEdit.getTag();
            if (accountInfo != null) {
                // Once the text no longer matches the mask, the tag is dropped, so submit uses the
                // typed text instead of the stored id.
                if (!s.toString().equals(cn.com.ralvilix.util.TextFormatter.maskString(accountInfo.accountId))) {
                    custnoEdit.setTag(null);
                }
            }
            // A user edit to a masked value, which still contains "*", wipes the field so a
            // half-edited mask cannot be submitted. The setText("") call re-enters this watcher,
            // which then finds no "*".
            if (s.toString().indexOf("*") != -1 && !ignoreTextChange) {
                custnoEdit.setText("");
            }
            ignoreTextChange = false;
        }
    };

    @Override
    public void onAccountSelected(cn.com.ralvilix.account.query.AccountInfo account) {
        // The tag is set before setText so custnoWatcher sees text equal to the mask and keeps the
        // tag.
        custnoEdit.setTag(account);
        String mask = cn.com.ralvilix.util.TextFormatter.maskString(account.accountId);
        // Guards setSelection, which needs the length of a non-null string.
        if (mask == null) {
            mask = "";
        }
        ignoreTextChange = true;
        custnoEdit.setText(mask);
        custnoEdit.setSelection(mask.length());

        // Choosing an account collapses the list and resets the arrow to its closed state.
        savedAccountList.setVisibility(View.GONE);
        hasAccountImage.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void onAccountDeleted(cn.com.ralvilix.account.query.AccountInfo account) {
        // Passes the account to the cache for the presenter's login type, then reads the cached
        // list again to refresh the adapter.
        cn.com.ralvilix.account.query.TradeLogin.addToCache(presenter.loginType, account);
        cn.com.ralvilix.account.query.AccountInfo[] accounts = cn.com.ralvilix.account.query.TradeLogin.getCachedAccounts(presenter.loginType);
        // With nothing left, the arrow and the list are hidden so the empty dropdown cannot be
        // reopened.
        if (accounts == null || accounts.length == 0) {
            hasAccountImage.setVisibility(View.INVISIBLE);
            savedAccountList.setVisibility(View.GONE);
        }
        // The adapter exists here because it is installed only when cached accounts were found,
        // and deletions come from its rows.
        SavedAccountAdapter adapter = (SavedAccountAdapter)savedAccountList.getAdapter();
        adapter.accounts = accounts;
        savedAccountList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TradeLoginListener fails at attach time with a
        // ClassCastException, not later at first use.
        try {
            loginListener = (TradeLoginListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnTradeLoginListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    /**
     * Shows the content only when the session holds an account for this login type and it is
     * flagged. A missing account hides it.
     */
    private void updateLockState() {
        cn.com.ralvilix.account.query.LoginAccount loginAccount = cn.com.ralvilix.account.query.AccountSession.getAccount(loginType);
        boolean showContent = loginAccount != null ? loginAccount.isFlagged() : false;
        super.showContent(showContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // Any exception while reading the argument, such as a null Bundle, falls back to CUSTNO.
        try {
            accountType = (cn.com.ralvilix.account.query.AccountKind) arguments.getSerializable("accountType");
        } catch (Exception e) {
            accountType = cn.com.ralvilix.account.query.AccountKind.CUSTNO;
        }

        View view = inflater.inflate(R.layout.tradestatus_login_fragment, container, false);
        custnoLayout = view.findViewById(R.id.custnoLL);

        hasAccountImage = (ImageView)view.findViewById(R.id.hasAccountIv);
        savedAccountList = (RecyclerView)view.findViewById(R.id.savedCustListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        savedAccountList.setLayoutManager(layoutManager);
        savedAccountList.addItemDecoration(new cn.com.ralvilix.recyclerview.ThinDividerDecoration(getActivity()));
        savedAccountList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        custnoEdit = (EditText) view.findViewById(R.id.custno_tv);
        // inputWatcher reacts in onTextChanged and custnoWatcher in afterTextChanged, so the
        // submit state is computed before a masked value is wiped.
        custnoEdit.addTextChangedListener(inputWatcher);
        custnoEdit.addTextChangedListener(custnoWatcher);
        custnoEdit.setHint("请输入" + accountType.mName);
        accountErrText = (TextView) view.findViewById(R.id.accountErrMsg);
        markCheckBox = (CheckBox) view.findViewById(R.id.mark_cb);
        // Checked by default; its state is sent as the mark flag with the login request.
        markCheckBox.setChecked(true);
        branchNameText = (TextView) view.findViewById(R.id.branchName);
        branchNameText.setHint("请选择营业部");
        branchNameText.setOnClickListener(clickListener);
        branchErrText = (TextView) view.findViewById(R.id.branchErrMsg);
        otherAccountText = (TextView) view.findViewById(R.id.otherAccountTv);
        otherAccountText.setOnClickListener(clickListener);
        branchLayout = view.findViewById(R.id.branchLL);
        branchLayout.setOnClickListener(clickListener);
        passEdit = (EditText) view.findViewById(R.id.pass_tv);
        passEdit.addTextChangedListener(inputWatcher);
        passEdit.setHint("请输入交易密码");
        verifyCodeEdit = (EditText) view.findViewById(R.id.verifycode_tv);
        verifyCodeEdit.addTextChangedListener(inputWatcher);
        verifyCodeEdit.setHint("请输入验证码");
        verifyImage = (ImageView) view.findViewById(R.id.verifyImg);
        // measure(0, 0) passes unspecified specs, so a measured size exists before layout.
        // refreshVerifyImage reads it, possibly from onResume before the first layout pass.
        verifyImage.measure(0, 0);
        verifyImage.setOnClickListener(clickListener);
        dyncEdit = (EditText) view.findViewById(R.id.dync_et);
        dyncEdit.setHint("请输入动态口令");
        dyncEdit.addTextChangedListener(inputWatcher);
        // Hidden to match the toggle starting unchecked. setChecked(false) on a toggle that is
        // already unchecked does not call the listener.
        dyncEdit.setVisibility(View.INVISIBLE);
        dyncToggle = (ToggleButton) view.findViewById(R.id.dync_tb);
        dyncToggle.setOnCheckedChangeListener(this);
        dyncToggle.setChecked(false);
        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new cn.com.ralvilix.widget.DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                String custNo = custnoEdit.getText().toString();
                String branchNo = null;
                // A tagged saved account wins over the typed text: its real id replaces the masked
                // text, and its extraInfo is sent as branchNo.
                cn.com.ralvilix.account.query.AccountInfo accountInfo = custnoEdit.getTag() != null ?
                        (cn.com.ralvilix.account.query.AccountInfo) custnoEdit.getTag() :
                        null;
                if (accountInfo != null) {
                    custNo = accountInfo.accountId;
                    branchNo = accountInfo.extraInfo;
                }
                String password = passEdit.getText().toString();
                String verifyCode = verifyCodeEdit.getText().toString();
                // Stays empty unless the toggle is on, even when text was left in the hidden
                // field.
                String authCode = "";
                if (dyncToggle.isChecked()) {
                    authCode = dyncEdit.getText().toString();
                }
                boolean mark = markCheckBox.isChecked();

                String orgId = "";
                if (selectedBranch != null) {
                    orgId = selectedBranch.orgId;
                }

                if (accountType == cn.com.ralvilix.account.query.AccountKind.CUSTNO) {
                    // CUSTNO input of up to 11 characters gets a leading zero, and the first four
                    // characters become the org id. For example, "12345678901" becomes
                    // "012345678901" with orgId "0123", and the selected branch is not used.
                    if (custNo.length() <= 11) {
                        custNo = "0" + custNo;
                    }
                    orgId = custNo.substring(0, 4);
                    presenter.accountService.startLogin(presenter.loginType, accountType.code, orgId, custNo, password, verifyCode, authCode, branchNo, mark, codeTableKey, false);
                } else if (accountType == cn.com.ralvilix.account.query.AccountKind.FUNDID) {
                    // FUNDID is padded to 8 characters first. For example, "1234" becomes
                    // "00001234"; with a branch prefixCode of "0101" the result is "010100001234",
                    // whose first four characters "0101" become the org id.
                    custNo = TradeLoginPresenter.padFundId(custNo);
                    if (custNo.length() <= 8) {
                        custNo = (selectedBranch != null ? selectedBranch.prefixCode : "") + custNo;
                    } else if (custNo.length() == 11) {
                        custNo = "0" + custNo;
                    }
                    if (custNo.length() == 12) {
                        orgId = custNo.substring(0, 4);
                    }
                    // For 9- or 10-character results, or when the prefix does not produce 12
                    // characters, the org id comes from the selected branch. With no branch it
                    // stays empty, so the error is reported through the presenter's view without
                    // starting a login or showing progress.
                    if (orgId == null || orgId.length() == 0) {
                        presenter.listener.onLoginError("资金账号或营业部错误");
                        return;
                    } else {
                        presenter.accountService.startLogin(presenter.loginType, accountType.code, orgId, custNo, password, verifyCode, authCode, branchNo, mark, codeTableKey, false);
                    }
                } else {
                    // Other account kinds send the text unchanged, with the selected branch's org
                    // id or "".
                    presenter.accountService.startLogin(presenter.loginType, accountType.code, orgId, custNo, password, verifyCode, authCode, branchNo, mark, codeTableKey, false);
                }

                // Shown after the request starts; showItems, onLoginError and onLoginFailed each
                // dismiss it.
                messageDialog.showProgressInActivity(getActivity(), null);
            }
        });

        passEdit.setTransformationMethod(cn.com.ralvilix.textinput.PasswordMaskTransformation.getInstance());
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each attach names the previous and next fields for keyboard navigation, giving the chain
        // custno, password, captcha, dynamic code.
        this.softKeyboard = new com.ralvilix.softkeyboard.KeyboardAttacher(getActivity());
        this.softKeyboard.attach(getActivity(), this.passEdit, com.ralvilix.softkeyboard.KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, this.custnoEdit, this.verifyCodeEdit, false);
        this.softKeyboard.attach(getActivity(), this.verifyCodeEdit, com.ralvilix.softkeyboard.KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, this.passEdit, this.dyncEdit, true);
        this.softKeyboard.attach(getActivity(), this.dyncEdit, com.ralvilix.softkeyboard.KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, this.verifyCodeEdit, null, true);

        // CUSTNO shows its own account row and the other-account link. Every other kind shows the
        // branch row instead.
        if (accountType != cn.com.ralvilix.account.query.AccountKind.CUSTNO) {
            otherAccountText.setVisibility(View.INVISIBLE);
            branchLayout.setVisibility(View.VISIBLE);
            custnoLayout.setVisibility(View.GONE);
        } else {
            otherAccountText.setVisibility(View.VISIBLE);
            branchLayout.setVisibility(View.GONE);
            custnoLayout.setVisibility(View.VISIBLE);
        }

        // CUSTNO and FUNDID accept digits only. Other kinds use the NUMBER keyboard and a key
        // listener limited to the characters in the validChar resource.
        switch(accountType) {
            case CUSTNO:
            case FUNDID:
                this.softKeyboard.attach(getActivity(), custnoEdit, com.ralvilix.softkeyboard.KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, passEdit, true);
                custnoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;

            default:
                this.softKeyboard.attach(getActivity(), custnoEdit, com.ralvilix.softkeyboard.KeyboardType.KEYBOARD_TYPE_NUMBER, null, passEdit, true);
                custnoEdit.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.validChar)));
        }

        this.codeTableKey = CodeTableUtil.generateSeedTable();
        String codeTableValue = CodeTableUtil.genCodeTable(codeTableKey);
        this.softKeyboard.setHint(codeTableValue, passEdit);

        // At this point the account field is empty, so the button starts disabled. The
        // saved-account prefill below runs it again through inputWatcher.
        updateSubmitState();

        // Lets the host adapt to the account kind in use.
        if (loginListener != null) {
            loginListener.onAccountTypeChanged(accountType);
        }

        // Created here, after the view exists and before onResume requests the first captcha.
        presenter = new TradeLoginPresenter(this, loginType);

        if (accountType == cn.com.ralvilix.account.query.AccountKind.CUSTNO) {
            // Only CUSTNO offers saved accounts. The first cached entry prefills the field, and
            // the whole array feeds the dropdown.
            cn.com.ralvilix.account.query.AccountInfo[] accounts = cn.com.ralvilix.account.query.TradeLogin.getCachedAccounts(presenter.loginType);
            if (accounts != null && accounts.length > 0) {
                if (accounts[0] != null) {
                    // Keeps custnoWatcher from wiping the masked text that is about to be written.
                    ignoreTextChange = true;
                    custnoEdit.setText(cn.com.ralvilix.util.TextFormatter.maskString(accounts[0].accountId));
                    custnoEdit.setTag(accounts[0]);
                    markCheckBox.setChecked(true);
                }
                SavedAccountAdapter accountsAdapter = new SavedAccountAdapter(accounts);
                savedAccountList.setAdapter(accountsAdapter);
                accountsAdapter.listener = this;
                accountsAdapter.notifyDataSetChanged();
                hasAccountImage.setVisibility(View.VISIBLE);
                // The arrow flips the list between VISIBLE and GONE; any other visibility is left
                // unchanged.
                hasAccountImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (savedAccountList.getVisibility() == View.VISIBLE) {
                            hasAccountImage.setImageResource(R.drawable.arrow_down);
                            savedAccountList.setVisibility(View.GONE);
                        } else if (savedAccountList.getVisibility() == View.GONE) {
                            hasAccountImage.setImageResource(R.drawable.arrow_up);
                            savedAccountList.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            hasAccountImage.setVisibility(View.GONE);
            savedAccountList.setVisibility(View.GONE);
        }

        this.noticeManager = cn.com.ralvilix.message.SystemMessageStore.getInstance();
        // Type "2" messages are offered only on first creation, for CUSTNO, while noticeShown is
        // false. Request id 2 has no case in onBulletinConfirmed, so confirming them does nothing
        // here.
        if (savedInstanceState == null && !TradeLoginFragment.this.noticeShown
                && accountType == cn.com.ralvilix.account.query.AccountKind.CUSTNO) {
            ArrayList<cn.com.ralvilix.message.MessageRecord> messages = this.noticeManager.getMessagesByType("2");
            if (messages != null && messages.size() != 0) {
                BulletinDialogFragment.showForFragment(this, messages, 2);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the branch name after the framework restores view state, so the field shows
        // the current selectedBranch.
        if (branchNameText != null && selectedBranch != null) {
            branchNameText.setText(selectedBranch.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen loads a new captcha and clears the old code, leaving the
        // submit button disabled until a new code is typed.
        refreshVerifyImage();
        verifyCodeEdit.setText(null);
    }

    private void refreshVerifyImage() {
        // Requests the captcha at half the measured size; for example, a 240x80 view asks for
        // 120x40.
        int width = verifyImage.getMeasuredWidth() / 2;
        int height = verifyImage.getMeasuredHeight() / 2;
        presenter.verifyImageLoader.requestCaptcha(width, height);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean noticeShown = false;

    @Override
    public void showItems(ArrayList<cn.com.ralvilix.account.query.Bulletin> bulletins) {
        messageDialog.dismissProgress();

        // With no bulletins, the lock state is applied at once. Otherwise it waits until the user
        // confirms the dialog, which uses request id 1.
        if (bulletins == null || bulletins.size() == 0) {
            updateLockState();
        } else {
            // Bulletins are copied into MessageRecord objects, taking only the title and content,
            // so the dialog can show them with stored messages.
            ArrayList<cn.com.ralvilix.message.MessageRecord> messages = new ArrayList<>();

            if (bulletins != null && bulletins.size() > 0) {
                for (cn.com.ralvilix.account.query.Bulletin item : bulletins) {
                    cn.com.ralvilix.message.MessageRecord m = new cn.com.ralvilix.message.MessageRecord();
                    m.title = item.title;
                    m.content = item.content;
                    messages.add(m);
                }
            }
            // Stored type "3" messages follow the server bulletins in the same dialog.
            ArrayList<cn.com.ralvilix.message.MessageRecord> markedMessages
                    = cn.com.ralvilix.message.SystemMessageStore.getInstance().getMessagesByType("3");
            if (markedMessages != null && markedMessages.size() > 0) {
                messages.addAll(markedMessages);
            }

            BulletinDialogFragment.showForFragment(TradeLoginFragment.this, messages, 1);
        }
    }

    @Override
    public void showImage(Bitmap bitmap) {
        try {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                verifyImage.setBackground(drawable);
            } else {
                verifyImage.setBackgroundDrawable(drawable);
            }

            // The image is drawn as the background, so the foreground drawable is cleared to avoid
            // drawing over it.
            verifyImage.setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginError(String message) {
        messageDialog.dismissProgress();
        messageDialog.showAlertMessageWithCode(null, message, TradeLoginFragment.this, 0);
        // A failed attempt clears the typed code and fetches a new image, so the next attempt
        // needs a new code.
        verifyCodeEdit.setText("");
        refreshVerifyImage();
    }

    @Override
    public void onBulletinTapped(cn.com.ralvilix.message.MessageRecord messages) {
        if (loginListener != null) {
            loginListener.onNoticeTapped(messages);
        }
    }

    @Override
    public void onBulletinCancelled(cn.com.ralvilix.message.MessageRecord messages) {
        if (loginListener != null) {
            loginListener.onNoticeCancelled(messages);
        }
    }

    @Override
    public void onLoginFailed(com.net.task.ErrorCode error) {
        messageDialog.dismissProgress();
        messageDialog.showError(getActivity(), error);
    }

    @Override
    public void onPhoneNumberError(final String message) {

        // Reports the message as a login error 500 ms later, on the thread the handler was created
        // on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoginError(message);
            }
        }, 500);
    }

    @Override
    public void onBulletinConfirmed(int requestId) {
        // Only request id 1, the post-login bulletin dialog, triggers the lock state update.
        switch (requestId) {
        case 1:
            updateLockState();
            break;

        default:
            break;
        }
    }

    // CompoundButton.OnCheckedChangeListener.
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The dynamic code field is shown and focused only while the toggle is on.
        if (checked) {
            dyncEdit.setVisibility(View.VISIBLE);
            dyncEdit.requestFocus();
        } else {
            dyncEdit.clearFocus();
            dyncEdit.setVisibility(View.INVISIBLE);
        }

        // The toggle changes whether a dynamic code is required, so the button state is
        // recomputed.
        updateSubmitState();
    }

    /**
     * Enables submit only when all of these hold: an account is entered and passes its kind's
     * check, the password and captcha code are non-empty, and the dynamic code is non-empty
     * whenever the toggle is on. Kinds other than FUNDID and CUSTNO also need a selected branch.
     * As a side effect it shows or hides the account and branch error texts.
     */
    private void updateSubmitState() {
        boolean state = false;
        boolean bSiteError = false;
        if (!(accountType != cn.com.ralvilix.account.query.AccountKind.FUNDID &&
                accountType != cn.com.ralvilix.account.query.AccountKind.CUSTNO && selectedBranch == null)) {
            String custNo = this.custnoEdit.getText().toString();
            // An empty account hides the error and leaves the button disabled.
            if (custNo.length() == 0) {
                this.accountErrText.setText("");
                this.accountErrText.setVisibility(View.GONE);
            } else {
                if (accountType == cn.com.ralvilix.account.query.AccountKind.CUSTNO) {
                    String valid = validateCustNo();
                    if (valid.length() > 0) {
                        bSiteError = true;
                        this.accountErrText.setText(valid);
                        this.accountErrText.setVisibility(View.VISIBLE);
                    } else {
                        bSiteError = false;
                        this.accountErrText.setText("");
                        this.accountErrText.setVisibility(View.GONE);
                    }
                } else if (accountType == cn.com.ralvilix.account.query.AccountKind.FUNDID) {
                    if ((custNo == null || custNo.length() < 11) && selectedBranch == null) {
                        // a short fund id needs a selected branch; keep the button disabled without a message
                        bSiteError = true;
                    } else {
                        String valid = validateFundId();
                        if (valid.length() > 0) {
                            bSiteError = true;
                            this.branchErrText.setText(valid);
                            this.branchErrText.setVisibility(View.VISIBLE);
                        } else {
                            bSiteError = false;
                            this.branchErrText.setText("");
                            this.branchErrText.setVisibility(View.GONE);
                        }
                    }
                }

                if (!bSiteError) {
                    // The password and captcha code are checked only after the account passes, so
                    // state stays false otherwise.
                    boolean passChecked =  this.passEdit.getText().toString().length() != 0;

                    if (passChecked) {
                        boolean verifyCodeChecked = this.verifyCodeEdit.getText().toString().length() > 0;

                        if (!verifyCodeChecked) {
                            state = false;
                        } else if (dyncToggle.isChecked() && dyncEdit.getText().toString().length() == 0) {
                            state = false;
                        } else {
                            state = true;
                        }
                    }
                }
            }
        }

        if (state) {
            this.okButton.setEnabled(true);
        } else {
            this.okButton.setEnabled(false);
        }
    }

    /**
     * Returns an error text for a non-empty number shorter than 11 characters, and "" otherwise.
     * For example, "12345" fails, while an 11-character number passes and later gets its leading
     * zero on submit.
     */
    private String validateCustNo() {
        String result = "";

        String custNo = this.custnoEdit.getText().toString();

        if (custNo != null && custNo.length() != 0) {
            if (custNo.length() < 11) {
                result = "请输入12位客户代码";
            }
        }

        return result;
    }

    /**
     * With a branch selected, a fund id of 11 characters or fewer is rejected when the branch
     * prefixCode is null or shorter than 4. For example, "1234" with prefix "01" fails, while the
     * same id with prefix "0101" passes.
     */
    private String validateFundId() {
        String result = "";

        String fundId = this.custnoEdit.getText().toString();

        if (selectedBranch != null && fundId != null) {
            if (fundId.length() <= 11
                    && (selectedBranch.prefixCode == null || selectedBranch.prefixCode.length() < 4)) {
                result = "所选营业部不正确";
            }
        }

        return result;
    }

    /**
     * Navigation and notice callbacks that the host activity must provide; onAttach enforces this.
     */
    public interface TradeLoginListener {
        void onBranchClick();
        void onOtherAccountClick();
        void onAccountTypeChanged(cn.com.ralvilix.account.query.AccountKind type);
        void onNoticeTapped(cn.com.ralvilix.message.MessageRecord message);
        void onNoticeCancelled(cn.com.ralvilix.message.MessageRecord message);
    }
}
