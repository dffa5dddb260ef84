/*
 * Shows one MessageRecord, looked up in SystemMessageStore by the MSG_ID argument. Its board
 * chooses the bubble layout, and a footbar link appears when it has a url. onCreate finds the
 * message, onCreateView binds the views, and onActivityCreated fills the text and either starts a
 * ContentLoader or marks the message read. The loader reports to this fragment, and only onDone
 * updates the text and marks the message read. Tapping the footbar passes the url to the host's
 * DetailListener.
 */
package cn.com.ralvilix.message2;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.message.ContentLoader;
import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;

public final class MessageDetailFragment extends Fragment implements View.OnClickListener, ContentLoader.Listener {

    public interface DetailListener {
        public void onLinkClicked(String url);
    }

    private MessageRecord message;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private ContentLoader contentLoader;
    private DetailListener listener;

    public MessageDetailFragment() {
    }

    // ContentLoader.Listener

    @Override
    public final void onDone() {
        // Skips a reply that arrives after the fragment is detached.
        if (getContext() == null) {
            return;
        }
        contentView.setText(message.content);
        SystemMessageStore.getInstance().markAsRead(message);
    }

    @Override
    public final void onParseError() {
        // On either failure the text set in onActivityCreated stays and the message is not marked
        // read.
        new DialogManager().showShortToast(getContext(), "出错啦，未能取得全部正文");
    }

    @Override
    public final void onNetworkError() {
        new DialogManager().showShortToast(getContext(), "出错啦，未能取得全部正文");
    }

    // Fragment

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // The arguments must carry MSG_ID; if findById finds nothing, message stays null and the
        // view is left empty.
        final String id = args.getString("MSG_ID");
        message = SystemMessageStore.getInstance().findById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_message, container, false);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.bubble);
        titleView = (TextView) view.findViewById(R.id.title);
        dateView = (TextView) view.findViewById(R.id.date);
        contentView = (TextView) view.findViewById(R.id.text);
        View footbar = view.findViewById(R.id.footbar);
        if (message == null) {
            return view;
        }

        // A null board becomes an empty string, which matches no case, so no bubble is inflated;
        // each board and its p-prefixed form share a layout.
        switch (message.board == null ? "" : message.board) {
        case "xtgg":
        case "pxtgg":
            viewStub.setLayoutResource(R.layout.message_bubble_system);
            viewStub.inflate();
            break;
        case "jygg":
        case "pjygg":
            viewStub.setLayoutResource(R.layout.message_bubble_trade);
            viewStub.inflate();
            break;
        case "zxhd":
        case "pzxhd":
            viewStub.setLayoutResource(R.layout.message_bubble_activity);
            viewStub.inflate();
            break;
        }

        // The footbar and its click handler are shown only when url is non-empty.
        if (message.url == null || message.url.length() == 0) {
            footbar.setVisibility(View.GONE);
        } else {
            footbar.setVisibility(View.VISIBLE);
            footbar.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (message == null) {
            return;
        }
        titleView.setText(message.title);
        dateView.setText(message.date);
        contentView.setText(message.content);

        // Messages that need no further content are marked read as soon as their text is shown.
        if (message.needsContent) {
            contentLoader = new ContentLoader(message, this);
            contentLoader.start();
        } else {
            SystemMessageStore.getInstance().markAsRead(message);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DetailListener) {
            listener = (DetailListener) context;
        } else {
            // The host must implement DetailListener, or attaching throws.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    // View.OnClickListener

    @Override
    public final void onClick(View v) {
        // listener is null after onDetach, so a late tap does nothing.
        if (listener == null) {
            return;
        }
        listener.onLinkClicked(message.url);
    }
}
