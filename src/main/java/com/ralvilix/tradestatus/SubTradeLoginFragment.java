/*
 * Collects the trade password, captcha code and an optional dynamic code for the customer number
 * passed in the arguments. It then starts a trade login for the first account stored under that
 * number in AccountSession. The lifecycle order matters: onCreate reads custId, onCreateView wires
 * the inputs, and onViewCreated attaches the soft keyboard, makes the code table key and creates
 * the captcha and login requesters. onResume then fetches a captcha. Login errors show an alert
 * and renew the captcha, while received notices appear in a bulletin dialog before
 * applyDyncRequirement picks the content to show.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.account.query.AccountKind;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.Bulletin;
import cn.com.ralvilix.account.query.CaptchaFetcher;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.TradeLogin;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import cn.com.ralvilix.jl.R;

public final class SubTradeLoginFragment extends BaseTradeStatusFragment implements CompoundButton.OnCheckedChangeListener, CaptchaFetcher.CaptchaListener, TradeLogin.TradeLoginCallback,
    BulletinDialogFragment.BulletinDialogListener{
  /**
   * The host activity must implement this, as onAttach enforces; it hears when the view is ready
   * and which bulletin message was tapped or cancelled.
   */
  public interface OnSubLoginListener {
    void onTradeLoginReady();
    void onSubLoginSelected(final MessageRecord message);
    void onSubLoginNext(final MessageRecord message);
  }

  private String custId;
  private Button okButton = null;
  private TextView custNoTv;
  private EditText verifyCodeEdit;
  private ImageView verifyImage;
  private EditText passwordEdit;
  private EditText dyncPasswordEdit;
  private ToggleButton dyncToggle;

  /**
   * Random seed made in onViewCreated; it builds the password keyboard hint and is sent with each
   * login so both use the same code table.
   */
  private String codeTableKey;
  private OnSubLoginListener loginListener;
  private DialogApi dialogHelper = new DialogManager();
  private CaptchaFetcher verifyCodeRequester = null;
  private TradeLogin loginRequester = null;
  private Handler handler = new Handler();
  private KeyboardAttacher softKeyboard;

  private DebouncedClickListener clickListener = new DebouncedClickListener() {
    @Override
    public void dispatchClick(View v) {
      if (v.equals(verifyImage)) {
        refreshVerifyImage();
      } else if (v.equals(okButton)) {
        // Uses the customer number from the arguments, not any view text; the dynamic code is sent
        // only while the toggle is on, otherwise as an empty string.
        String custId = SubTradeLoginFragment.this.custId;
        String tradePassword = passwordEdit.getText().toString();
        String identityCode = verifyCodeEdit.getText().toString();
        String dyncPassword = "";
        if(dyncToggle.isChecked()) {
          dyncPassword = dyncPasswordEdit.getText().toString();
        }

        // 取该客户号下的账号
        EnumMap<LoginType, LoginAccount> accounts = AccountSession.getAccountMap(custId);
        // With no stored accounts for this customer the tap does nothing and no progress dialog
        // appears.
        if (accounts == null || accounts.size() == 0) return;

        LoginAccount acctArray[] = new LoginAccount[accounts.size()];
        accounts.values().toArray(acctArray);
        if (acctArray.length > 0) {
          dialogHelper.showProgressInActivity(getActivity(), null);
          // Only the first value supplies branchNo and extraInfo; EnumMap returns values in
          // LoginType declaration order, so the lowest-ordinal type present wins. The progress
          // dialog stays up until a login callback dismisses it.
          loginRequester.startLogin(loginType, AccountKind.CUSTNO.code, acctArray[0].branchNo, custId, tradePassword, identityCode, dyncPassword, acctArray[0].extraInfo, true, codeTableKey, true);
        }
      }
    }
  };

  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      updateOkButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  private void refreshVerifyImage() {
    // Requests a captcha at half the image view's measured size; onCreateView measures the view
    // early so these sizes exist before layout, e.g. a 200 by 80 view requests 100 by 40.
    verifyCodeRequester.requestCaptcha(verifyImage.getMeasuredWidth() / 2, verifyImage.getMeasuredHeight() / 2);
  }

  // 按账号标志显示内容区
  private void applyDyncRequirement() {
    LoginAccount account = AccountSession.getAccount(loginType);
    // With no account for loginType the flag counts as false, so showContent gets false.
    boolean needDync = account != null ? account.isFlagged() : false;
    super.showContent(needDync);
  }

  private void updateOkButtonState() {
    // 更新登录按钮是否可点击
    boolean loginAvailable = true;
    // The checks run in order and stop at the first empty value: customer number, password,
    // captcha code, then the dynamic code only while the toggle is on.
    if (this.custId == null || this.custId.length() == 0) {
      loginAvailable = false;
    }

    if (loginAvailable) {
      String tradePassword = passwordEdit.getText().toString();
      if (tradePassword.length() == 0) loginAvailable = false;
    }

    if (loginAvailable) {
      String verifyCode = verifyCodeEdit.getText().toString();
      if (verifyCode.length() <= 0) loginAvailable = false;
    }

    if (loginAvailable) {
      if (dyncToggle.isChecked()) {
        String dyncPassword = dyncPasswordEdit.getText().toString();
        if (dyncPassword.length() == 0) loginAvailable = false;
      }
    }

    if (loginAvailable) {
      okButton.setEnabled(true);
    } else {
      okButton.setEnabled(false);
    }
  }

  @Override
  public void onNoticesReceived(ArrayList<Bulletin> bulletins) {
    if (AccountSession.isLoginFlag()) {
      AccountSession.setLoginFlag(false);
    }

    dialogHelper.dismissProgress();
    // With no login bulletins the dialog is skipped and the content is chosen at once; otherwise
    // the choice waits for onBulletinConfirmed with request code 1.
    if (bulletins.size() == 0) {
      applyDyncRequirement();
    } else {
      // Login bulletins come first, and the stored global messages of type 3 follow them in one
      // list.
      ArrayList<MessageRecord> combinedMessages = new ArrayList<MessageRecord>();
      if (bulletins.size() > 0) {
        for (Bulletin bulletin : bulletins) {
          MessageRecord message = new MessageRecord();
          message.title = bulletin.title;
          message.content = bulletin.content;
          combinedMessages.add(message);
        }
      }

      // 加入全局公告
      ArrayList<MessageRecord> globalTradeMessages = SystemMessageStore.getInstance().getMessagesByType("3");
      if (globalTradeMessages != null && globalTradeMessages.size() > 0) {
        combinedMessages.addAll(globalTradeMessages);
      }

      // 显示交易登录公告
      BulletinDialogFragment.showForFragment(this, combinedMessages, 1);
    }
  }

  // 请求回复：验证码图片返回
  @Override
  public void onCaptcha(Bitmap bmp) {
    try {
      // getResources throws if the fragment is no longer attached; the catch below only logs that.
      BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
      // setBackground exists only from API 16, so older devices use setBackgroundDrawable;
      // clearing the image drawable leaves the captcha background visible.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        verifyImage.setBackground(bd);
      } else {
        verifyImage.setBackgroundDrawable(bd);
      }
      verifyImage.setImageDrawable(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBulletinTapped(final MessageRecord message) {
    if (loginListener != null) {
      loginListener.onSubLoginSelected(message);
    }
  }

  @Override
  public void onBulletinCancelled(final MessageRecord message) {
    if (loginListener != null) {
      loginListener.onSubLoginNext(message);
    }
  }

  @Override
  public void onBulletinConfirmed(int requestCode) {
    // Code 0 comes from the error alert in onLoginError and needs no action; code 1 comes from the
    // bulletin dialog and continues to the content choice.
    switch (requestCode) {
      case 0:
        break;
      case 1:
        applyDyncRequirement();
        break;
    }
  }

  @Override
  public void onLoginError(String message) {
    dialogHelper.dismissProgress();
    dialogHelper.showAlertMessageWithCode(null, message, this, 0);

    // The typed code is cleared and a fresh image requested so the next try starts with a new
    // captcha.
    verifyCodeEdit.setText("");
    refreshVerifyImage();
  }

  @Override
  public void onPhoneNumberError(final String message) {
    // Runs the same handling as onLoginError after 500 ms, through the handler created with the
    // fragment.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        onLoginError(message);
      }
    }, 500);
  }

  @Override
  public void onLoginFailed(ErrorCode code) {
    dialogHelper.dismissProgress();
    dialogHelper.showError(getActivity(), code);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Any failed cast is rethrown as ClassCastException naming the context, so a wrong host fails
    // at attach time.
    try {
      loginListener = (OnSubLoginListener) context;
    } catch (Exception e) {
      throw new ClassCastException(context.toString() + "must implements SubTradeLoginListener");
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    // INVISIBLE rather than GONE keeps the field's space, so the layout does not shift when the
    // toggle changes; focus is dropped before hiding.
    if (b) {
      dyncPasswordEdit.setVisibility(View.VISIBLE);
      dyncPasswordEdit.requestFocus();
    } else {
      dyncPasswordEdit.clearFocus();
      dyncPasswordEdit.setVisibility(View.INVISIBLE);
    }
    updateOkButtonState();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle inter;
    inter = getArguments();
    if (inter != null) {
      custId = inter.getString("custId");
    }

    if (custId == null || custId.length() == 0) {
      dialogHelper.showShortToast(getActivity(), "没有" + this.getString(R.string.custId) + "。");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.tradestatus_sublogin_fragment, container, false);
    custNoTv = rootView.findViewById(R.id.custno_tv);

    // 交易密码
    passwordEdit = rootView.findViewById(R.id.pass_tv);
    passwordEdit.addTextChangedListener(textWatcher);
    passwordEdit.setHint("请输入交易密码");

    // 验证码
    verifyCodeEdit = rootView.findViewById(R.id.verifycode_tv);
    verifyCodeEdit.addTextChangedListener(textWatcher);
    verifyCodeEdit.setHint("请输入验证码");

    verifyImage = rootView.findViewById(R.id.verifyImg);
    verifyImage.measure(0, 0);
    verifyImage.setOnClickListener(clickListener);

    // 动态口令
    dyncPasswordEdit = rootView.findViewById(R.id.dync_et);
    dyncPasswordEdit.setHint("请输入动态口令");
    dyncPasswordEdit.addTextChangedListener(textWatcher);
    dyncPasswordEdit.setVisibility(View.INVISIBLE);

    dyncToggle = rootView.findViewById(R.id.dync_tb);
    dyncToggle.setOnCheckedChangeListener(this);
    // The field was hidden explicitly above because setChecked does not call the listener when the
    // state is unchanged.
    dyncToggle.setChecked(false);

    okButton = rootView.findViewById(R.id.okBtn);
    okButton.setOnClickListener(clickListener);
    passwordEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the keyboard attached in onViewCreated.
    softKeyboard.release();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs after onViewCreated, so verifyCodeRequester exists; every return to the screen gets a
    // new captcha and an empty code field.
    refreshVerifyImage();
    verifyCodeEdit.setText(null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    softKeyboard = new KeyboardAttacher(getActivity());
    // The neighbour arguments in these three calls run password, captcha code, dynamic code, with
    // null at both ends; the password gets a numeric password keyboard and the other two a plain
    // number keyboard.
    softKeyboard.attach(getActivity(), passwordEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, verifyCodeEdit, false);
    softKeyboard.attach(getActivity(), verifyCodeEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, passwordEdit, dyncPasswordEdit, true);
    softKeyboard.attach(getActivity(), dyncPasswordEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, verifyCodeEdit, null, true);

    // This must happen before any login tap, since startLogin sends codeTableKey.
    codeTableKey = CodeTableUtil.generateSeedTable();
    String decodeString = CodeTableUtil.genCodeTable(codeTableKey);
    softKeyboard.setHint(decodeString, passwordEdit);

    // Sets the login button's first state now that all inputs exist.
    updateOkButtonState();
    if (loginListener != null) {
      loginListener.onTradeLoginReady();
    }

    verifyCodeRequester = new CaptchaFetcher();
    verifyCodeRequester.listener = this;

    loginRequester = new TradeLogin(this);

    if (custId != null) {
      // The customer number is shown masked; if it is null the label keeps its layout text.
      custNoTv.setText(TextFormatter.maskString(custId));
    }
  }
}
