/*
 * Runs the stock search screen: an input box, a result list and a history view. onAttach takes the
 * item and cancel listeners from the host context. onCreateView wires a custom keyboard, a text
 * watcher that fires async searches, and the adapter. onViewCreated then creates the presenter and
 * shows recent stocks. Search replies go from the handler through SearchPresenter to onResult,
 * which swaps the list contents. The clear button empties the history and reloads it. The
 * presenter must exist before the first search fires, since the watcher reads presenter.request
 * when text changes.
 */
package cn.com.ralvilix.hq.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.device.RecentStocks;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.quote.StockSearchHandler;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Also acts as the ResultListener for its own presenter and as click handler for the clear button.
 */
public final class StockSearchFragment extends Fragment implements View.OnClickListener, ResultListener {
    public interface CancelListener {
        void onCancel();
    }
    private StockSearchAdapter adapter;
    SearchPresenter presenter;
    private KeyboardAttacher keyboard;
    private View cancelButton;
    private TextView resultTip;
    private RecyclerView resultList;
    private View clearButton;
    private CancelListener cancelListener;
    private OnSectionItemListener itemListener;
    EditText codeEdit;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listener interfaces; otherwise attaching throws
        // ClassCastException with a message naming the context.
        try {
            itemListener = (OnSectionItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
        try {
            cancelListener = (CancelListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockSearchListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle icicle) {
        View v = inflater.inflate(R.layout.stocksearch_fragment, parent, false);
        codeEdit = (EditText) v.findViewById(R.id.stockCodeEt);
        // If the view is recreated, the earlier keyboard is released before a new one is attached
        // to the new input field.
        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), codeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);
        // Input is capped at 6 characters, so a pattern never exceeds that length.
        codeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                String input = codeEdit.getText().toString();
                // search from two characters on, or from three when the input is all digits
                if ((input.length() > 1) && (!input.matches("^[0-9]*$") || (input.length() > 2))) {
                    String pattern = codeEdit.getText().toString();
                    // type 1 for a digits-only pattern, otherwise 2
                    int type = pattern.matches("^[0-9]*$") ? 1 : 2;
                    StockSearchHandler request = presenter.request;
                    // The reply goes to the presenter's handler, which passes results to onResult;
                    // up to 100 matches are requested.
                    StockRequests.queryAsync("stockSearch", "tc_mfuncno=1100&tc_sfuncno=36&type=" + type + "&pattern=" + pattern + "&count=100", request);
                }
            }
        });
        cancelButton = v.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        resultTip = (TextView) v.findViewById(R.id.resultTip);
        resultList = (RecyclerView) v.findViewById(R.id.rclView);
        adapter = new StockSearchAdapter();
        // Row taps in the adapter reach the host activity through this listener.
        adapter.setItemListener(itemListener);
        resultList.setAdapter(adapter);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layout);
        ThinDividerDecoration decoration = new ThinDividerDecoration(getContext());
        resultList.addItemDecoration(decoration);

        clearButton = v.findViewById(R.id.clearZjll);
        clearButton.setOnClickListener(this);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created after onCreateView, so the watcher can only use it once the
        // view is fully set up.
        presenter = new SearchPresenter(this);
        // The initial list shows recent stocks under a history heading, with the clear button
        // visible.
        resultTip.setText("历史查询");
        ArrayList<EnumMap<StockField, Object>> data = RecentStocks.getHistory();
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        clearButton.setVisibility(View.VISIBLE);        
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The keyboard is released only here, so it outlives view destruction until the fragment
        // itself is destroyed.
        keyboard.release();
    }

    @Override
    public final void onResult(ArrayList<EnumMap<StockField, Object>> entries) {
        // A reply arriving after detach has no context and is dropped, avoiding updates to views
        // that are no longer attached.
        if (getContext() != null) {
            // Clearing applies to the history only, so the button is hidden while search results
            // are shown.
            clearButton.setVisibility(View.GONE);
            resultTip.setText("搜索结果");
            adapter.setItems(entries);
            adapter.notifyDataSetChanged();
            // Each new result set starts at its first row, not at the old scroll offset.
            resultList.scrollToPosition(0);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.equals(clearButton)) {
            RecentStocks.clear();
            // The list is rebuilt from RecentStocks after clearing, so it shows whatever history
            // remains.
            ArrayList<EnumMap<StockField, Object>> data = RecentStocks.getHistory();
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        }
    }
}
