/*
 * Builds a search screen for logged-in users: a title bar with a back button, a SearchView whose
 * text field is length-limited and bound to a stock-code KeyboardAttacher, and three abstract
 * hooks for subclasses. Expanding the search hides the title and the system keyboard and reports
 * an empty query. Each text change is then forwarded to onSearchTextChanged, and closing the
 * search restores the title and calls onSearchClosed. The keyboard helper is created in onCreate
 * and released in onDestroy, so the search field is only usable between those two calls.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public abstract class AbstractSearchActivity extends LoginRequiredActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener, KeyboardAttacher.KeyboardListener {
    private SearchView searchView;
    protected TextView titleView;

    protected abstract int getMaxInputLength();
    protected abstract void onSearchTextChanged(String query);
    protected abstract void onSearchClosed();

    @Override
    public void onClick(View view) {
        // This class is registered as the SearchView's search-click listener, so this branch runs
        // when the search icon is expanded. INVISIBLE keeps the title's layout space, and the
        // empty query lets subclasses reset their results.
        if(view == searchView) {
            titleView.setVisibility(View.INVISIBLE);
            hideKeyboard();
            onSearchTextChanged("");
        }
    }

    @Override
    public final boolean onClose() {
        titleView.setVisibility(View.VISIBLE);
        onSearchClosed();
        // Returning false leaves the SearchView to perform its default close handling after the
        // title is restored.
        return false;
    }

    private KeyboardAttacher keyboardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_search_activity);
        View btn = findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.title);
        searchView = (SearchView) findViewById(R.id.searchView);

        btn.setOnClickListener(backClickListener);
        searchView.setQueryHint(getString(R.string.searchStockHint));
        searchView.setOnSearchClickListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);

        // search_src_text is the SearchView's inner EditText; getMaxInputLength is called here
        // during onCreate, so subclasses must be able to answer before their own setup finishes.
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getMaxInputLength())});

        this.keyboardHelper = new KeyboardAttacher(this);
        this.keyboardHelper.attach(this, editText, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, null, true);
        this.keyboardHelper.setListener(editText, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // keyboardHelper is only assigned in onCreate, so this relies on onCreate having
        // completed.
        this.keyboardHelper.release();
    }

    private void hideKeyboard() {
        // Posted to the view's queue so the window token is read after the current event has been
        // handled.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    @Override
    public final void onHide() {
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.clearFocus();
            }
        });
    }

    @Override
    public final void onShow(EditText editText) {
    }

    @Override
    public final void onDone(EditText editText) {
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; search results come only from
        // text changes.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        // An emptied query dismisses the system keyboard; the outer post plus the post inside
        // hideKeyboard run it two queue passes later. Every change, empty or not, is still passed
        // on and reported as handled.
        if(query.length() == 0) {
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                }
            });
        }
        onSearchTextChanged(query);
        return true;
    }
}
