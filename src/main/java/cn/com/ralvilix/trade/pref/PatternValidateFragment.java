/*
 * Validates the user's existing lock pattern and allows five wrong drawings in total. Each drawing
 * is encoded and compared with the value from SettingsHolder. A match reports success to the host.
 * Each miss raises errorCount and shows the remaining count in red. On the fifth miss, an alert
 * with index 1 is shown instead; confirming it reports failure through onPatternValidated(false).
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.widget.LockPatternView;

import java.util.List;
import cn.com.ralvilix.trade.R;

/**
 * 手势验证界面
 */
public final class PatternValidateFragment extends android.support.v4.app.Fragment implements MessageDialogFragment.ConfirmListener, LockPatternView.OnPatternListener {
    /**
     * Checks a drawn pattern against the saved lockPattern. The host context must implement
     * PatternValidateListener.
     */
    private PatternValidateListener listener;
    private View rootView = null;
    private LockPatternView patternView = null;
    private TextView infoText = null;
    /**
     * Counts wrong drawings for the life of this fragment instance; nothing here resets it, not
     * even a correct drawing.
     */
    private int errorCount = 0;
    private DialogApi dialogHelper = new DialogManager();

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PatternValidateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnValidatePatternListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pref_validate_pattern, container, false);
        patternView = (LockPatternView) rootView.findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        infoText = (TextView) rootView.findViewById(R.id.info_tv);
        infoText.setText("请输入原手势密码");

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onValidateReady();
        }
    }

    @Override
    public final void onPatternDrawn(final List<LockPatternView.Cell> pattern) {
        // If no pattern is saved, code is null and every drawing counts as wrong.
        final String code = SettingsHolder.getSettings().lockPattern;
        final String patternCode = LockPatternView.patternToString(pattern);
        // The hint is hidden on every drawing and shown again only after a miss with attempts
        // left.
        infoText.setVisibility(View.GONE);
        if (code != null && code.equals(patternCode)) {
            if (listener != null) {
                listener.onPatternValidated(true);
            }
        } else {
            errorCount++;
            // five wrong attempts are allowed before the user must log in again
            final int leftcount = 5 - errorCount;

            // For example, the third miss leaves 2 and shows the red count, while the fifth leaves
            // 0 and opens the alert.
            if (leftcount > 0) {
                infoText.setText("密码错误，您还可以输入" + leftcount + "次");
                infoText.setTextColor(Color.RED);
                infoText.setVisibility(View.VISIBLE);
                // Cleared only on the retry path; after the last miss the drawing stays on screen
                // behind the alert.
                patternView.clearPattern();
            } else {
                final String msg = "\n您已连续" + errorCount + "次输错手势密码\n请重新登录交易。\n";
                // Index 1 identifies this alert when onConfirm is called back.
                dialogHelper.showAlertWithTitle(null, msg,
                        "重新登录", getActivity(), 1);
            }
        }
    }

    @Override
    public final void onConfirm(final int index) {
        // Only index 1, the alert for too many misses, leads to a call to the host.
        switch (index) {
            case 1:
                listener.onPatternValidated(false);
                break;
        }
    }


    public interface PatternValidateListener {
        void onPatternValidated(boolean success);
        void onValidateReady();
    }
}
