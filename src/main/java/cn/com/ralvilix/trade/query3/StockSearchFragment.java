/*
 * Searches securities as the user types, for the target, collateral or lendable-position list.
 * initArguments sets up a PagedStockQuery of type STOCK_SEARCH, which a pending request never
 * blocks, and loads the account for loginType. Each edit calls requestData, which picks a search
 * type from the input and builds the query in queryStocks. Tapped results and the cancel button go
 * to the host activity, which must implement SearchListListener.
 */
package cn.com.ralvilix.trade.query3;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.trade.R;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用交易：搜索证券（标的证券、担保证券、融券可融头寸）
 */
public final class StockSearchFragment extends BaseQueryListFragment {

    /** 搜索事件接收者 */
    public interface SearchListListener {

        void onItemSelected(ArrayList<StockItem> stocks, int selectedIdx);

        void onCancel();
    }

    private KeyboardAttacher softKeyboard;
    private EditText stockCodeEdit;
    private SearchListListener listener;

    /**
     * 查询
     */
    private void queryStocks(String type, String pattern) {

        // For example, pattern 600 with type 1 under TARGET_STOCK gives
        // &pattern=600&type=1&functype=2, which PagedStockQuery appends after the session key.
        StringBuilder req = new StringBuilder();
        req.append(pattern.length() > 0 ? "&pattern=" + pattern : "");
        req.append(type.length() > 0 ? "&type=" + type : "");

        // Any other queryType sends no functype.
        switch (queryType) {
            case TARGET_STOCK:
                req.append("&functype=2");
                break;
            case SECURITY_STOCK:
                req.append("&functype=1");
                break;
            case RQ_AVLLIMIT:
                req.append("&functype=3");
                break;
        }

        // The query goes out only while an account exists and AccountSession.isLoginFlag() is
        // false; otherwise nothing is sent and no message is shown.
        if (accountInfo != null && !AccountSession.isLoginFlag()) {
            presenter.request(accountInfo.sessionKey, req.toString());
        }
    }

    @Override
    protected final void requestData(boolean clear) {
        // presenter is null until initArguments has run, so an early call does nothing.
        if (presenter == null) {
            return;
        }

        if (accountInfo == null) {
            messageHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
        } else {
            // Old retry and empty hints are hidden before a new search.
            messageHelper.hideRetry();
            messageHelper.hideEmpty();

            // Input under two characters sends nothing. Input of only digits uses type 1, but only
            // from three digits on, so 60 waits and 600 searches. Any other input of two or more
            // characters uses type 2.
            String s = stockCodeEdit.getText().toString();
            if (s.length() > 1) {
                if (s.matches("^[0-9]*$")) {
                    if (s.length() > 2) {
                        queryStocks("1", s);
                    }
                } else {
                    queryStocks("2", s);
                }
            }
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // 覆写item点击事件，转发给上层宿主
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index sent is relative to the first visible row, as in
                // StockItemClickListener.
                int fv = listView.getFirstVisiblePosition();
                int lv = listView.getLastVisiblePosition();
                List<ArrayList<ConditionQueryHandler.ResultItem>> l = adapter.subList(fv, lv);
                listener.onItemSelected(QueryResultUtil.toStocks(l), position - listView.getFirstVisiblePosition());
            }
        });

        stockCodeEdit = (EditText) rootView.findViewById(R.id.stockCodeEt);
        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), stockCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null,
                null, true);
        // Input is capped at six characters, so a digit search runs with three to six digits.
        stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        // Each change triggers a search through SearchTextWatcher.
        stockCodeEdit.addTextChangedListener(new SearchTextWatcher(this));

        rootView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SearchListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SearchListListener");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the keyboard attached in initViews.
        softKeyboard.release();
    }

    @Override
    public final void initArguments() {
        // The arguments must be set and must hold querytype; it picks the layout and the functype,
        // while the presenter always runs as STOCK_SEARCH with this fragment as its callback.
        queryType = (StatementType) getArguments().getSerializable("querytype");
        presenter = new PagedStockQuery(StatementType.STOCK_SEARCH, this);
        accountInfo = AccountSession.getAccount(loginType);
    }

    @Override
    public final int getLayoutRes() {
        switch (queryType) {
            case TARGET_STOCK:
                return R.layout.target_stock_search;
            case SECURITY_STOCK:
                return R.layout.security_stock_search;
            case RQ_AVLLIMIT:
                return R.layout.rq_avllimit_search;
            default:
                return 0;
        }
    }
}
