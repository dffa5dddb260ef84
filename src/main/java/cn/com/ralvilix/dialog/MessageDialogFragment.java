package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.support.v4.b.j;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.model.ResourceIds;
import cn.com.ralvilix.widget.OnButtonClickListenerWrapper;

public final class MessageDialogFragment extends ImmersiveDialogFragment {

	/**
	 * The code goes through a(fragment, code) and no "CODE" argument is put, so the
	 * activity-listener path would read getInt's default of 0.
	 */
	public static void showMessage(String title, String text, j fragment, int code) {
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", null);
		MessageDialogFragment f = new MessageDialogFragment();
		f.as();
		f.setArguments(args);
		f.a(fragment, code);

		// shown through the activity's fragment manager, without a tag
		if(fragment.av()!=null&&fragment.av().aX()!=null) {
			try {
				f.a(fragment.av().aX(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This variant stores the code as "CODE" for the activity-listener path.
	 */
	public static void showCodedMessage(String title, String text, String buttonText, k activity, int code) {
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("TEXT", text);
		args.putString("OK_TEXT", buttonText);
		args.putInt("CODE", code);
		MessageDialogFragment f = new MessageDialogFragment();
		f.as();
		f.setArguments(args);

		// If aX() is null, the dialog is not shown and no error is raised.
		if(activity.aX()!=null) {
			try {
				f.a(activity.aX(), null);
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
		View v = inflater.inflate(ResourceIds.Layout2.message_dialogfra, container, false);
		titleView = (TextView) v.findViewById(ResourceIds.Id.titleTv);
		okButton = (Button) v.findViewById(ResourceIds.Id.okBtn);
		contentView = (TextView) v.findViewById(ResourceIds.Id.contentTv);
		return v;
	}

	@Override
	public final void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle arguments = kf;

		String title = arguments.getString("TITLE");
		// Only null falls back to the default heading. An empty title is shown as empty.
		if (title == null) {
			title = "温馨提示";
		}
		titleView.setText(title);

		String buttonText = arguments.getString("OK_TEXT");
		// A null or empty button text falls back to the platform OK label.
		if (buttonText == null || buttonText.length() == 0) {
			buttonText = getString(android.R.string.ok);
		}
		okButton.setText(buttonText);
		okButton.setOnClickListener(new OnButtonClickListenerWrapper() {
			
			@Override
			public final void onButtonClick(View v) {
				// h(false) runs before any listener. kg is checked first, so it wins over the
				// activity. With neither listener, the click only calls h(false).
				MessageDialogFragment.this.h(false);
				if(kg instanceof ConfirmListener){
					((ConfirmListener)kg).onConfirm(ki);
				}else if(av() instanceof ConfirmListener){
					((ConfirmListener)av()).onConfirm(arguments.getInt("CODE"));
				}
			}
		});

		String text =  arguments.getString("TEXT");
		contentView.setText(text);

	}

	public interface ConfirmListener {
		void onConfirm(int resultCode);
	}
}
