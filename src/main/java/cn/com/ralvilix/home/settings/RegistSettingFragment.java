/*
 * Shows registration details (a masked phone number, the registration time, the device identifier
 * and the SIM identifier) and offers a delete action. The delete button opens DeleteRegistDialog.
 * Confirming passes the state of its delete-all checkbox to the host context, which onAttach
 * requires to implement DeleteConfirmListener. The registration time is read from
 * PhoneNumHolder.phoneNumCache; if that is empty, it is loaded from LocalStorage and written back
 * there.
 */
package cn.com.ralvilix.home.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class RegistSettingFragment extends Fragment {
    /**
     * The host context, set in onAttach. It is used only when the delete dialog is confirmed.
     */
    private DeleteConfirmListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of the wrong type fails at attach time, with a message naming its class,
            // rather than later when delete is confirmed.
            this.listener = (DeleteConfirmListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + DeleteConfirmListener.class.getName());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.regist_setting_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        String registTime;
        super.onViewCreated(view, bundle);
        TextView phoneText = (TextView) view.findViewById(R.id.phone);
        TextView deviceText = (TextView) view.findViewById(R.id.device);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        TextView simText = (TextView) view.findViewById(R.id.sim);
        View simBack = view.findViewById(R.id.simBack);
        view.findViewById(R.id.delete).setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                // A fresh dialog is built on each tap, and both of its buttons dismiss it before
                // doing anything else.
                final DeleteRegistDialog deleteRegistDialog = new DeleteRegistDialog();
                View.OnClickListener okClick = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        deleteRegistDialog.dismiss();
                        boolean isChecked = deleteRegistDialog.deleteAllBox.isChecked();
                        // The checkbox state is passed as deleteAll; what gets removed is decided
                        // by the host.
                        RegistSettingFragment.this.listener.onConfirm(isChecked);
                    }
                };
                View.OnClickListener cancelClick = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        deleteRegistDialog.dismiss();
                    }
                };
                deleteRegistDialog.okListener = okClick;
                deleteRegistDialog.cancelListener = cancelClick;
                // The dialog is shown through the child fragment manager, so it belongs to this
                // fragment, with an empty tag.
                deleteRegistDialog.show(RegistSettingFragment.this.getChildFragmentManager(), "");
            }
        });
        String phoneNum = PhoneNumHolder.getPhoneNum();
        // Keeps the first three characters and everything from index 7 on. For example,
        // "12345678901" shows as "123****8901".
        if (phoneNum != null) {
            // Mask the middle digits of the phone number
            phoneText.setText(phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length()));
        }
        String cached = PhoneNumHolder.phoneNumCache;
        // An empty string counts as missing. The value loaded from storage is written back to the
        // cache, so later views skip the storage read.
        if (cached == null || cached.length() <= 0) {
            registTime = LocalStorage.loadString(PrefKeys.registDate);
            PhoneNumHolder.phoneNumCache = registTime;
        } else {
            registTime = cached;
        }
        timeText.setText(registTime);
        deviceText.setText(DeviceInfo.imei);
        // When there is no SIM identifier, the whole SIM row is hidden instead of showing an empty
        // value.
        if (DeviceInfo.imsi == null || DeviceInfo.imsi.length() == 0) {
            simBack.setVisibility(View.GONE);
        } else {
            simText.setText(DeviceInfo.imsi);
        }
    }

    /**
     * Must be implemented by the context that hosts RegistSettingFragment.
     */
    public interface DeleteConfirmListener {
        void onConfirm(boolean deleteAll);
    }
}
