/*
 * Shows one toggle for push notifications. The toggle starts on only when a common or credit login
 * flag is saved and AppConfig reports push as enabled. When logged in, flipping it stores the
 * choice in AppConfig and MsgService; otherwise it asks the host, captured in onAttach, to handle
 * login.
 */
package cn.com.ralvilix.home.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.msgservice.MsgService;

public final class PushSettingFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener {
    private PushSettingListener listener;
    public ToggleButton pushToggle;
    /**
     * Outside code sets this to change pushToggle without onCheckedChanged writing anything; while
     * it is true, onCheckedChanged returns at once.
     */
    public boolean suppressListener = false;

    public interface PushSettingListener {
        void onLoginRequired();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (PushSettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PushSettingListener");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.push_setting_fragment, container, false);
        pushToggle = view.findViewById(R.id.button);
        // Without a saved login flag, the toggle starts off even if push is stored as enabled.
        if (AccountInfoStore.hasSavedFlag(LoginType.LOGIN_TYPE_COMMON) || AccountInfoStore.hasSavedFlag(LoginType.LOGIN_TYPE_CREDIT))
            if (AppConfig.isPushEnabled()) {
                pushToggle.setChecked(true);
            }
        // Attached after the initial setChecked, so showing the stored state does not save it
        // again.
        pushToggle.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressListener) return;
        if (AccountInfoStore.hasSavedFlag(LoginType.LOGIN_TYPE_COMMON) || AccountInfoStore.hasSavedFlag(LoginType.LOGIN_TYPE_CREDIT)) {
            AppConfig.setPushEnabled(isChecked);
            MsgService.setPushEnabled(getContext(), isChecked);
        } else {
            listener.onLoginRequired();
        }
    }
}
