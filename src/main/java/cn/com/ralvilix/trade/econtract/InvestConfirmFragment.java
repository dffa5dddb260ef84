/*
 * A two-step confirmation screen for the risk disclosure and the investor confirmation, both
 * passed in as arguments. The disclosure is shown first with the button enabled. The first tap
 * swaps in the confirmation text, disables the button and shows the checkbox, and ticking the
 * checkbox enables the button again. The next tap calls onAccept on the host activity, which must
 * implement InvestConfirmListener.
 */
package cn.com.ralvilix.trade.econtract;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;

/**
 * 风险揭示书及投资者确认书的用户确认页面
 */
public final class InvestConfirmFragment extends TradeBaseFragment implements View.OnClickListener {
	private Button okBtn = null;
	private TextView contentTv;
	private CheckBox acceptedCheckBox;
	private InvestConfirmListener confirmListener;
	private String riskDisclosure; // 风险揭示书
	private String confirmText; // 投资者确认书
	/**
	 * This stays at 0 until the first tap on okBtn, and after that every tap on okBtn goes to
	 * onAccept.
	 */
	private int clickCount = 0;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			confirmListener = (InvestConfirmListener) activity;
		} catch (ClassCastException e) {
			// The cast is rethrown with the host's name so the required listener interface is
			// clear.
			throw new ClassCastException(activity.toString() + " must implement InvestConfirmFraListener");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(okBtn)) {
			if (clickCount == 0) { // 点第一次
				clickCount++;
				okBtn.setText(getString(R.string.accept));
				okBtn.setEnabled(false);
				acceptedCheckBox.setVisibility(View.VISIBLE);
				final Notice notice = new Notice();
				notice.type = "T";
				notice.content = confirmText;
				if (confirmText != null && confirmText.length() > 0) {
					acceptedCheckBox.setEnabled(true);
					okBtn.setEnabled(false);
					contentTv.setText(confirmText);
				}
			} else {
				confirmListener.onAccept();
			}
		} else if (v.equals(acceptedCheckBox)) {
			// A tap on the checkbox copies its checked state to the button, so accepting is
			// possible only while it is ticked.
			okBtn.setEnabled(acceptedCheckBox.isChecked());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			riskDisclosure = bundle.getString("fxpys");
			confirmText = bundle.getString("khqrs");
		}
		// Both texts are required, so a missing or empty one stops creation with a
		// RuntimeException instead of showing an empty step.
		if (riskDisclosure == null || riskDisclosure.length() == 0
				|| confirmText == null || confirmText.length() == 0) {
			throw new RuntimeException("没有传递风险揭示书或投资确认书参数");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View froot = inflater.inflate(R.layout.econtract_investconfirm_fragment, container, false);
		contentTv = (TextView) froot.findViewById(R.id.contentTv);
		acceptedCheckBox = (CheckBox) froot.findViewById(R.id.acceptedCb);
		acceptedCheckBox.setOnClickListener(this);
		// Both controls start disabled, and onViewCreated enables the button once the disclosure
		// text is set.
		acceptedCheckBox.setEnabled(false);
		okBtn = (Button) froot.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		okBtn.setEnabled(false);
		return froot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adjustTextSize();
		// The content comes from the arguments, so the host is told right away that loading has
		// started and finished.
		confirmListener.onLoadStart();
		confirmListener.onLoadDone();
		okBtn.setText(getString(R.string.signInvestConfirm));
		acceptedCheckBox.setVisibility(View.GONE);
		if (riskDisclosure != null && riskDisclosure.length() > 0) {
			contentTv.setText(riskDisclosure);
			okBtn.setEnabled(true);
		}
	}

	/**
	 * Reads the user's text size setting from TextSizeUtil and applies the dimension it returns in
	 * pixels.
	 */
	public void adjustTextSize() {
		int size = TextSizeUtil.getTextSize();
		float dp = TextSizeUtil.dimenForSize(getContext(), size);
		contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp);
	}

	public interface InvestConfirmListener {
		public void onLoadStart();
		public void onLoadDone();
		public void onAccept();
	}

}
