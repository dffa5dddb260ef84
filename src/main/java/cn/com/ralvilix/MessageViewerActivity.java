/*
 * Shows one system message, chosen by the "MessageId" intent extra, in a fragment picked from the
 * message's content type. Links inside the detail view come back through onLinkClicked, which
 * opens them either in an external viewer or in an in-app web page that back navigation can leave.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.fragment.WebPageFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.message2.MessageDetailFragment;

public class MessageViewerActivity extends BaseToolBarActivity
	implements MessageDetailFragment.DetailListener
{
	private MessageRecord message;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_activity);

		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		findViewById(R.id.backBtn).setOnClickListener(backClickListener);
		((TextView)findViewById(R.id.title)).setText("消息详情");

		// The lookup runs only on first creation. After recreation the existing fragment is kept
		// and message is loaded when a link is clicked.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment == null) {
			// A null or empty id, or an id with no stored record, closes the activity without
			// showing anything.
			final String msgId = getIntent().getStringExtra("MessageId");
			if (msgId != null && msgId.length() > 0) {
				message = SystemMessageStore.getInstance().findById(msgId);
			}
			if (message == null) {
				finish();
				return;
			}
			// With "ShowLinkOnly" the message's url is shown directly, and the message is not
			// marked read on this path.
			if (getIntent().getBooleanExtra("ShowLinkOnly", false)) {
				fragment = WebPageFragment.newInstance(message.url);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
				return;
			}

			if (message.contentType == null) {
				fragment = null;
			} else {
				switch (message.contentType) {
					// Type "L" is marked read even when its url is null; in that case no fragment
					// is added and the container stays empty.
					case "L":
						if (message.url != null) {
							fragment = WebPageFragment.newInstance(message.url);
						}
						SystemMessageStore.getInstance().markAsRead(message);
						break;
					// These three types share the detail fragment, which receives only the id
					// under "MSG_ID".
					case "T":
					case "X":
					case "TB":
						fragment = new MessageDetailFragment();
						final Bundle bundle = new Bundle();
						bundle.putString("MSG_ID", message.id);
						fragment.setArguments(bundle);
						break;
					default:
						fragment = null;
				}
			}
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			}
		}
	}

	@Override
	public final void onLinkClicked(final String link) {
		if (message == null) {
			message = SystemMessageStore.getInstance().findById(getIntent().getStringExtra("MessageId"));
		}
		// Links from "TB" messages leave the app through an ACTION_VIEW intent, while any other
		// link replaces the current fragment.
		if (message != null && "TB".equals(message.contentType)) {
			final Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			return;
		}
		final Fragment fragment = WebPageFragment.newInstance(link);
		// Adding the transaction to the back stack lets back return to the detail view.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}
}
