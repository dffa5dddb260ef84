/*
 * Shows a one-button message dialog and, after the button closes it, reports a result code through
 * ConfirmListener. The two static helpers set it up either with a target fragment, whose request
 * code carries the result, or for an activity, with the code in the CODE argument. onCreateView
 * binds the views. onViewCreated then fills the title, body and button from the arguments, using a
 * default title and the platform OK label.
 */
package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class MessageDialogFragment extends ImmersiveDialogFragment {

	/**
	 * No CODE argument is stored; the result comes back only through the target request code, or
	 * as 0 if the activity ends up as the listener.
	 */
	public static void showMessage(String title, String text, Fragment fragment, int code) {
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", null);
		MessageDialogFragment f = new MessageDialogFragment();
		f.setCancelable(false);
		f.setArguments(args);
		f.setTargetFragment(fragment, code);

		// shown through the target fragment's own manager (support 28 requires it), without a tag
		if(fragment.getActivity()!=null&&fragment.getActivity().getSupportFragmentManager()!=null) {
			try {
				f.show(fragment.getFragmentManager(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No target is set, so on click the activity, if it implements ConfirmListener, receives code
	 * from the CODE argument.
	 */
	public static void showCodedMessage(String title, String text, String buttonText, FragmentActivity activity, int code) {
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", buttonText);
		args.putInt("CODE", code);
		MessageDialogFragment f = new MessageDialogFragment();
		f.setCancelable(false);
		f.setArguments(args);

		if(activity.getSupportFragmentManager()!=null) {
			try {
				f.show(activity.getSupportFragmentManager(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private TextView titleView;
	private Button okButton;
	private TextView contentView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.message_dialogfra, container, false);
		titleView = (TextView) v.findViewById(R.id.titleTv);
		okButton = (Button) v.findViewById(R.id.okBtn);
		contentView = (TextView) v.findViewById(R.id.contentTv);
		return v;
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

		String buttonText = arguments.getString("OK_TEXT");
		if (buttonText == null || buttonText.length() == 0) {
			buttonText = getString(android.R.string.ok);
		}
		okButton.setText(buttonText);
		okButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public final void dispatchClick(View v) {
				MessageDialogFragment.this.dismiss();
				// The target fragment takes priority and gets its request code; otherwise the
				// activity gets CODE, which is 0 when absent.
				if(getTargetFragment() instanceof ConfirmListener){
					((ConfirmListener)getTargetFragment()).onConfirm(getTargetRequestCode());
				}else if(getActivity() instanceof ConfirmListener){
					((ConfirmListener)getActivity()).onConfirm(arguments.getInt("CODE"));
				}
			}
		});

		// Body text is set as given; a null TEXT leaves the view empty.
		String text =  arguments.getString("TEXT");
		contentView.setText(text);

	}

	public interface ConfirmListener {
		void onConfirm(int resultCode);
	}
}
