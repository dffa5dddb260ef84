/*
 * Shows a product's e-contract signing overview and its separate agreement documents for the
 * product code passed in the intent. onCreate reads ofCode, and onResume places SignMainFragment
 * once login has been launched. Clicks on the overview replace it with an AgreeFragment for the
 * chosen document, kept on the back stack. Signing itself is handed to EContractSignActivity.
 * Returning to the overview with back restores its title and clears the toolbar's right slot.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.fund.query.sign.EconInfo;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.econtract.AgreeFragment;
import cn.com.ralvilix.trade.econtract.SignMainFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class EContractCheckActivity extends LoginRequiredActivity implements SignMainFragment.SignMainListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolBar;
    private String ofCode;

    @Override
    public final void onReady() {
        // Product code "AA0007" gets its own title; any other code, or none, gets the generic
        // e-contract title. Checking null first keeps equals from being called on a missing extra.
        if (ofCode != null && ofCode.equals("AA0007")) {
            toolBar.setTitle(getString(R.string.joinMercury1));
        } else {
            toolBar.setTitle(getString(R.string.econtractSign));
        }
    }

    @Override
    public final void onSign(EconInfo econInfo) {
        Intent intent = new Intent(this, EContractSignActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("econtractSignInfo", econInfo);
        // Request code 4 tags the result returned by the signing activity.
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onYdsClick(String ofCode) {
        // Each document click passes its own step code (1 here, 3 and 4 below) with the product
        // code to showSignStep.
        showSignStep(1, ofCode);
    }

    @Override
    public final void onRiskAnnounceClick(String ofCode) {
        showSignStep(3, ofCode);
    }

    @Override
    public final void onEcontractClick(String ofCode) {
        showSignStep(4, ofCode);
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof ContentFragment) {
            ((ContentFragment) frag).updateTextSize();
        }
    }

    @Override
    public void onBackPressed() {
        // The support FragmentActivity pops the back stack at once inside super.onBackPressed, so
        // the lookup below sees the screen now showing; with an empty stack the activity finishes
        // instead.
        super.onBackPressed();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof SignMainFragment) {
            onReady();
            // Clears the right slot, which may still hold the font-size button from a document
            // screen.
            toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.common_activity);
        this.toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        this.toolBar.setBackButton(true, backClickListener);
        ofCode = getIntent().getStringExtra("ofCode");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the overview only after login has been launched and only into an empty container,
        // so resuming or a restored fragment does not create a duplicate.
        if (loginLaunched && (getSupportFragmentManager().findFragmentById(R.id.container) == null)) {
            Fragment frag = new SignMainFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putString("ofCode", this.ofCode);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
        }
    }

    private void showSignStep(int code, String ofCode) {
        Fragment frag = AgreeFragment.newInstance(code, ofCode);
        // newInstance may or may not have set arguments. Reusing its Bundle keeps what it stored
        // while adding loginType, and a fresh Bundle covers the null case.
        Bundle args = frag.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("loginType", loginType);
        frag.setArguments(args);
        // Replacing with a back-stack entry lets back return to SignMainFragment, which
        // onBackPressed then retitles.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "").addToBackStack(null).commit();
    }

    @Override
    public final void showTitle(String title) {
        toolBar.setTitle(title);
    }

    @Override
    public final void onTextContentShown() {
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
    }
}
