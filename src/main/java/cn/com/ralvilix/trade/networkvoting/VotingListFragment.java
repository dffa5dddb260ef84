/*
 * Shows the meeting list with a six-digit stock code filter. The base fragment drives loading
 * through the presenter and adapter that createPresenter and createAdapter supply. onViewCreated
 * then gives the host's item listener to the adapter and attaches a stock-code keyboard to the
 * input. Typing a full code clears the list and queries votes for that code, while emptying the
 * field reloads the unfiltered list.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.request.AbstractDateRangeHandler;
import cn.com.ralvilix.fund.vote.VoteQuery;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.query.BaseNestedAdapter;
import cn.com.ralvilix.trade.query.BaseNestedFragment;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class VotingListFragment extends BaseNestedFragment {
    private VotingListAdapter votingAdapter;
    private EditText stockCodeInput;
    private KeyboardAttacher keyboard;
    /**
     * Host activity, cast in onAttach and handed to the adapter so row taps reach the host.
     */
    private VotingListAdapter.VotingItemListener itemListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement VotingItemListener, or attaching fails with a
            // ClassCastException.
            itemListener = (VotingListAdapter.VotingItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VotingItemClickListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released because each onViewCreated attaches a new keyboard.
        if (keyboard != null) keyboard.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on createAdapter having assigned votingAdapter before this point.
        votingAdapter.itemListener = itemListener;

        stockCodeInput = (EditText)view.findViewById(R.id.stockCodeEt);
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), stockCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);

        // Caps input at six characters, so reaching six is the only way to trigger a code query.
        stockCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Lengths one to five leave the list as it is. The presenter is cast to VoteQuery,
                // which createPresenter returns, and the loading view appears only when queryVote
                // reports that a request went out.
                if(stockCodeInput.length() == 6) {
                    String text = stockCodeInput.getText().toString();

                    final VoteQuery loader = (VoteQuery)presenter;
                    clear();
                    viewHelper.hideRetry();
                    viewHelper.hideEmpty();
                    final LoginAccount account = AccountSession.getAccount(loginType);
                    if (loader.queryVote(account, text)) {
                        viewHelper.showLoading(getActivity(), backView);
                    }
                } else if (stockCodeInput.length() == 0) {
                    // Emptying the field drops the filtered rows and reloads the full list.
                    clear();
                    loadData(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Emptying the input goes through the watcher's length-0 branch, which reloads the full list;
     * the keyboard is then hidden.
     */
    public void refresh() {
        clear();
        stockCodeInput.setText(null);
        if (keyboard != null) keyboard.hideKeyboard();
    }

    @Override
    protected AbstractDateRangeHandler createPresenter() {
        // Must stay a VoteQuery because the text watcher casts presenter back to that type.
        return new VoteQuery(this);
    }

    @Override
    protected BaseNestedAdapter createAdapter() {
        // Kept in a field so onViewCreated can attach the item listener to it.
        votingAdapter = new VotingListAdapter();
        return votingAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_networkvoting_list_fragment;
    }
}
