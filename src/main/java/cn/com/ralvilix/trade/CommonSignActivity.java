/*
 * Takes the user through a list of TipMessage items from the "signlist" extra, one page at a time.
 * Popup items get a protocol-sign page and answer items a question page. signIndex marks the
 * current item: each onSignResult moves it on and shows the next page, and stepping past the last
 * item sets RESULT_OK and finishes. The index survives recreation through saved state. The
 * "canBack" extra can turn off both the toolbar back button and the system back key.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.rightset.ProtocolSignFragment;
import cn.com.ralvilix.trade.rightset.RightQaFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class CommonSignActivity extends LoginRequiredActivity implements SignAgreementFragment.SignAgreementListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolbar;
    private ArrayList<TipMessage> signList;
    private ViewGroup container;
    private boolean canBack = true;
    private DialogPresenter dialogHelper;

    /**
     * Index into signList of the item on screen. It is saved in onSaveInstanceState and restored
     * in onCreate, so a rotation resumes at the same item.
     */
    private int signIndex = 0;

    /**
     * There are three outcomes. A null or empty list shows the empty view and the activity stays
     * open. An index inside the list shows that item. An index past the end finishes with
     * RESULT_OK. For example, with two items, two sign results take the index from 0 to 2, and the
     * activity then closes.
     */
    private void showCurrentSign() {
        int count = 0;
        if (signList != null)
            count = signList.size();

        if (0 == count) {
            dialogHelper.showEmptyView(container, null);
        } else if (signIndex >= 0 && signIndex < count) {
            TradeBaseFragment nextFragment = null;
            TipMessage signItem = signList.get(signIndex);
            // An item that is neither a popup type nor an answer type builds no page, so the
            // screen is not changed for it.
            if (signItem.isPopupType()) {
                // The popup item's type, title, content and web address are copied into a Notice
                // for the sign page.
                Notice notice = new Notice();
                notice.type = signItem.type;
                notice.title = signItem.title;
                notice.content = signItem.content;
                notice.webAddr = signItem.webAddr;

                nextFragment = ProtocolSignFragment.newInstance(loginType, signIndex, notice, signItem.title, null, null, null, "我接受", 0, signItem.answer);
            } else if (signItem.isAnswerType()) {
                nextFragment = RightQaFragment.newInstance(loginType, signItem.type, signItem.request, signItem.answer, null);
            }

            if (nextFragment != null) {
                // The first item is added. Later items replace the previous page, so only one sign
                // page is in the container at a time.
                if (signIndex == 0) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, nextFragment, "").commit();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFragment, "").commit();
                }
            }
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            signIndex = savedInstanceState.getInt("signIndex", 0);

        final Intent intent = getIntent();
        // This may be null, and showCurrentSign then shows the empty view.
        signList = intent.getParcelableArrayListExtra("signlist");
        canBack = intent.getBooleanExtra("canBack", true);

        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (canBack) {
            toolbar.setBackButton(true, backClickListener);
        } else {
            toolbar.setBackButton(false, null);
        }
        container = (ViewGroup) findViewById(R.id.container);

        dialogHelper = DialogFactory.forActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("signIndex", signIndex);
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
    public void onBackPressed() {
        // When canBack is false the back key is ignored, so the screen ends only by passing the
        // last item.
        if (canBack)
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment b = fm.findFragmentById(R.id.container);
            // Only an empty container gets a page here, so a fragment restored after recreation is
            // not replaced.
            if (b == null) {
                showCurrentSign();
            }
        }
    }

    @Override
    public final void showTitle(final String title) {
        toolbar.setTitle(title);
    }

    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onSignResult(int signResult) {
        signIndex++;
        showCurrentSign();
    }

    /**
     * Reports success to the caller and closes. It is also reached after the last item.
     */
    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
