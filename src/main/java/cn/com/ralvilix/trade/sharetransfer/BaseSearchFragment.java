/*
 * Base screen for searching share-transfer records by a six-digit stock code and handing the
 * picked row to the host activity. Subclasses supply the paged query, the list adapter and the
 * search call. The query reports back through the PagedQuery.Listener and NotAllowedCallback
 * methods here. Each of those hides the loading indicator and then either fills the list or shows
 * a dialog. Tapping a row arrives in accept, which copies named fields into a ShareTransferOrder
 * for the host. If the arguments carry a stock code, the search runs as soon as the view is built.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.sharetransfer.ShareTransferBaseList;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import cn.com.ralvilix.widget.ValueCallback;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 股份转让查询
 */
public abstract class BaseSearchFragment extends TradeBaseFragment implements View.OnClickListener,
        MessageDialogFragment.ConfirmListener, PagedQuery.Listener,
        ShareTransferBaseList.NotAllowedCallback, ValueCallback {

    /**
     * Callbacks to the host activity: one delivers the chosen row as an order, the other asks for
     * a reset after the not-allowed dialog is confirmed.
     */
    public interface BaseSearchListener {
        void onOrderDataReady(ShareTransferOrder order, boolean noStockFound);
        void onReset();
    }

    /**
     * Set in onAttach from the host context; every callback to the host goes through it.
     */
    private BaseSearchListener listener;

    protected RecyclerView recyclerView;
    protected ViewGroup backLayout;
    protected EditText stockCodeEdit;
    protected View searchBtn;
    /**
     * Created once in onCreate by the subclass; its results come back through onItems, onResponse,
     * onError and onFinished.
     */
    protected PagedQuery<ArrayList<QueryField>> presenter;
    protected DialogPresenter dialogHelper = null;
    protected KeyboardAttacher keyboard;

    protected String stockCode;

    /**
     * Gates onResponse, so the error dialog appears only when allowRefresh returns true.
     */
    protected RefreshThrottle accountChecker = new RefreshThrottle();

    protected abstract PagedQuery<ArrayList<QueryField>> createPresenter();

    protected abstract RecyclerAdapterBase createAdapter();
    protected abstract boolean searchByCode(String stockCode);

    /**
     * The host context must implement BaseSearchListener, or attaching fails with a
     * ClassCastException that names the context.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BaseSearchListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement BaseSearchListener");
        }
    }

    /**
     * Alert id 1 is the id onNotAllowed uses, so confirming that dialog asks the host to reset; id
     * 0 from onError and any other id are ignored.
     */
    @Override
    public final void onConfirm(int alertId) {
        switch (alertId) {
            case 1:
                listener.onReset();
                break;
        }
    }

    /**
     * Each query callback first hides the loading indicator that doSearch showed. Here the refusal
     * text goes into a confirm dialog with alert id 1.
     */
    @Override
    public final void onNotAllowed(String msg) {
        dialogHelper.hideLoading();
        dialogHelper.showConfirmWithCode(null, msg, "关闭", 1);
    }

    /**
     * The error dialog is shown only when accountChecker allows it; otherwise the error is dropped
     * once loading is hidden.
     */
    @Override
    public final void onResponse(ErrorCode errorCode) {
        dialogHelper.hideLoading();
        if (accountChecker.allowRefresh()) {
            dialogHelper.showErrorDialog(errorCode);
        }
    }

    @Override
    public final void onError(String msg) {
        dialogHelper.hideLoading();
        dialogHelper.showMessageWithCode(null, msg, 0);
    }

    /**
     * The list was hidden by doSearch and is shown again here. Its adapter, cast to the
     * RecyclerAdapterBase set in onViewCreated, receives the new rows.
     */
    @Override
    public final void onItems(ArrayList items) {
        dialogHelper.hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        ((RecyclerAdapterBase) recyclerView.getAdapter()).setItems(items);
    }

    @Override
    public final void onFinished() {
        dialogHelper.hideLoading();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(searchBtn)) {
            doSearch();
        }
    }

    /**
     * Only when the subclass accepts the code and returns true does the list hide, loading show
     * over backLayout and the soft keyboard close; a false return leaves the screen unchanged.
     */
    private void doSearch() {
        String searchCode = stockCodeEdit.getText().toString();
        if (searchByCode(searchCode)) {
            recyclerView.setVisibility(View.GONE);
            dialogHelper.showLoadingIn(backLayout);

            if (keyboard != null) {
                keyboard.hideKeyboard();
            }
        }
    }

    @Override
    public final void accept(Object row) {
        // row is one adapter row, a list of QueryField. Any other type throws ClassCastException
        // here.
        ArrayList<QueryField> selected = (ArrayList<QueryField>)row;
        ShareTransferOrder order = new ShareTransferOrder();

        // Indexes the row by field name, so each order field below is read by key rather than by
        // position.
        HashMap<String, QueryField> queryFieldHashMap = FieldMapUtil.toFieldMap(selected);

        order.stockCode = FieldMapUtil.getFieldValue(queryFieldHashMap, "stkcode");
        order.orderPrice = FieldMapUtil.getFieldValue(queryFieldHashMap, "orderprice");
        order.conferNum = FieldMapUtil.getFieldValue(queryFieldHashMap, "confernum");
        order.seat = FieldMapUtil.getFieldValue(queryFieldHashMap, "seat");
        order.gotoFlag = FieldMapUtil.getFieldValue(queryFieldHashMap, "gotoflag");
        order.gotoBsFlag = FieldMapUtil.getFieldValue(queryFieldHashMap, "gotobsflag");
        order.orderQty = FieldMapUtil.getFieldValue(queryFieldHashMap, "orderqty");

        // True when the fragment opened without a stk_code argument, meaning the user typed the
        // code; passed to the host as noStockFound.
        boolean fromSearch = stockCode == null || stockCode.length() == 0;

        listener.onOrderDataReady(order, fromSearch);
    }

    /**
     * Order matters here: the presenter, dialog helper and keyboard are built before onViewCreated
     * uses them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = createPresenter();
        dialogHelper = DialogFactory.forFragment(this);

        keyboard = new KeyboardAttacher(getActivity());

        // getArguments must not be null; a missing or empty stk_code means no automatic search
        // runs.
        stockCode = getArguments().getString("stk_code");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sharetransfer_search_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rclView);
        // The adapter's row listener is this fragment, so row taps arrive in accept.
        recyclerView.setAdapter(createAdapter());
        ((RecyclerAdapterBase) recyclerView.getAdapter()).setListener(this);

        stockCodeEdit = view.findViewById(R.id.stockCodeEt);

        keyboard.attach(getActivity(), stockCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);
        stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search is enabled only at exactly six characters. Typing 60000 keeps it
                // disabled, the sixth digit enables it, and any other length disables it again.
                if(stockCodeEdit.length() == 6) {
                    searchBtn.setEnabled(true);
                }
                else {
                    searchBtn.setEnabled(false);
                }
            }
        });

        // Starts disabled because the field is empty. The watcher above reads searchBtn only on
        // later text changes, which come after this assignment.
        searchBtn = view.findViewById(R.id.searchBtn);
        searchBtn.setEnabled(false);
        searchBtn.setOnClickListener(this);

        backLayout = view.findViewById(R.id.back);

        // With a preset code the search runs at once, whatever the code's length; setText also
        // passes through the watcher, which sets the button state.
        if (stockCode != null && stockCode.length() > 0) {
            stockCodeEdit.setText(stockCode);
            doSearch();
        }
    }
}
