/*
 * Records a new lock pattern by having the user draw it twice. The stage field drives updateStage.
 * Stage 1 asks for a first drawing and clears earlier input. Stage 3 asks for a repeat. Stage 4
 * acts on the comparison made in onPatternDrawn: a match sends the encoded pattern through
 * onPatternSaved and, one second later, calls onPatternSetupDone; a mismatch resets everything to
 * take a new first drawing. Drawings under four cells are rejected without changing the stage. The
 * host context must implement PatternSetupListener.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.widget.LockPatternSmallView;
import cn.com.ralvilix.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;
import cn.com.ralvilix.trade.R;

public final class PatternSetupFragment extends android.support.v4.app.Fragment implements LockPatternView.OnPatternListener {
    private PatternSetupListener setupListener;
    private LockPatternView patternView;
    private LockPatternSmallView smallPatternView;
    private TextView infoText = null;
    /**
     * Only the values 1, 3 and 4 are handled by updateStage; any other value leaves the screen
     * unchanged.
     */
    private int stage;
    /**
     * Holds a copy of the first accepted drawing; null means the next accepted drawing is treated
     * as the first.
     */
    private List<LockPatternView.Cell> firstPattern;
    /**
     * Set by comparing the second drawing with the first, and read only in stage 4.
     */
    private boolean patternMatched = false;

    private void updateStage() {
        switch (stage) {
            case 1:
                infoText.setText(getString(R.string.drawPatternImage));
                firstPattern = null;
                patternMatched = false;
                patternView.clearPattern();
                patternView.inputEnabled = true;
                break;
            case 3:
                infoText.setText(getString(R.string.drawPatternImageAgain));
                patternView.clearPattern();
                patternView.inputEnabled = true;
                break;
            case 4:
                if (patternMatched) {
                    // The first drawing is encoded, which on a match equals the second drawing.
                    String patternCode = LockPatternView.patternToString(firstPattern);
                    setupListener.onPatternSaved(patternCode);
                    infoText.setText(getString(R.string.setSuccess));
                    // Input stays off so no further drawing can start during the delay before the
                    // host is told.
                    patternView.inputEnabled = false;
                    // The one second delay leaves the success text visible. The host is told on
                    // the UI thread, where its fragment changes belong.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            setupListener.onPatternSetupDone();
                        }
                    }, 1000);
                } else {
                    infoText.setText(getString(R.string.drawDifferTip));
                    firstPattern = null;
                    patternMatched = false;
                    patternView.clearPattern();
                    patternView.inputEnabled = true;

                    // Clears the small preview that showed the rejected first drawing.
                    smallPatternView.setChoosePattern(null);
                }
                break;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            setupListener = (PatternSetupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSetupPatternListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_lock_pattern, container, false);
        patternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);

        smallPatternView = (LockPatternSmallView) view.findViewById(R.id.lock_patternSmall);
        infoText = (TextView) view.findViewById(R.id.info_tv);

        // Each newly created view starts from stage 1, dropping any first drawing kept from an
        // earlier view.
        stage = 1;
        updateStage();
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (setupListener != null) {
            setupListener.onPatternSetupReady();
        }
    }

    @Override
    public final void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        // For example, a three-cell drawing shows the tip and clears the view, but firstPattern
        // and stage stay as they were. A short second attempt therefore keeps the first drawing.
        if (pattern.size() < 4) {
            infoText.setText("至少连接4个点，请重新绘制");
            patternView.clearPattern();
            return;
        }
        if (firstPattern == null) {
            // A copy is stored so the kept first drawing is not the same list object that the view
            // passed in.
            firstPattern = new ArrayList<>(pattern);
            smallPatternView.setChoosePattern(pattern);
            stage = 3;
            updateStage();
        } else {
            // List.equals compares cells in order using Cell.equals. The same cells drawn in
            // another order therefore count as a mismatch.
            patternMatched = firstPattern.equals(pattern);
            stage = 4;
            updateStage();
        }
    }

    public interface PatternSetupListener {
        void onPatternSaved(String lockPattern);

        void onPatternSetupReady();

        void onPatternSetupDone();
    }
}
