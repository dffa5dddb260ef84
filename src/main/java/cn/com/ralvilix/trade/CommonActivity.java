/*
 * Generic login-gated host that shows one fragment, chosen by the "funcType" extra, in a shared
 * container. Only funcType 1, which maps to TradeContentFragment, produces a page. onResume places
 * the page once the login step has run and the container is empty, and gives it the "functionArgs"
 * bundle as its arguments. Title and font-size callbacks from ContentFragment update the toolbar
 * and the page.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

public class CommonActivity extends LoginRequiredActivity implements ContentFragment.ContentFragmentListener {
    private CommonToolBar toolbar;
    /**
     * Defaults to 0 when the extra is missing, which leaves the container empty.
     */
    private int funcType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
        funcType = getIntent().getIntExtra("funcType", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment b = fm.findFragmentById(R.id.container);
            // An empty container check keeps a restored fragment and stops a duplicate on every
            // resume.
            if (b == null) {
                Fragment f;
                switch (funcType) {
                    case 1:
                        f = new TradeContentFragment();
                        break;
                    default:
                        f = null;
                        break;
                }
                if (f != null) {
                    final Intent intent = getIntent();
                    final Bundle bundleExtra = intent.getBundleExtra("functionArgs");
                    // Without "functionArgs" the fragment gets no arguments bundle at all, not an
                    // empty one.
                    if (bundleExtra != null) {
                        f.setArguments(bundleExtra);
                    }
                    // The container is known to be empty here, so replace acts the same as add.
                    fm.beginTransaction().replace(R.id.container, f).commit();
                }
            }
        }
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment instanceof ContentFragment) {
            ((ContentFragment) fragment).updateTextSize();
        }
    }

    @Override
    public final void showTitle(final String title) {
        // The null check covers a title callback that arrives when no toolbar view was found.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }
}
