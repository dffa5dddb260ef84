/*
 * Shows the stored rating (level, score and test date) with a retest button. The host activity
 * must implement ResultFragmentListener: onViewCreated tells it the result view is ready, and a
 * tap on retest calls it. onViewCreated also creates the RiskRatingQuery, which onResume uses to
 * load the rating with the account's session key. The query's callbacks fill the text views or
 * show a toast or error.
 */
package cn.com.ralvilix.trade.risktest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.f.l.rating.RiskRatingQuery;
import cn.com.ralvilix.f.l.rating.RiskRatingResult;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;

import com.net.task.ErrorCode;

public final class RiskTestResultFragment extends TradeBaseFragment implements View.OnClickListener, RiskRatingQuery.RiskRatingListener {
    private ResultFragmentListener listener;
    private TextView scoreText;
    private TextView riskLevelText;
    private TextView testDateText;
    private Button retestButton;

    private DialogApi messageHelper = new DialogManager();
    /**
     * Created in onViewCreated, which the fragment lifecycle runs before onResume, so it is set by
     * the time onResume loads.
     */
    private RiskRatingQuery resultLoader;

    @Override
    public final void onError(String message) {
        messageHelper.showToast(getActivity(), message, null);
    }

    @Override
    public final void onRatingResult(RiskRatingResult result) {
        riskLevelText.setText(result.ratingLevelName);
        scoreText.setText(result.surveyScore);
        // The date follows a fixed label prefix.
        testDateText.setText("评测日期:" + result.ratingDate);
    }

    @Override
    public final void onRawResult(ErrorCode errorCode) {
        messageHelper.showError(getActivity(), errorCode);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ResultFragmentListener) context;
        } catch (ClassCastException e) {
            // Fails fast if the host activity does not implement ResultFragmentListener.
            throw new ClassCastException(context.toString() + " must implement OnResultListener");
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.equals(retestButton)) {
            if (listener != null) {
                listener.onRetestClicked();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.risktest_result_fragment, container, false);
        scoreText = (TextView) view.findViewById(R.id.scoreTv);
        riskLevelText = (TextView) view.findViewById(R.id.riskLevelDescTv);
        testDateText = (TextView) view.findViewById(R.id.testDateTv);
        retestButton = (Button) view.findViewById(R.id.retestBut);
        retestButton.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        LoginAccount account = AccountSession.getAccount(loginType);
        // Loads only when an account exists for this login type and AccountSession.isLoginFlag()
        // is false; otherwise nothing is requested on this resume.
        if (account != null && !AccountSession.isLoginFlag()) {
            resultLoader.specialLoad(account.sessionKey);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is notified before resultLoader is created; the load itself waits for onResume.
        if (listener != null) {
            listener.onResultReady();
        }
        resultLoader = new RiskRatingQuery(this);
    }

    public interface ResultFragmentListener {
        void onResultReady();

        void onRetestClicked();
    }
}
