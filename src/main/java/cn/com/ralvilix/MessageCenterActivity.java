/*
 * Hosts the message list fragment and switches the toolbar and footer between a browse state and a
 * selection state. Edit shows the select-all and cancel buttons and the footer, and puts the
 * fragment into select mode. Cancel and mark-all-read restore the browse state. The fragment
 * reports back through MessageCenterListener: selection counts update the delete label, and a
 * tapped message opens the viewer.
 */
package cn.com.ralvilix;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.message2.MessageCenterFragment;
import cn.com.ralvilix.message2.MessageCenterListener;
import cn.com.ralvilix.msgservice.MsgService;

public class MessageCenterActivity extends BaseToolBarActivity
	implements View.OnClickListener, MessageCenterListener
{
	private View backBtn;
	private View selectAllBtn;
	private View editBtn;
	private View cancelBtn;
	private ViewGroup footbar;
	private TextView markAllReadBtn;
	private TextView deleteBtn;
	private MessageCenterFragment centerFragment;

	@Override
	public final void onCountChanged(int count) {
		if (count == 0) {
			deleteBtn.setText("删除");
		} else {
			deleteBtn.setText("删除(" + count + ")");
		}
	}

	@Override
	public final void onMessageSelected(MessageRecord message) {
		Navigator.startMessageViewer(this, message);
	}

	@Override
	public void onClick(final View v) {
		// Toolbar buttons use INVISIBLE so they keep their space and the toolbar does not shift,
		// while the footer uses GONE so the list gets its space back.
		if (v == editBtn) {
			backBtn.setVisibility(View.INVISIBLE);
			editBtn.setVisibility(View.INVISIBLE);

			selectAllBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);

			footbar.setVisibility(View.VISIBLE);

			centerFragment.setSelectMode(true);
		} else if (v == cancelBtn) {
			backBtn.setVisibility(View.VISIBLE);
			selectAllBtn.setVisibility(View.INVISIBLE);

			editBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);

			footbar.setVisibility(View.GONE);

			centerFragment.setSelectMode(false);
		} else if (v == selectAllBtn) {
			// Clearing first makes the selection equal to the adapter's message list rather than
			// adding to it; the new size is then reported through the adapter's listener.
			centerFragment.adapter.selectedMessages.clear();
			centerFragment.adapter.selectedMessages.addAll(centerFragment.adapter.messages);
			centerFragment.adapter.notifyDataSetChanged();
			centerFragment.adapter.listener.onCountChanged(centerFragment.adapter.selectedMessages.size());
		} else if (v == markAllReadBtn) {
			// Marking all read also leaves select mode, using the same reset steps as cancel,
			// whereas delete below stays in select mode.
			centerFragment.markAllAsRead();

			backBtn.setVisibility(View.VISIBLE);
			selectAllBtn.setVisibility(View.INVISIBLE);

			editBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);

			footbar.setVisibility(View.GONE);

			centerFragment.setSelectMode(false);
		} else if (v == deleteBtn) {
			centerFragment.deleteSelected();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);

		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

		backBtn = findViewById(R.id.backBtn);
		selectAllBtn = findViewById(R.id.selectAll);
		editBtn = findViewById(R.id.edit);
		cancelBtn = findViewById(R.id.cancel);
		footbar = (ViewGroup)findViewById(R.id.footbar);
		markAllReadBtn = (TextView)findViewById(R.id.markAllReaded);
		deleteBtn = (TextView)findViewById(R.id.delete);

		backBtn.setOnClickListener(backClickListener);
		editBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		footbar.setVisibility(View.GONE);
		markAllReadBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		// On recreation the fragment manager restores the fragment, so a new one is added only
		// when the container is empty.
		centerFragment = (MessageCenterFragment)getSupportFragmentManager().findFragmentById(R.id.container);
		if (centerFragment == null) {
			centerFragment = new MessageCenterFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, centerFragment).commit();
		}

		// This runs on every creation, including recreation after a configuration change.
		MsgService.start(this);
	}
}
