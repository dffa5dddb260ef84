/*
 * Shows a title and a text taken from the fragment arguments. When a link is also given, a
 * clickable footer passes it to the host activity, which must implement LinkClickListener.
 */
package cn.com.ralvilix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

/**
 * 标题文本连接Fragment
 */
public final class TitleTextLinkFragment extends Fragment implements View.OnClickListener {

    private TextView titleView;
    private TextView textView;
    private String link;
    private LinkClickListener listener;

    public TitleTextLinkFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_title_text_link, container, false);
        titleView = (TextView) view.findViewById(R.id.title);
        textView = (TextView) view.findViewById(R.id.text);
        View footbar = view.findViewById(R.id.footbar);
        // Arguments must be set before the view is created; the keys are TITLE, TEXT and LINK.
        String title = getArguments().getString("TITLE");
        String text = getArguments().getString("TEXT");
        link = getArguments().getString("LINK");
        titleView.setText(title);
        textView.setText(text);
        // Only a non-empty link makes the footer visible and clickable; null or "" hides it with
        // GONE so it takes no space.
        if (link != null && link.length() > 0) {
            footbar.setVisibility(View.VISIBLE);
            footbar.setOnClickListener(this);
        } else {
            footbar.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LinkClickListener) {
            listener = (LinkClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so a later click doesn't reach the old host; onClick checks for null.
        listener = null;
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            listener.onLinkClick(this.link);
        }
    }
}
