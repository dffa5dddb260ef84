/*
 * Shows the bank-side balance on the bank-to-securities transfer screen. Each bank selection goes
 * through updateBankInputs, which looks the bank up in the cached list for transfer type "4". If
 * no entry matches, it shows a notice. If passwords are needed, it shows a query button that opens
 * BankPasswordDialog; otherwise it asks balancePresenter at once. A successful request only
 * returns a trade code. scheduleRetry then polls the transfer list every 2 seconds until onRecords
 * sees status "2" with a balance, or the shared retryCount reaches 3. mHandler and retryCount are
 * shared by the selection path and the polling path.
 */
package cn.com.ralvilix.trade.moneytrans;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.fund.trade.transfer.BankAvailableHandler;
import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.fund.trade.transfer.TransferListRequest;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * 银行转证券，支持查询银行余额
 */
public final class BankBalanceFragment extends BankTransferFragment implements BankAvailableHandler.BankAvailableListener, LegacyQueryCallback {
    /**
     * Holds the pending poll runnables; it is cleared on every bank change and in onDestroyView,
     * so no poll from an earlier bank or a destroyed view runs later.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts the polls scheduled for the current bank. It is reset to 0 on each selection, and
     * scheduleRetry stops once it reaches 3.
     */
    private int retryCount = 0;
    BankAvailableHandler balancePresenter;

    private TextView queryBankBtn;
    private TransferListRequest balanceRequester;
    /**
     * Serial number from onBankAvailableSuccess that every poll sends; it is null until the first
     * successful request.
     */
    private String tradeCode;

