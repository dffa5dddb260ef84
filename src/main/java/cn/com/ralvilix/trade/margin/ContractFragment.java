/*
 * Shows the margin contracts that can be extended in a selectable list and submits extension
 * requests for the chosen ones. When the view is created it sends the list query through the
 * presenter's request handler. Results return through ContractPresenter into onDataLoaded,
 * onSubmitResult, onRequestError or showMessage. ContractListAdapter reports selection counts
 * through onSelectedCountChanged, which drives the apply button and the select-all box; the box in
 * turn calls setAllChecked on the adapter. The apply button opens a dialog tagged ORDER_CONFIRM
 * whose onOk sends the apply request, and confirming the result alert tagged SUBMIT_RESULT reloads
 * the list.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/** 融资合约列表 */
public final class ContractFragment extends ContentFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, ContractListAdapter.OnSelectionChangeListener, ContractPresenter.ContractView {

    // 总 layout 布局下的各项控件
    private ViewGroup backFrame;
    /**
     * Holds the ContractListAdapter set in onViewCreated; every other method casts getAdapter()
     * back to that type.
     */
    private ListView listView;
    /**
     * Hidden together with the list when the query returns no rows.
     */
    private View backView;
    private TextView tipView;
    private TextView selectAllText;
    private CheckBox selectAllBox;
    // 申请按钮
    private Button cancelButton;

    // 对话框及进度显示
    private DialogApi dialogs;
    /**
     * Created in onCreate before any view exists; its request handler is passed to both HTTP
     * calls, so their callbacks reach this fragment.
     */
    private ContractPresenter presenter;

    // 阻止本组件内部不可控的反馈产生的事件回调
    private boolean suppressCallbacks = false;

    // 当前选中项的数量
    private int selectedCount = 0;

    /** 业务类型名称 */
    private static final String BUSINESS_NAME = "合约展期";

