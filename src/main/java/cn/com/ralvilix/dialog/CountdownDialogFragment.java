package cn.com.ralvilix.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.model.ResourceIds;
import cn.com.ralvilix.widget.CountdownTimer;
import cn.com.ralvilix.widget.OnButtonClickListenerWrapper;

public final class CountdownDialogFragment extends ImmersiveDialogFragment {

	/**
	 * Shows a 30-second countdown with 3 passed through a(fragment, 3). Title and button text are
	 * null, so defaults apply.
	 */
	public static void showCountdown(String text, j fragment) {
		Bundle args = new Bundle();
		args.putString("TITLE", null);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", null);
		args.putInt("SECONDS", 30);
		CountdownDialogFragment f = new CountdownDialogFragment();
		f.as();
		f.setArguments(args);
		f.a(fragment, 3);

		// If the fragment, av() or aX() is null, nothing is shown. An exception while showing is
		// printed and ignored.
		if(fragment!=null&&fragment.av()!=null&&fragment.av().aX()!=null) {
			try {
				f.a(fragment.av().aX(), null);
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
        View v = inflater.inflate(ResourceIds.Layout2.timer_dialog, container, false);
        titleView = (TextView) v.findViewById(ResourceIds.Id.titleTv);
        messageView = (TextView) v.findViewById(ResourceIds.Id.msg);
        timerView = (TextView) v.findViewById(ResourceIds.Id.timerMsg);
        okButton = (Button) v.findViewById(ResourceIds.Id.okBtn);
        return v;
    }

    /**
     * Null until onViewCreated runs. It is kept so onDismiss can stop it.
     */
    private CountdownTimer countdown = null;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer is stopped on every dismissal, including the button path.
        if(countdown!=null){
            countdown.stop();
        }
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = kf;

        String title = arguments.getString("TITLE");
        // Only null falls back to the default heading.
        if (title == null) {
            title = "温馨提示";
        }
        titleView.setText(title);

        String message =  arguments.getString("TEXT");
        messageView.setText(message);

        String buttonText = arguments.getString("OKTEXT");
        if (buttonText == null || buttonText.length() == 0) {
            buttonText = getString(android.R.string.cancel);
        }
        okButton.setText(buttonText);
        okButton.setOnClickListener(new OnButtonClickListenerWrapper() {

            @Override
            public final void onButtonClick(View v) {
                CountdownDialogFragment.this.h(false);
                // pressing the button only closes the dialog; no listener is notified
                if(kg instanceof CountdownListener){
                }else if(av() instanceof CountdownListener){
                }
            }
        });

        int seconds = arguments.getInt("SECONDS", 0);
        // Missing, zero or negative seconds fall back to 30.
        if(seconds<=0){
            seconds = 30;
        }
        // Converts to milliseconds in int arithmetic, for example 30 → 30000. Values above 2147483
        // seconds would overflow.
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
                    // A failure here is printed, and the callback below still runs.
                    CountdownDialogFragment.this.h(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // 回调
                if(kg instanceof CountdownListener){
                    ((CountdownListener)kg).onCountdownFinish(ki);
                }else if(av() instanceof CountdownListener){
                    ((CountdownListener)av()).onCountdownFinish(arguments.getInt("CODE"));
                }
            }
        };
        countdown.start();
    }

	public interface CountdownListener {
		void onCountdownFinish(int resultCode);
	}
}
