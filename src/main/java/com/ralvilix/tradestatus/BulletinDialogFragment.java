/*
 * Shows a non-cancelable dialog listing bulletin messages and reports what the user does with
 * them. A static helper packs the list and a callback code into the arguments. onCreate unpacks
 * them, and onViewCreated hands the list to the BulletinAdapter built in onCreateView. User
 * actions go through BulletinDialogListener, looked up first on the target fragment and then on
 * the host activity. OK dismisses the dialog and reports the callback code. Cancel reports the
 * bulletin the adapter flagged as a link. Tapping a row in a multi-item list reports that row's
 * bulletin.
 */
package com.ralvilix.tradestatus;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import cn.com.ralvilix.jl.R;

/**
 * Dialog fragment containing bulletin items.
 */
public final class BulletinDialogFragment extends DialogFragment {
    private RecyclerView recyclerView;
    private BulletinAdapter adapter;
    private Button okButton;
    private Button cancelButton;

    /**
     * Zero when the dialog is shown for an activity. Passed back unchanged to onBulletinConfirmed.
     */
    private int callbackCode;
    private ArrayList<MessageRecord> bulletins;
    /**
     * Set when the adapter reports a link item, and null until then. Cancel passes on this value.
     */
    private MessageRecord selectedBulletin;

    public interface BulletinDialogListener {
        void onBulletinTapped(MessageRecord selectedBulletin);
        void onBulletinConfirmed(int callbackCode);
        void onBulletinCancelled(MessageRecord selectedBulletin);
    }

    /**
     * Shows the dialog over the fragment's activity with the fragment as target, so the target
     * gets listener calls ahead of the activity. Returns silently when the fragment, its activity
     * or the fragment manager is missing. Exceptions from show are printed and not rethrown.
     */
    public static void showForFragment(Fragment fragment, ArrayList<MessageRecord> bulletins, int callbackCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("bulletinData", bulletins);
        args.putInt("callbackCode", callbackCode);

        BulletinDialogFragment dialogFragment = new BulletinDialogFragment();
        // Back presses and outside touches cannot close the dialog. Within this class only the OK
        // handler dismisses it.
        dialogFragment.setCancelable(false);
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(fragment, callbackCode);
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().getSupportFragmentManager() == null) {
            return;
        }

        try {
            // No tag is given, so the dialog cannot be found by tag later.
            String fragmentTag = null;
            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showForFragment but without a target, so listener calls fall back to the
     * activity, and the callback code is always 0.
     */
    public static void showForActivity(FragmentActivity activity, ArrayList<MessageRecord> bulletins) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("bulletinData", bulletins);
        args.putInt("callbackCode", 0);

        BulletinDialogFragment dialogFragment = new BulletinDialogFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.setArguments(args);
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }

        try {
            String fragmentTag = null;
            dialogFragment.show(activity.getSupportFragmentManager(), fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list and code from the arguments, which the framework keeps when it
        // recreates the fragment.
        Bundle args = getArguments();
        if (args != null) {
            bulletins = args.getParcelableArrayList("bulletinData");
            callbackCode = args.getInt("callbackCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tradestatus_bulletin_dialog, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcvView);
        // Vertical linear layout for the bulletin rows.
        LinearLayoutManager linearLayoutManger = new LinearLayoutManager(getContext());
        linearLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManger);

        adapter = new BulletinAdapter(new BulletinAdapter.BulletinListener() {
            @Override
            public void onLinkFound(MessageRecord bulletin) {
                selectedBulletin = bulletin;
                cancelButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDetailRequested(MessageRecord bulletin) {
                // The lookup prefers the target fragment and falls back to the activity. If
                // neither implements the interface, the tap is ignored. The same lookup repeats in
                // each button handler.
                BulletinDialogListener dialogListener = null;
                if (getTargetFragment() != null && getTargetFragment() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getActivity();
                }

                if (dialogListener != null) {
                    dialogListener.onBulletinTapped(bulletin);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();

                BulletinDialogListener dialogListener = null;
                if (getTargetFragment() != null && getTargetFragment() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getActivity();
                }

                if (dialogListener != null) {
                    dialogListener.onBulletinConfirmed(callbackCode);
                }
            }
        });

        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                BulletinDialogListener dialogListener = null;
                if (getTargetFragment() != null && getTargetFragment() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getTargetFragment();
                } else if (getActivity() != null && getActivity() instanceof BulletinDialogListener) {
                    dialogListener = (BulletinDialogListener) getActivity();
                }

                if (dialogListener != null) {
                    // Passes the flagged link bulletin, which is null if no link item was bound.
                    // The dialog is not dismissed here.
                    dialogListener.onBulletinCancelled(selectedBulletin);
                }
            }
        });

        // Asks for a window without a title bar before the view is returned.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The data is handed over only once the view and adapter exist. bulletins may be null if
        // no arguments were set, and the adapter treats that as empty.
        adapter.bulletins = bulletins;
        adapter.notifyDataSetChanged();
    }

}
