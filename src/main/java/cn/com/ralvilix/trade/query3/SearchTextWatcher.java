/*
 * Re-runs the stock search after every edit of the search field by calling the fragment's
 * requestData(true); the other two TextWatcher hooks do nothing.
 */
package cn.com.ralvilix.trade.query3;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final StockSearchFragment fragment;

    SearchTextWatcher(StockSearchFragment stockSearchFragment) {
        fragment = stockSearchFragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        fragment.requestData(true);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
