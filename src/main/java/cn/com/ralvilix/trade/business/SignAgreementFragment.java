/*
 * Base screen for signing an agreement. It reads the title, code, tips, button text and countdown
 * from the arguments. The accept checkbox stays hidden and disabled until onContentShown; with a
 * positive countdown a timer first shows the remaining seconds and then reveals the checkbox. The
 * OK button is enabled only while the checkbox is checked, and its click calls onOkClick, which by
 * default reports code to the host through onConfirm(). Sign callbacks dismiss progress and report
 * code after a success dialog is confirmed. The host must implement SignAgreementListener.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.agreement.SignQueryBase;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.CountdownTimer;
import cn.com.ralvilix.widget.DebouncedClickListener;

/**
 * @brief 协议签署界面碎片
 * @details 显示协议内容，可选倒计时后才允许勾选确认；签署结果通过 SignAgreementListener 返回到上一级界面。
 */

public class SignAgreementFragment extends ContentFragment implements View.OnClickListener,
		MessageDialogFragment.ConfirmListener, SignQueryBase.SignQueryCallback {

	public interface SignAgreementListener {
		void onSignResult(final int type);
	}

	/**
	 * Error dialogs use code 0, which onConfirm here ignores; code 1 marks the success dialog.
	 */
	private static final int REQCODE_CONFIRM_RETRY = 0;
	private static final int REQCODE_CONFIRM_SUCCESS = 1;

	/**
	 * Seconds to wait before the checkbox appears; 0 or less skips the timer.
	 */
	protected int countdown = 0;
	private CountdownTimer timer = null;
	protected TextView showTimeTv;
	protected CheckBox acceptedCb;
	protected Button okBtn = null;
	protected TextView extraInfoTv;
	protected SignAgreementListener signListener = null;

	protected String title;
	/**
	 * Read with getInt, so an absent "code" argument leaves 0. This value is reported through
	 * onSignResult.
	 */
	protected int code;
	protected String signSucTip;
	protected String extraInfo;
	protected String readTip;
	protected String buttonText;

	@Override
	public void onRawResponse(final com.net.task.ErrorCode ec) {
		this.stateHelper.dismissProgress();
		this.stateHelper.showError(getContext(), ec);
	}

	@Override
	public void onSignError(final String msg) {
		this.stateHelper.dismissProgress();
		// Confirming this dialog reports nothing here, because onConfirm only handles
		// REQCODE_CONFIRM_SUCCESS.
		this.stateHelper.showAlertMessageWithCode(null, msg, this, REQCODE_CONFIRM_RETRY);
	}

	@Override
	public void onSuccess(String msg) {

		if (null == getActivity())
			return;

		this.stateHelper.dismissProgress();

		// Priority order: a non-empty signSucTip, then a non-empty server msg, then an immediate
		// report. For example, with signSucTip null and msg "ok", "ok" is shown, and confirming
		// calls onSignResult(code).
		if (this.signSucTip != null && this.signSucTip.length() > 0) {
			this.stateHelper.showAlertMessageWithCode(null, this.signSucTip, this, REQCODE_CONFIRM_SUCCESS);
		} else if (msg != null && msg.length() > 0) {
			this.stateHelper.showAlertMessageWithCode(null, msg, this, REQCODE_CONFIRM_SUCCESS);
		} else {
			this.signListener.onSignResult(this.code);
		}
	}

	@Override
	public void onConfirm(final int requestCode) {
		switch (requestCode) {
			case REQCODE_CONFIRM_SUCCESS:
				this.signListener.onSignResult(this.code);
				break;
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		try {
			// The host must implement SignAgreementListener, or attaching fails with
			// ClassCastException.
			this.signListener = (SignAgreementListener)context;
		}catch (ClassCastException ex) {
			throw new ClassCastException(context.toString() + " must implement SignAgreementFragmentListener");
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(acceptedCb)) {
			// Unchecking the box disables OK again, so OK tracks the checked state on every click.
			this.okBtn.setEnabled(this.acceptedCb.isChecked());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			code = args.getInt("code");
			title = args.getString("title");
			signSucTip = args.getString("signSucTip");
			extraInfo = args.getString("extraInfo");
			readTip = args.getString("readTip");
			buttonText = args.getString("buttonText");
			countdown = args.getInt("countdown");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.business_signagreement_fragment, container, false);
		// Assigns the inherited container field to the content area of this layout.
		this.container = (ViewGroup) view.findViewById(R.id.content);
		this.extraInfoTv = (TextView) view.findViewById(R.id.extraInfoTv);
		this.showTimeTv = (TextView) view.findViewById(R.id.showTimeTv);
		this.acceptedCb = (CheckBox) view.findViewById(R.id.acceptedCb);
		this.acceptedCb.setOnClickListener(this);
		// The checkbox and OK start disabled, and the checkbox hidden; onContentShown enables the
		// checkbox.
		this.acceptedCb.setEnabled(false);
		this.acceptedCb.setVisibility(View.GONE);
		this.okBtn = (Button) view.findViewById(R.id.okBtn);
		// The debounced click goes through onOkClick, so subclasses that override it replace the
		// default report.
		this.okBtn.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void dispatchClick(View v) {
				onOkClick();
			}
		});
		this.okBtn.setEnabled(false);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.timer != null) {
			// Stops the countdown so no tick touches the views after the fragment is destroyed.
			this.timer.stop();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (this.extraInfo != null && this.extraInfo.length() > 0) {
			this.extraInfoTv.setText(this.extraInfo);
			this.extraInfoTv.setVisibility(View.VISIBLE);
		} else {
			this.extraInfoTv.setVisibility(View.GONE);
		}

		if (this.readTip != null && this.readTip.length() > 0) {
			// Without a non-empty readTip the checkbox keeps its layout text; the same applies to
			// buttonText below.
			this.acceptedCb.setText(this.readTip);
		}

		if (this.buttonText != null && this.buttonText.length() > 0) {
			this.okBtn.setText(this.buttonText);
		}
	}

	@Override
	protected void onContentShown() {

		this.acceptedCb.setEnabled(true);

		if (this.countdown > 0) {
			// The timer is created once per instance. If the content is shown again later, no new
			// timer starts and the visibility is not reset. For example, a countdown of 5 gives
			// CountdownTimer(5000).
			if (timer == null) {
				this.timer = new CountdownTimer(this.countdown * 1000) {
					@Override
					public void onTick(int second) {
						// A null title becomes an empty string in the countdown text.
						final String alertText = new StringBuilder().append("请阅读").append(title == null ? "" : title)
								.append("，倒计时：").append(second).append(" 秒").toString();
						showTimeTv.setText(alertText);
					}

					@Override
					public void onFinish() {
						// On finish the countdown text is hidden and the checkbox shown, so the
						// user can only accept after the wait.
						showTimeTv.setVisibility(View.GONE);
						acceptedCb.setVisibility(View.VISIBLE);
					}
				};
				this.timer.start();

				if (this.showTimeTv != null) {
					this.showTimeTv.setVisibility(View.VISIBLE);
				}

				if (this.acceptedCb != null) {
					this.acceptedCb.setVisibility(View.GONE);
				}
			}

		} else {

			if (this.showTimeTv != null) {
				this.showTimeTv.setVisibility(View.GONE);
			}

			// With no countdown the checkbox appears as soon as the content is shown.
			if (this.acceptedCb != null) {
				this.acceptedCb.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onRetry() {
	}

	public void onOkClick() {
		// This calls the no-argument onConfirm(), which is separate from the dialog callback
		// onConfirm(int).
		onConfirm();
	}

	/**
	 * The step after OK for the subclasses that sign through a request (ProtocolSignFragment ...).
	 */
	protected void onConfirm() {
		// By default the code is reported straight away, without any request.
		this.signListener.onSignResult(this.code);
	}

}
