/*
 * Builds and shows a non-cancelable dialog that either asks for confirmation or lists key/value
 * pairs, and reports which button was pressed back to its caller. The static show methods pack the
 * title, button texts and either a message or key/value arrays into the fragment arguments.
 * onCreateView binds the views, and onViewCreated reads those arguments back and chooses between a
 * text body and a list. Each button dismisses the dialog and then calls ConfirmListener, first on
 * the target fragment with its request code, otherwise on the host activity with the CODE
 * argument.
 */
package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ConfirmDialog extends ImmersiveDialogFragment {
    private TextView titleView, contentView;
    private Button cancelButton, okButton;
    private RecyclerView choiceList;

    /**
     * Implemented by the target fragment or by the host activity, and the dialog checks the
     * fragment first. The int is the code the caller passed to the show method.
     */
    public interface ConfirmListener {
        void onOk(int code);

        void onCancelPressed(int code);
    }

    /**
     * Routes results through the target fragment: the code becomes the target request code and no
     * CODE argument is stored. Any exception from show is printed and swallowed, so a failed show
     * reports nothing to the caller.
     */
    public static void showConfirm(String title, String text, String okText, String cancelText, android.support.v4.app.Fragment caller, int code) {
        final Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TEXT", text);
        args.putString("OK_TEXT", okText);
        args.putString("CANCEL_TEXT", cancelText);
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setCancelable(false);
        dialog.setArguments(args);
        dialog.setTargetFragment(caller, code);
        if (caller != null && caller.getActivity() != null && caller.getActivity().getSupportFragmentManager() != null)
            try {
                dialog.show(caller.getFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Used when there is no fragment to target. The code is kept in the arguments under CODE, and
     * the buttons fall back to calling the activity if it implements ConfirmListener.
     */
    public static void showConfirmInActivity(String title, String text, String okText, String cancelText, android.support.v4.app.FragmentActivity caller, int code) {
        final Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TEXT", text);
        args.putString("OK_TEXT", okText);
        args.putString("CANCEL_TEXT", cancelText);
        args.putInt("CODE", code);
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setCancelable(false);
        dialog.setArguments(args);
        if (caller != null && caller.getSupportFragmentManager() != null)
            try {
                dialog.show(caller.getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Stores no TEXT, so onViewCreated always takes the list branch. It also stores no
     * CANCEL_TEXT, so the cancel button shows the platform cancel label.
     */
    public static void showChoice(String title, String[] keys, String[] keysValue, String okText, android.support.v4.app.Fragment caller, int code) {
        final Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putStringArray("KEYS", keys);
        args.putStringArray("VALUES", keysValue);
        args.putString("OK_TEXT", okText);

        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setCancelable(false);
        dialog.setArguments(args);
        dialog.setTargetFragment(caller, code);
        if (caller != null && caller.getActivity() != null && caller.getActivity().getSupportFragmentManager() != null)
            try {
                dialog.show(caller.getFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_dialogfra, container, false);
        titleView = view.findViewById(R.id.titleTv);
        cancelButton = view.findViewById(R.id.cancelBtn);
        okButton = view.findViewById(R.id.okBtn);
        choiceList = view.findViewById(R.id.rcvView);
        contentView = view.findViewById(R.id.contentTv);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = this.getArguments();

        CharSequence title = args.getString("TITLE");
        // A missing title falls back to a fixed default string. Missing button texts fall back to
        // the platform ok and cancel labels.
        title = title != null ? title : "温馨提示";
        titleView.setText(title);

        CharSequence okText = args.getString("OK_TEXT");
        okText = okText != null ? okText : this.getText(android.R.string.ok);
        okButton.setText(okText);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                dismiss();

                // If no listening target fragment is set, getInt returns 0 when CODE was never
                // stored, which is the case for the fragment-based show methods.
                if (getTargetFragment() != null && getTargetFragment() instanceof ConfirmListener)
                    ((ConfirmListener) getTargetFragment()).onOk(getTargetRequestCode());
                else if (getActivity() != null && getActivity() instanceof ConfirmListener)
                    ((ConfirmListener) getActivity()).onOk(args.getInt("CODE"));
            }
        });

        CharSequence cancelText = args.getString("CANCEL_TEXT");
        cancelText = cancelText != null ? cancelText : this.getText(android.R.string.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(final View view) {
                dismiss();

                if (getTargetFragment() != null && getTargetFragment() instanceof ConfirmListener)
                    ((ConfirmListener) getTargetFragment()).onCancelPressed(getTargetRequestCode());
                else if (getActivity() != null && getActivity() instanceof ConfirmListener)
                    ((ConfirmListener) getActivity()).onCancelPressed(args.getInt("CODE"));
            }
        });

        // Non-empty TEXT selects the message body and hides the list. Null or empty text, as from
        // showChoice, shows the list instead. If neither TEXT nor KEYS was given, the adapter
        // receives null keys and the list has no rows.
        String text = args.getString("TEXT");
        if (text != null && text.length() > 0) {
            contentView.setText(text);
            contentView.setVisibility(View.VISIBLE);
            choiceList.setVisibility(View.GONE);
        } else {
            final String[] keys = args.getStringArray("KEYS");
            final String[] values = args.getStringArray("VALUES");
            choiceList.setVisibility(View.VISIBLE);
            final KeyValueAdapter adapter = new KeyValueAdapter(keys, values);
            choiceList.setAdapter(adapter);
            // A vertical linear layout gives one row per key, and over-scroll is turned off.
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            choiceList.setLayoutManager(manager);
            choiceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
