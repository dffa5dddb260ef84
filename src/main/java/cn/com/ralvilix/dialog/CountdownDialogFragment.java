/*
 * Shows a non-cancelable dialog with a message, a button and a live seconds countdown, and reports
 * when the time runs out. Settings travel in the arguments bundle: onCreateView binds the views,
 * onViewCreated fills them and starts the timer, and onDismiss stops it. When the timer finishes,
 * the dialog dismisses itself and calls onCountdownFinish. The target fragment gets its request
 * code; otherwise the activity gets the CODE argument.
 */
package cn.com.ralvilix.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CountdownTimer;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class CountdownDialogFragment extends ImmersiveDialogFragment {

	/**
	 * Uses fixed settings: the default title and button, 30 seconds and code 3. Code 3 is also the
	 * target request code, so either callback path reports 3. Nothing is shown when the fragment,
	 * its activity or the manager is null, and show failures are only printed.
	 */
	public static void showCountdown(String text, Fragment fragment) {
		Bundle args = new Bundle();
		args.putString("TITLE", null);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", null);
		args.putInt("SECONDS", 30);
		args.putInt("CODE", 3);
		CountdownDialogFragment f = new CountdownDialogFragment();
		f.setCancelable(false);
		f.setArguments(args);
		f.setTargetFragment(fragment, 3);

		if(fragment!=null&&fragment.getActivity()!=null&&fragment.getActivity().getSupportFragmentManager()!=null) {
			try {
				f.show(fragment.getActivity().getSupportFragmentManager(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private TextView titleView;
    private Button okButton;
    private TextView messageView;
    private TextView timerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.timer_dialog, container, false);
        titleView = (TextView) v.findViewById(R.id.titleTv);
        messageView = (TextView) v.findViewById(R.id.msg);
        timerView = (TextView) v.findViewById(R.id.timerMsg);
        okButton = (Button) v.findViewById(R.id.okBtn);
        return v;
    }

    /**
     * Null until onViewCreated creates it, which is why onDismiss checks for null before stopping
     * it.
     */
    private CountdownTimer countdown = null;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(countdown!=null){
            countdown.stop();
        }
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();

        String title = arguments.getString("TITLE");
        if (title == null) {
            title = "温馨提示";
        }
        titleView.setText(title);

        String message =  arguments.getString("TEXT");
        messageView.setText(message);

        String buttonText = arguments.getString("OK_TEXT");
        // A missing or empty OK_TEXT shows the platform's cancel label.
        if (buttonText == null || buttonText.length() == 0) {
            buttonText = getString(android.R.string.cancel);
        }
        okButton.setText(buttonText);
        okButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public final void dispatchClick(View v) {
                CountdownDialogFragment.this.dismiss();
                // pressing the button only closes the dialog; no listener is notified
                if(getTargetFragment() instanceof CountdownListener){
                }else if(getActivity() instanceof CountdownListener){
                }
            }
        });

        // A missing or non-positive SECONDS falls back to 30, so the timer gets 30 * 1000 = 30000
        // ms.
        int seconds = arguments.getInt("SECONDS", 0);
        if(seconds<=0){
            seconds = 30;
        }
        countdown = new CountdownTimer(seconds * 1000) {
            @Override
            public final void onTick(int secondsUntilFinished) {
                String content = "倒计时："+secondsUntilFinished+" 秒";
                timerView.setText(content);
            }

            @Override
            public final void onFinish() {
                // 消失对话框
                try {
                    CountdownDialogFragment.this.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 回调
                if(getTargetFragment() instanceof CountdownListener){
                    ((CountdownListener)getTargetFragment()).onCountdownFinish(getTargetRequestCode());
                }else if(getActivity() instanceof CountdownListener){
                    ((CountdownListener)getActivity()).onCountdownFinish(arguments.getInt("CODE"));
                }
            }
        };
        countdown.start();
    }

	public interface CountdownListener {
		void onCountdownFinish(int resultCode);
	}
}