    /**
     * Taken from the host context in onAttach and notified once the view is built and the first
     * query has been sent.
     */
    private ContractFragmentListener contractListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ContractFragmentListener; otherwise attaching fails with a
            // ClassCastException that carries the context's description.
            contractListener = (ContractFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TradeContractListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginType comes from ContentFragment; the presenter keeps it so each request can look up
        // the session account.
        presenter = new ContractPresenter(this, loginType);
        dialogs = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_contract_ext_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        // The adapter starts with null rows, so the list stays empty until onDataLoaded fills it.
        listView.setAdapter(new ContractListAdapter(this));

        tipView = (TextView) view.findViewById(R.id.tip);

        backFrame = (ViewGroup) view.findViewById(R.id.back_frame);
        backView = view.findViewById(R.id.back);

        /* 显示部分 */
        selectAllText = (TextView) view.findViewById(R.id.selectAllText);
        selectAllBox = (CheckBox) view.findViewById(R.id.selectAll);
        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        // Stays disabled until the adapter reports at least one selected row.
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(cancelClickListener);

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label only toggles the box, so the box's own listener does the rest.
                if (selectAllBox.isChecked()) {
                    selectAllBox.setChecked(false);
                } else {
                    selectAllBox.setChecked(true);
                }
            }
        });

        // 配置点击监听
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A user change marks or clears every row in the adapter. When suppressCallbacks
                // is set, the change only mirrors a count the adapter has already reported, so the
                // rows are left untouched.
                if (isChecked) {
                    selectAllText.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_blue));
                    if (!suppressCallbacks) ((ContractListAdapter) listView.getAdapter()).setAllChecked(true);
                } else {
                    selectAllText.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
                    if (!suppressCallbacks) ((ContractListAdapter) listView.getAdapter()).setAllChecked(false);
                }
            }
        });

        // 显示展期申请的提示信息
        TipInfo tip = TipManager.getTip(TipKey.RZRQ_ZQSQ);
        // presenter.view is this fragment, so the tip lands in tipView; a missing tip leaves the
        // view unchanged.
        if (presenter.view != null && tip != null) {
            presenter.view.showTip(tip.content);
        }
        loadContracts();

        // Runs once the query has been sent, not after data arrives.
        contractListener.onViewReady();
    }

    /**
     * Looks up the session account, validates it, then sends the contract query; the reply arrives
     * through presenter.request and ContractPresenter.onRecords. A null account or a non-empty
     * checker message is shown as a toast and nothing is sent. Otherwise the empty placeholder is
     * hidden and a progress indicator stays up until a callback dismisses it.
     */
    private void loadContracts() {
        // 检查登录信息后请求合约列表
        LoginAccount account = AccountSession.getAccount(presenter.loginInfo);
        String errMsg;
        if (account == null) {
            errMsg = "获取登录信息错误，请退出软件后重新登录。";
        } else {
            errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (errMsg == null || errMsg.length() <= 0) {
                // The session key is appended as it is, as further query parameters.
                HttpRequest.send("contract", "tc_mfuncno=1400&tc_sfuncno=526&" + account.sessionKey, presenter.request);
                // Clearing errMsg makes an empty checker result count as success in the test
                // below.
                errMsg = null;
            }
        }

        if (errMsg != null && errMsg.length() > 0) {
            new DialogManager().showToast(getContext(), errMsg, null);
        } else {
            dialogs.hideEmpty();
            dialogs.showProgressInActivity(getActivity(), null);
        }
    }

    /** 合约列表点击申请按钮 */
    private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            ContractListAdapter adapter = (ContractListAdapter)listView.getAdapter();
            // The dialog depends on selectedCount: one row shows that row's details, a count equal
            // to the adapter's row count shows a select-all confirmation, and any other count
            // shows only the number. All three use ORDER_CONFIRM, so onOk sends the request. When
            // the list holds one row, selecting it takes the first branch.
            if (selectedCount == 1) {
                // 只选择一笔的情况下，报单名称为标的名称及代码
                String bt[] = new String[]{
                        getString(R.string.order_type),
                        getString(R.string.stockName),
                        getString(R.string.contract_type),
                        getString(R.string.sno_number2)};
                // Index 0 is the business type, and indexes 1 to 3 match bt's titles in order;
                // each stays empty when its field is missing. For NAME "A" and CODE "B", index 1
                // becomes "A B"; with NAME missing it becomes " B".
                String bm[] = new String[]{
                        BUSINESS_NAME, "", "", ""};
                // 生成 message
                OUTER:
                for (int i = 0; i < adapter.checked.length; i++) {
                    // 遍历至选中的那一条，从而生成 dialog 中的显示消息
                    if (!adapter.checked[i]) continue;

                    // rows and checked share indexes, because onDataLoaded sets them together.
                    EnumMap<FieldKey, Object> row = adapter.rows.get(i);
                    if (null != row) {
                        Object txt = row.get(FieldKey.NAME);
                        String code = null;
                        Object tmp = row.get(FieldKey.CODE);
                        if (null != txt) {
                            bm[1] = bm[1] + txt.toString();
                        }
                        if (null != tmp) {
                            code = tmp.toString();
                        }
                        if (null != code) {
                            bm[1] = bm[1] + " " + code;
                        }
                        tmp = row.get(FieldKey.OF_SNO);
                        if (null != tmp) {
                            bm[3] = tmp.toString();
                        }
                        tmp = row.get(FieldKey.CREDIT_DIRECT_DESC);
                        if (null != tmp) {
                            bm[2] = tmp.toString();
                        }
                    }
                    // Stops at the first checked row.
                    break OUTER;
                }
                dialogs.showChoice(getString(R.string.contract_apply_confrim), bt, bm, null, ContractFragment.this, ORDER_CONFIRM);
            } else if (selectedCount == adapter.getCount()) {
                // 全选的情况下
                dialogs.showConfirm(getString(R.string.contract_apply_confrim),
                        getString(R.string.contract_apply_confrim_all),
                        null, null, ContractFragment.this, ORDER_CONFIRM);
            } else {
                // 多选（非全选）
                String bt[] = new String[]{
                        getString(R.string.order_type),
                        getString(R.string.apply_count)
                };
                // For 3 selected rows the second value reads "3笔".
                String bm[] = new String[]{
                    getString(R.string.contract_apply_number), String.valueOf(selectedCount)+"笔"
                };
                dialogs.showChoice(getString(R.string.contract_apply_confrim), bt, bm, null, ContractFragment.this, ORDER_CONFIRM);
            }
        }
    };

    @Override
    public void onDataLoaded(List<EnumMap<FieldKey, Object>> data) {
        // Dismisses the progress started by loadContracts, whatever the outcome.
        dialogs.dismissProgress();
        if (null != data && 0 != data.size()) {
            // 重置全选框，期间屏蔽其回调，避免改动选择列表
            suppressCallbacks = true;
            // With suppressCallbacks set, clearing the box does not call setAllChecked(false),
            // which would touch the old checked array and report a count for it.
            selectAllBox.setChecked(false);
            suppressCallbacks = false;
            ContractListAdapter adapter = (ContractListAdapter) listView.getAdapter();
            if (null != data && 0 != data.size()) {
                // Fresh arrays sized to the new rows drop every earlier selection and expansion.
                // They need one entry per row because getView indexes them by position.
                adapter.checked = new boolean[data.size()];
                adapter.expanded = new boolean[data.size()];
            } else {
                adapter.checked = null;
                adapter.expanded = null;
            }
            adapter.rows = data;
            adapter.notifyDataSetChanged();
            // Resets the button label and disables the button, since nothing is selected.
            onSelectedCountChanged(0);
        } else {
            // An empty or null result hides the list and the back view and shows the empty
            // placeholder inside backFrame; loadContracts hides the placeholder again on the next
            // query.
            listView.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            dialogs.showEmpty(getContext(), backFrame, null);
        }
    }

    @Override
    public void onRequestError(ErrorCode error) {
        dialogs.dismissProgress();
        dialogs.showError(getContext(), error);
    }

    @Override
    public void onSubmitResult(String result) {
        dialogs.dismissProgress();
        // A single-row submission always shows the plain success message; result is read only for
        // submissions of several rows.
        if (selectedCount == 1) {
            // 单笔展期申请提交成功
            dialogs.showAlertMessageWithCode(null, getString(R.string.contract_apply_submit), ContractFragment.this, SUBMIT_RESULT);
        } else {
            // 两种情况，全部展期，或部分展期（其中包含展期失败）
            int failedCnt = 0;
            try {
                // result is taken as the number of failed rows. Text that is not a number leaves
                // failedCnt at 0 and shows the success message; for "2" the alert says 2 requests
                // reported failure.
                failedCnt = Integer.parseInt(result);
            } catch (NumberFormatException e) {
            }
            if (failedCnt == 0) {
                dialogs.showAlertMessageWithCode(null, getString(R.string.contract_apply_submit), ContractFragment.this, SUBMIT_RESULT);
            } else {
                dialogs.showAlertMessageWithCode(null,
                        "合约展期请求已提交，其中有" + result + "笔请求提示失败，请核查。",
                        ContractFragment.this, SUBMIT_RESULT);
            }
        }
    }

    @Override
    public void showTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * Request codes attached to dialogs so onOk and onConfirm can tell the order confirmation from
     * the submission result; showMessage uses 0, which neither callback acts on.
     */
    private static final int ORDER_CONFIRM = 1;
    private static final int SUBMIT_RESULT = 2;

    //确认框回调
    @Override
    public void onConfirm(int requestCode) {
        // 提交结果确认后重新加载合约列表
        if (requestCode == SUBMIT_RESULT) {
            // Reloading refreshes the rows and, through onDataLoaded, clears every selection.
            loadContracts();
        }
    }

    //确认框回调
    @Override
    public void onOk(int requestCode) {
        if (requestCode == ORDER_CONFIRM) {
            // 确认后提交选中合约的展期申请
            ContractListAdapter adapter = (ContractListAdapter)listView.getAdapter();
            // Builds debtsnos as "sno,date" pairs joined by "|": rows with OF_SNO s1 and ORDERDATE
            // d1, then s2 and d2, give "s1,d1|s2,d2". Rows missing either field are left out,
            // while count still carries selectedCount.
            String partsMarks = "";
            for (int i = 0; i < adapter.checked.length; i++) {
                if (!adapter.checked[i]) continue;
                EnumMap<FieldKey, Object> row = adapter.rows.get(i);
                if (null == row) continue;
                Object sno = row.get(FieldKey.OF_SNO);
                if (null == sno) continue;
                Object tm = row.get(FieldKey.ORDERDATE);
                if (null == tm) continue;

                // The separator goes only between entries, never before the first one.
                if (!partsMarks.isEmpty()) {
                    partsMarks = partsMarks + "|";
                }

                partsMarks = partsMarks + sno.toString() + "," + tm.toString();
            }

            String count = String.valueOf(selectedCount);
            LoginAccount account = AccountSession.getAccount(presenter.loginInfo);
            String errMsg;
            if (account == null) {
                errMsg = "获取登录信息错误，请退出软件后重新登录。";
            } else {
                errMsg = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                if (errMsg == null || errMsg.length() <= 0) {
                    HttpRequest.send("apply_contract",
                            "tc_mfuncno=1400&tc_sfuncno=527&" + account.sessionKey + "&debtsnos=" + partsMarks + "&count=" + count,
                            presenter.request);
                    errMsg = null;
                }
            }
            // Login problems show a short toast; otherwise a progress indicator waits for
            // onSubmitResult or an error callback.
            if (errMsg != null) {
                dialogs.showShortToast(getContext(), errMsg);
            } else {
                dialogs.showProgressInActivity(getActivity(), null);
            }
        }
    }

    //确认框回调，这里是取消按钮
    @Override
    public void onCancelPressed(int requestCode) {
    }


    @Override
    public void onSelectedCountChanged(int count) {
        // Stored for the apply dialog and onSubmitResult, which both branch on it.
        selectedCount = count;
        if (count == 0) {
            // 确保按钮不可点击
            cancelButton.setEnabled(false);
            cancelButton.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
        } else {
            // 可点击
            cancelButton.setEnabled(true);
            cancelButton.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary));
        }

        // Mirrors the selection in the select-all box. Suppression keeps the box's listener from
        // calling setAllChecked, which would report a count again and re-enter this method.
        if (count == listView.getAdapter().getCount()) {
            // 变更为全选时，需要屏蔽回调，否则会嵌套触发
            suppressCallbacks = true;
            selectAllBox.setChecked(true);
            suppressCallbacks = false;
        } else {
            // 屏蔽回调的原因同上
            suppressCallbacks = true;
            selectAllBox.setChecked(false);
            suppressCallbacks = false;
        }

        // 数字显示
        String display = getString(R.string.contract_apply) + "（" + String.valueOf(count) + "）";
        // For count 3 the label is the contract_apply string followed by （3）.
        cancelButton.setText(display);

    }

    @Override
    public void scrollToPosition(final int pos) {
        if (null != listView) {
            // Posting delays the scroll until the list has handled the expand or collapse that
            // triggered it.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(pos);
                }
            });
        }
    }


    @Override
    public void showMessage(String msg) {
        dialogs.dismissProgress();
        // Request code 0 matches neither constant, so confirming this alert does nothing further.
        dialogs.showAlertMessageWithCode(null, msg, this, 0);
    }
}
