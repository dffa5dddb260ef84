/*
 * Untitled dialog that asks the user to confirm a deletion; it has a delete-all checkbox and a tip
 * that is hidden when AccountSession reports no accounts. The caller sets okListener and
 * cancelListener through the package-visible fields and reads deleteAllBox itself. The buttons
 * only forward their clicks to those listeners, passing the button view. A button does nothing if
 * its listener is null, and no code here dismisses the dialog.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.account.query.AccountSession;

public final class DeleteRegistDialog extends DialogFragment {
    CheckBox deleteAllBox;
    View.OnClickListener cancelListener, okListener;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.delete_regist_dialog, container, false);
        final View okBtn = view.findViewById(R.id.okBtn);
        final View cancelBtn = view.findViewById(R.id.cancelBtn);
        final View tradeLoginTip = view.findViewById(R.id.tradeLoginTip);
        if(!AccountSession.hasAccounts()){
            tradeLoginTip.setVisibility(View.GONE);
        }
        deleteAllBox= (CheckBox) view.findViewById(R.id.deleteAll);
        okBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(final View view) {
                if(okListener!=null)
                    okListener.onClick(okBtn);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if(cancelListener!=null)
                    cancelListener.onClick(cancelBtn);
            }
        });
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the no-title window feature once the view exists, so the dialog shows only the
        // inflated layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
