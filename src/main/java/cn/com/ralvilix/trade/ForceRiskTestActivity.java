/*
 * Runs a risk test that must be completed or explicitly quit, reporting the outcome as the
 * activity result. onResume places RiskTestFragment once login has been launched. Test results go
 * to ForceRiskResultNoticeActivity (request 180), whose result is passed straight on. When the
 * test calls onTestRequired, the finish title and message from the RiskTips extra, if present, are
 * shown in a dialog before finishing with RESULT_OK. Back pops nothing; it asks whether to quit,
 * and confirming cancels.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.f.l.rating.RiskTips;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.risktest.RiskTestFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class ForceRiskTestActivity extends LoginRequiredActivity implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, RiskTestFragment.RiskTestFragmentListener {

    protected RiskTips testEntity;
    protected CommonToolBar toolBar;
    protected DialogPresenter dialogManager = DialogFactory.forActivity(this);

    @Override
    public final void onConfirm(int code) {
        switch (code) {
            // Code 3 is the dialog shown by onTestRequired; confirming it ends with RESULT_OK.
            case 3: {
                setResult(RESULT_OK);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onOk(int code) {
        switch (code) {
            // Code 1 is the quit dialog from onBackPressed; confirming it ends with
            // RESULT_CANCELED.
            case 1: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int code) {
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        // Only request 180 is handled. Any result other than RESULT_OK is reported as
        // RESULT_CANCELED.
        if (request == 180) {
            if (result == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always shows this dialog and never closes the activity
        // directly.
        dialogManager.showConfirmWithTexts(getString(R.string.quitTest), getString(R.string.rzrqQuitTestTip),
                null,
                null,
                1);
    }

    @Override
    public final void onResultReady(ArrayList<TipMessage> tmsgs) {
        Intent intent = new Intent(this, ForceRiskResultNoticeActivity.class);
        intent.putExtra("signlist", tmsgs);
        // The notice screen is told back is not allowed there.
        intent.putExtra("canBack", false);
        startActivityForResult(intent, 180);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.common_activity);
        this.toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        this.toolBar.setBackButton(true, backClickListener);
        // Null when the extra is absent; onTestRequired then finishes with no dialog.
        testEntity = (RiskTips) getIntent().getParcelableExtra("testEntity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The test is added only after login has been launched and only into an empty container,
        // so resuming does not restart it.
        if (loginLaunched && (getSupportFragmentManager().findFragmentById(R.id.container) == null)) {
            Fragment frag = new RiskTestFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onViewReady() {
        // Set the TextRes against the titlebar
        if (toolBar != null)
            toolBar.setTitle(getString(R.string.riskTest));
    }

    @Override
    public final void onTestRequired() {
        String okTitle = null, okMessage = null;
        if (testEntity != null) {
            okTitle = testEntity.forceFinishTitle;
            okMessage = testEntity.forceFinishTips;
        }
        // The title alone decides whether the dialog is shown; the message may still be null.
        if (okTitle != null) {
            dialogManager.showConfirmWithCode(okTitle, okMessage, null, 3);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
