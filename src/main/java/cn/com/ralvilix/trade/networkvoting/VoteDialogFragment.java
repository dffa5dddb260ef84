/*
 * Shows a one-click voting dialog with agree, disagree and abstain choices and a numeric count
 * field. show() packs the two back-view flags into the arguments and hands over the listener.
 * onCreate reads the flags, and onViewCreated hides each back view whose flag is false. On OK, the
 * checked choice becomes "1", "2" or "3", or an empty string if none is checked. That code and the
 * entered text go to VoteSubmitListener, and then the dialog closes.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.com.ralvilix.trade.R;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

/**
 * 网络投票一键投票对话框
 */
public final class VoteDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText inputEdit;
    private VoteSubmitListener listener;
    private RadioGroup voteRadioGroup;
    private View okButton, cancelButton, leftBackView, pageBackView;
    private boolean showLeftBack, showPageBack;
    private KeyboardAttacher keyboard;

    /**
     * The flags travel in the arguments under "L" and "P", which onCreate reads back. The listener
     * is set directly on the instance, not in the arguments; a fragment listener is also kept as
     * the target fragment, which a recreated dialog reads back.
     */
    public static void show(FragmentActivity fm, VoteSubmitListener listener, boolean pageBack, boolean showLBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("L", showLBack);
        bundle.putBoolean("P", pageBack);
        VoteDialogFragment dialog = new VoteDialogFragment();
        dialog.listener = listener;
        if (listener instanceof Fragment)
            dialog.setTargetFragment((Fragment) listener, 0);
        dialog.setArguments(bundle);
        dialog.show(fm.getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so the dialog must be created through
        // show(), which always sets them.
        showLeftBack = bundle.getBoolean("L");
        showPageBack = bundle.getBoolean("P");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_networkvoting_one_vote_dialog, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        okButton = view.findViewById(R.id.okBtn);
        cancelButton = view.findViewById(R.id.cancelBtn);
        leftBackView = view.findViewById(R.id.lback);
        pageBackView = view.findViewById(R.id.pback);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (!showLeftBack)
            leftBackView.setVisibility(View.GONE);
        if (!showPageBack)
            pageBackView.setVisibility(View.GONE);
        inputEdit = view.findViewById(R.id.input);
        // The count field gets the custom pure-number keyboard.
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), inputEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
        voteRadioGroup = view.findViewById(R.id.select);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(okButton)) {
            // Stays empty when no choice is checked, and is passed on that way.
            String selectId = "";
            int id = voteRadioGroup.getCheckedRadioButtonId();
            if (id == R.id.agree) {
                selectId = "1";
            } else if (id == R.id.disagree) {
                selectId = "2";
            } else if (id == R.id.abandon) {
                selectId = "3";
            }
            String input = inputEdit.getText().toString();
            // 委托确认
            if (listener == null && getTargetFragment() instanceof VoteSubmitListener)
                listener = (VoteSubmitListener) getTargetFragment();
            if (listener != null)
                listener.submitVote(selectId, input);
            // The dialog closes even when no listener is found, and the vote is then dropped.
            dismiss();
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
    }

    public interface VoteSubmitListener {
        void submitVote(String select, String voteCount);
    }
}
