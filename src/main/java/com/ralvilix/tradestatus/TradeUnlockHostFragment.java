/*
 * Hosts the trade unlock screen by placing a child unlock fragment in its container. The first
 * time the view is created, it picks a password or pattern unlock fragment from the unlockType
 * argument and the stored lock settings, and passes it the login type. When recreated, it finds
 * the existing child instead. In both cases it routes the child's refresh, reset, data-ready and
 * cleared events to the base class.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import cn.com.ralvilix.jl.R;

public final class TradeUnlockHostFragment extends BaseTradeStatusFragment {

    public TradeUnlockHostFragment() {}

    /**
     * Set in onAttach; the host context must implement TradeUnlockListener.
     */
    private TradeUnlockListener unlockListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            unlockListener = (TradeUnlockListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnTradeUnlockListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.getArguments();

        // -1 means no type was given. 0 picks TradeUnlockFragment, 1 picks PatternUnlockFragment,
        // -1 picks by patternLockEnabled, and any other value falls back to TradeUnlockFragment.
        int type;
        // A missing arguments Bundle is treated like an unspecified type.
        if (args == null) {
            type = -1;
        } else {
            type = args.getInt("unlockType", -1);
        }
        View inflatedView = inflater.inflate(R.layout.tradestatus_unlock_fragment, container, false);

        BaseAccountFragment unlockFragment = null;

        // On recreation the child fragment manager restores the child itself, so adding another
        // one would stack a duplicate.
        if (savedInstanceState == null) {
            cn.com.ralvilix.f.l.quotecache.TradeLockSettings lockSettings = cn.com.ralvilix.f.l.quotecache.SettingsHolder.getSettings();
            // Without stored settings no child is added, and no listener is wired.
            if (lockSettings != null) {
                if (type == 0) {
                    unlockFragment = new TradeUnlockFragment();
                } else if (type == 1) {
                    unlockFragment = new PatternUnlockFragment();
                } else if (type == -1) {
                    if (lockSettings.patternLockEnabled) {
                        unlockFragment = new PatternUnlockFragment();
                    } else {
                        unlockFragment = new TradeUnlockFragment();
                    }
                } else {
                    unlockFragment = new TradeUnlockFragment();
                }
                // The child receives this fragment's loginType under the "loginType" key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", this.loginType);
                unlockFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().add(R.id.container_fl, unlockFragment).commit();
            }
        } else {
            // Only a restored child of type BaseAccountFragment gets the listener.
            android.support.v4.app.Fragment f = getChildFragmentManager().findFragmentById(R.id.container_fl);
            if (f instanceof BaseAccountFragment) {
                unlockFragment = (BaseAccountFragment) f;
            }
        }

        if (unlockFragment != null) {
            // The listener is set again on every view creation, because a restored child keeps no
            // reference to it.
            unlockFragment.setListener(new BaseAccountFragment.BaseAccountListener() {
                @Override
                public void onRefresh() {
                    TradeUnlockHostFragment.super.refresh();
                }

                @Override
                public void onReset() {
                    TradeUnlockHostFragment.super.reset();
                }

                @Override
                public void onDataReady() {
                    // Clears the session login flag before hiding the lock content.
                    cn.com.ralvilix.account.query.AccountSession.setLoginFlag(false);
                    TradeUnlockHostFragment.super.showContent(false);
                }

                @Override
                public void onDataCleared() {
                    TradeUnlockHostFragment.super.onCancel();
                }
            });
        }

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (unlockListener != null) {
            // The host is notified each time this view is created, whether or not a child was
            // added.
            unlockListener.onUnlockSucceeded();
        }
    }

    public interface TradeUnlockListener {
        void onUnlockSucceeded();
    }
}