    @Override
    protected void initViews() {
        super.initViews();
        queryBankBtn = rootView.findViewById(R.id.queryBankAvailBtn);
        // Opens the password dialog for the bank selected at click time, passed under the
        // "bankInfo" argument.
        queryBankBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                BankPasswordDialog passePordDialog = new BankPasswordDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bankInfo", accounts.get(bankSpinner.getSelectedItemPosition()));
                passePordDialog.setArguments(bundle);
                passePordDialog.listener = new BankPasswordDialog.OnPasswordConfirmListener() {
                    @Override
                    public void onConfirm(String fundPw, String bankPw, String selectValues) {
                        // The bank is read again from the spinner when the user confirms, so the
                        // query uses whatever is selected then; without an account the confirm
                        // does nothing.
                        LoginAccount account = AccountSession.getAccount(loginType);
                        BankInfo bankInfo = accounts.get(bankSpinner.getSelectedItemPosition());
                        if (account == null)
                            return;
                        // The currency code, as a string, is the money type sent to the bank
                        // query.
                        String bankAvail = String.valueOf(bankInfo.currency.code);
                        balancePresenter.requestBankAvailable(bankInfo.accountNo, bankAvail, bankInfo.id, fundPw, bankPw, account, selectValues);
                    }
                };
                keyboard.hideKeyboard();
                passePordDialog.show(getChildFragmentManager(), "");
            }
        });
        // The underline makes the query button read as a link.
        queryBankBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        okButton.setText(getString(R.string.toSecurity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.moneytrans_yz_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected void updateBankInputs(int selected) {
        super.updateBankInputs(selected);
        // 取消上一个银行尚未执行的查询
        mHandler.removeCallbacksAndMessages(null);
        // 重置重试次数
        retryCount = 0;

        // An out-of-range index, such as -1 with nothing selected, returns only after pending
        // polls are cancelled and the count is reset.
        if (selected < 0 || selected >= accounts.size())
            return;
        BankInfo selBankInfo = accounts.get(selected);
        if (selBankInfo == null)
            return;

        // Both views are hidden first; each branch below re-shows only what applies to the new
        // bank.
        queryBankBtn.setVisibility(View.GONE);
        availMoneyView.setVisibility(View.GONE);
        String bankAvail = String.valueOf(selBankInfo.currency.code);
        String bankCode = selBankInfo.id;

        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null)
            return;
        // 检查当前银行能否发起查询银行余额
        ArrayList<BankInfo> totalBanks = BankListCache.getBanksByTranType(account.accountId, "4", account.loginType);
        // A match needs both the bank id and the currency code, so the same bank in another
        // currency counts as unsupported.
        final BankInfo bankInfo = findBankInfo(totalBanks, bankAvail, bankCode);

        if (bankInfo == null) {
            // 银行不支持券商发起查询银行余额
            availMoneyView.setVisibility(View.VISIBLE);
            availMoneyView.setText("银行端不支持券商发起查询银行余额");
        } else {
            // 能发起查询银行余额，则判断银行是否需要密码
            boolean islocked = bankInfo.bankPwdRequired || bankInfo.fundPwdRequired != null && (bankInfo.fundPwdRequired.equals("2") || bankInfo.fundPwdRequired.equals("1") || bankInfo.fundPwdRequired.equals("3"));
            if (islocked) {
                // 需要密码，显示[查询银行余额]按钮
                queryBankBtn.setVisibility(View.VISIBLE);
            } else {
                // 不需要密码，则直接请求查询银行余额
                balancePresenter.requestBankAvailable(bankInfo.accountNo, bankAvail, bankInfo.id,
                        null, null, account, null);
            }
        }
    }

    /**
     * Returns the first bank whose id equals bankCode and whose currency code string equals
     * movetype. It returns null for an empty list, a null argument or no match.
     */
    private BankInfo findBankInfo(ArrayList<BankInfo> totalBanks, String movetype, String bankCode) {
        BankInfo bankInfo = null;
        if (totalBanks.size() != 0) {
            if (movetype != null && bankCode != null) {
                for (BankInfo bInfo : totalBanks) {
                    String type = String.valueOf(bInfo.currency.code);
                    if (bInfo.id != null && bInfo.id.equals(bankCode)
                            && movetype.equals(type)) {
                        bankInfo = bInfo;
                        break;
                    }
                }
            }
        }
        return bankInfo;
    }

    /**
     * 查询银行余额出错
     */
    @Override
    public void onQueryError(String errorMsg) {
        // A failed request is still followed by a poll, counted against the same limit of 3.
        dialogHelper.showToast(getContext(), errorMsg, null);
        // 请求查询银行余额不成功，将重试
        scheduleRetry();
    }

    public void onRawResponse4(ErrorCode rawError) {
        dialogHelper.showError(getActivity(), rawError);
    }

    /**
     * 接收查询银行余额数据
     *
     * @param tradeCode 查询银行余额需要使用的流水号
     */
    @Override
    public void onBankAvailableSuccess(String tradeCode) {
        // Success means only that the request was accepted; the balance itself arrives through the
        // polls that start here.
        this.tradeCode = tradeCode;
        scheduleRetry();
    }

    @Override
    public void onBankAvailableFailure(String errorMsg) {
        // Unlike the other error paths, this failure only shows a toast and schedules no poll.
        dialogHelper.showToast(getActivity(), errorMsg, null);
    }

    /**
     * 查询银行余额结果出错
     */
    @Override
    public void onNetError(ErrorCode error) {
        // 查询银行余额不成功
        dialogHelper.showError(getContext(), error);
        // 请求查询银行余额不成功，将重试
        scheduleRetry();
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        // A null context means the fragment is detached, so late results are dropped.
        if (getContext() == null || records == null || records.size() == 0) {
            return;
        }
        // Only the first record is examined.
        EnumMap<FieldKey, Object> topRec = records.get(0);
        Object balanceObj = topRec.get(FieldKey.FUNDBAL);
        Object statusObj = topRec.get(FieldKey.YZTRANS_STATUS3);
        // TRANS_STATUS3 为2时，并且FUNDBAL有值，可以知道查询银行余额成功
        if (statusObj != null && statusObj.toString().equals("2") && balanceObj != null) {
            availMoneyView.setVisibility(View.VISIBLE);
            availMoneyView.setText("银行余额　" + balanceObj.toString() + "元");
            // Once a balance is shown, the password button is no longer needed.
            queryBankBtn.setVisibility(View.GONE);
        } else {
            // 请求查询银行余额不成功，将重试
            scheduleRetry();
        }
    }

    /**
     * 如果银行余额刷新不成功，也就是没收到相对应的错误信息或结果，那么向服务端发起重试请求
     */
    private void scheduleRetry() {
        // 只重复请求3次
        if (retryCount < 3) {
            // The count rises before posting. For example, success starts poll 1, two unfinished
            // results start polls 2 and 3, and a fourth call does nothing.
            retryCount++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The account is read when the poll runs; if it is gone, the poll is skipped
                    // and no further one is scheduled.
                    LoginAccount account = AccountSession.getAccount(loginType);
                    if (account != null) {
                        balanceRequester.requestTransferList(account, tradeCode);
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void initHandlersAndKeyboard() {
        super.initHandlersAndKeyboard();
        // Both helpers report back to this fragment through its listener callbacks.
        balancePresenter = new BankAvailableHandler(this);
        balanceRequester = new TransferListRequest(this);
    }

}
