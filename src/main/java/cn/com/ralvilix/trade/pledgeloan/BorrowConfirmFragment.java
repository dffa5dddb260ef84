/*
 * Shows the borrow trial result for the stocks picked on the pledge screen and submits the borrow
 * order. onCreate unpacks the arguments PledgeFragment built before navigating here and indexes
 * security names by stock code. The arguments are the kind, parallel stock and quantity lists, and
 * the trial result. onViewCreated renders the trial pairs as label/value rows and passes the
 * per-stock items to a list. The buy button sends the order through OtcRequests with
 * summaryHandler as receiver. Its callbacks close the progress dialog and then either show an
 * error or navigate to the result page with the summary.
 */
package cn.com.ralvilix.trade.pledgeloan;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.otc.OtcRequests;
import cn.com.ralvilix.pledgeloan.BorrowTrailResult;
import cn.com.ralvilix.pledgeloan.KindInfo;
import cn.com.ralvilix.pledgeloan.PledgeTradeParcel;
import cn.com.ralvilix.pledgeloan.ResultSummary;
import cn.com.ralvilix.pledgeloan.SummaryHandler;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BorrowConfirmFragment extends TradeBaseFragment implements View.OnClickListener,
        MessageDialogFragment.ConfirmListener, CodeListener, SummaryHandler.Callback {
    private KindInfo kind;
    private ArrayList<PledgeTradeParcel> stocks;
    private ArrayList<String> qtys;
    private BorrowTrailResult trailResult;
    /**
     * Maps stock code to security name; filled once in onCreate and read both to label the list
     * rows and to name the items of the returned summary.
     */
    private Map<String, String> stockNames = new HashMap<>();
    private LinearLayout tableLayout;
    private RecyclerView recyclerView;
    private PledgeLoanInteractionListener listener;
    private DialogPresenter dialogHelper;
    private int textColorPrimary;
    private SummaryHandler summaryHandler;

    public BorrowConfirmFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the navigation interface; a failed cast is rethrown
        // with a message naming the missing interface.
        try {
            listener = (PledgeLoanInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    PledgeLoanInteractionListener.class.getSimpleName());
        }
        // Resolved here while the context is at hand, and later passed to ColorText.getColor for
        // every value cell.
        textColorPrimary = ResUtil.getAttrColor(context, R.attr.global_text_color_primary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = DialogFactory.forFragment(this);

        // These keys match the Bundle PledgeFragment fills before navigating here; stocks and qtys
        // are parallel lists, so index i of one belongs to index i of the other.
        Bundle args = getArguments();
        kind = args.getParcelable("Kind");
        stocks = args.getParcelableArrayList("Stocks");
        qtys = args.getStringArrayList("Qtys");
        trailResult = args.getParcelable("TrailResult");
        for (PledgeTradeParcel p: stocks) {
            stockNames.put(p.stkCode, p.secName);
        }

        summaryHandler = new SummaryHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pledgeloan_borrow_confirm_fragment, container, false);

        tableLayout = view.findViewById(R.id.table);

        TextView buyView = view.findViewById(R.id.buy);
        buyView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.listView);
        // Nested scrolling is off, so the list does not dispatch nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getContext()));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int padding = (int) ResUtil.dpToPx(getContext(), 8);
        // Each pair becomes one row: the name in secondary color with weight 0.3, and the value
        // right-aligned with weight 0.7. Zero widths let the weights decide the split, so a 1000
        // px row gives 300 px and 700 px.
        for (Pair<String, String> p: trailResult.pairs) {
            String name = p.first;
            String value = p.second;

            TextView textView;

            LinearLayout lineLayout = new LinearLayout(getActivity());
            lineLayout.setGravity(Gravity.CENTER_VERTICAL);

            textView = new TextView(getActivity());
            textView.setText(name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(),
                    R.dimen.global_textsize_primary));
            textView.setTextColor(ResUtil.getAttrColor(getContext(),
                    R.attr.global_text_color_secondary));
            lineLayout.addView(textView, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));

            // The raw value is parsed into display text and a color; the color is read with the
            // primary color from onAttach as the argument.
            ColorText ct = ColorText.parse(value);

            textView = new TextView(getActivity());
            textView.setText(ct.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimension(getContext(),
                    R.dimen.global_textsize_primary));
            textView.setTextColor(ct.getColor(textColorPrimary));
            textView.setGravity(Gravity.RIGHT);
            lineLayout.addView(textView, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));

            lineLayout.setPadding(0, padding, 0, padding);

            tableLayout.addView(lineLayout, linearLayoutParams);
        }

        // Names are collected in stock order and handed to the adapter beside trailResult.items.
        ArrayList<String> names = new ArrayList<>();
        for (PledgeTradeParcel p: stocks) {
            names.add(stockNames.get(p.stkCode));
        }
        BorrowStockAdapter adapter = new BorrowStockAdapter(trailResult.items, names);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The session is checked before every submission. A non-empty error only shows a warning
        // and nothing is sent; with no account or no kind, nothing happens at all.
        LoginAccount la = AccountSession.getAccount(loginType);
        String error = LoginInfoChecker.checkLoginInfo(la == null ? "" : la.sessionKey);
        if (error != null && error.length() > 0) {
            dialogHelper.showWarning(error);
        } else if (la != null && kind != null) {
            // The request is a query-style string: fixed function numbers, the session key as-is,
            // the kind code, then snos built from the stocks. Every entry ends with "|", including
            // the last, so two stocks give "m1,q1,a1,c1|m2,q2,a2,c2|".
            StringBuilder builder = new StringBuilder("tc_mfuncno=1900&tc_sfuncno=13");
            builder.append("&").append(la.sessionKey);
            builder.append("&kindcode=").append(kind.code);
            builder.append("&snos=");
            // each entry: market,qty,holderAccount,stockCode|
            for (int i = 0; i < stocks.size(); i++) {
                PledgeTradeParcel stock = stocks.get(i);
                String qty = qtys.get(i);
                builder.append(stock.market).append(",");
                builder.append(qty).append(",");
                builder.append(stock.trdMktCodeRaw).append(",");
                builder.append(stock.stkCode).append("|");
            }
            OtcRequests.send("Borrow", builder.toString(), summaryHandler);
            // The progress dialog stays up until one of the handler callbacks below dismisses it.
            dialogHelper.showProgressWithCode(getString((R.string.sendingOrder)), 0);
        }
    }

    @Override
    public void onNetworkError(com.net.task.ErrorCode errorCode) {
        // Closes the progress opened in onClick before showing the network error.
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(errorCode);
    }

    @Override
    public void onError(String errorMsg) {
        dialogHelper.dismissProgress();
        // The server's error text is shown through the dialog helper once the pending progress is
        // dismissed.
        dialogHelper.showMessageWithCode(null, errorMsg, 0);
    }

    @Override
    public void onSummary(ResultSummary summary) {
        dialogHelper.dismissProgress();
        Bundle args = new Bundle();
        args.putParcelable("BorrowResult", summary);
        // Names follow the order of summary.items so the result page can pair them by index; a
        // code missing from stockNames adds a null entry.
        ArrayList<String> names = new ArrayList<>();
        for (ResultSummary.ResultItem ri: summary.items) {
            names.add(stockNames.get(ri.stockCode));
        }
        args.putStringArrayList("StockNames", names);
        listener.navigate(PledgeLoanPage.BorrowResult, args);
    }

    @Override
    public void onConfirm(int requestCode) {

    }

    @Override
    public void onCode(int requestCode) {

    }
}
