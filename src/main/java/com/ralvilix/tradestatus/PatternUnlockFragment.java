/*
 * Checks a drawn unlock pattern against the one saved in SettingsHolder's settings. A match
 * reports success to the inherited presenter. A mismatch counts as a failure and shows the
 * remaining tries in infoTv. After five failed patterns in a row, the pattern view is cleared and
 * disabled, and the message asks for a fresh login with the trade password. The three optional
 * buttons send clicks to the inherited listener, and onCreateView must run first because it fills
 * every view field the callbacks use.
 */
package com.ralvilix.tradestatus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.widget.LockPatternView;


import java.util.List;
import cn.com.ralvilix.jl.R;

public final class PatternUnlockFragment  extends BaseAccountFragment implements View.OnClickListener, LockPatternView.OnPatternListener {
    private View rootView = null;
    private LockPatternView lockPatternView = null;
    private TextView custNoTv = null;
    private TextView infoTv = null;
    private TextView forgetButton = null;
    private Button exitTradeButton = null;
    private Button cancelButton = null;

    /**
     * Failed attempts for this fragment instance; a success does not reset it, and five is the
     * lockout limit used in the checks below.
     */
    private int errorCount=0;
    @Override
    public void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        // Patterns still delivered after lockout are cleared without being checked.
        if (errorCount >= 5) {
            lockPatternView.clearPattern();
            return;
        }
        String userPattern = SettingsHolder.getSettings().lockPattern;
        String inputPattern = LockPatternView.patternToString(pattern);
        infoTv.setVisibility(View.GONE);
        // A null saved pattern matches nothing, so every attempt then counts as a failure.
        if ( userPattern!=null && userPattern.equals(inputPattern)) {
            // 手势匹配，解锁成功
            presenter.onUnlockSuccess();
        }else{
            errorCount += 1;
            // Example: the second wrong pattern gives errorCount 2 and leftCount 3, so the message
            // offers 3 more tries; the fifth gives 0 and takes the lockout branch.
            int leftCount = 5-errorCount;
            if (leftCount > 0) {
                infoTv.setText("密码错误，您还可以输入"+leftCount+"次");
                infoTv.setTextColor(Color.RED);
                infoTv.setVisibility(View.VISIBLE);
                lockPatternView.clearPattern();
            }else{
                infoTv.setText(new StringBuilder("您已连续").append(errorCount)
                        .append("次输错手势，手势密码解锁已关闭，请用交易密码重新登录。").toString());
                infoTv.setTextColor(Color.RED);
                infoTv.setVisibility(View.VISIBLE);
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set; a button missing from the layout stays
        // null, so equals never matches it.
        if(listener!=null) {
            if (v.equals(exitTradeButton)) {
                listener.onRefresh();
            } else if (v.equals(forgetButton)) {
                listener.onReset();
            } else if (v.equals(cancelButton)) {
                listener.onDataCleared();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        rootView = inflater.inflate(R.layout.tradestatus_patternunlock_fragment, container, false);
        lockPatternView = rootView.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        custNoTv = rootView.findViewById(R.id.custno_tv);
        infoTv = rootView.findViewById(R.id.info_tv);
        forgetButton = rootView.findViewById(R.id.forgetBut);
        exitTradeButton = rootView.findViewById(R.id.exitTradeBut);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        if (forgetButton != null) {
            forgetButton.setOnClickListener(this);
        }
        if (exitTradeButton != null) {
            exitTradeButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        // The label resource and the base class's masked id are joined with a colon.
        custNoTv.setText(getString(R.string.custId)+":"+getMaskedAccountId());
        infoTv.setVisibility(View.GONE);
        return rootView;
    }
}
