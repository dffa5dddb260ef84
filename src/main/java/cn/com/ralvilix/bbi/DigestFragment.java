/*
 * Digest page with five column sections, each with a "more" view and a container. onCreateView
 * binds the views and creates a single ColumnLoader, which is kept when the view is recreated.
 * onActivityCreated sends the BBI_DIGEST query with that loader as its callback, and
 * onColumnsLoaded fills in the titles and line lists. A click maps the tapped view to a column id
 * and passes it to the host DigestListener, either as a request to open the column or, when a
 * loaded item exists, as a request to open that item.
 */
package cn.com.ralvilix.bbi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.article.ColumnLoader;
import cn.com.ralvilix.article.ListLoader;
import cn.com.ralvilix.article.QuerySender;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.R;

import com.net.task.ErrorCode;
/**
 * 摘要栏目界面碎片
 */
public class DigestFragment extends Fragment
        implements View.OnClickListener, ColumnLoader.ColumnCallback {
    /**
     * Host activity cast in onAttach; it receives every navigation triggered from this page.
     */
    private DigestListener listener;
    private DialogApi loadingHelper;
    /**
     * Created only when null, so it outlives view recreation; it holds the latest item for each
     * section, and onClick reads those items.
     */
    private ColumnLoader digestData;
    private TextView yhtgTitleView;
    private TextView pzckTitleView;
    private View dkbMoreView;
    private View yhtgMoreView;
    private View pzckMoreView;
    private View efiMoreView;
    private View gsMoreView;
    private ViewGroup dkbContainer;
    private ViewGroup yhtgContainer;
    private ViewGroup pzckContainer;
    private ViewGroup efiContainer;
    private ViewGroup gsContainer;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DigestListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bbi_digest_fragment, container, false);
        // Only the yhtg and pzck sections have a title view; the other three show content lines
        // only.
        yhtgTitleView = (TextView) view.findViewById(R.id.yhtg_dod_title);
        pzckTitleView = (TextView) view.findViewById(R.id.pzck_dod_title);
        dkbMoreView = view.findViewById(R.id.dkb_more);
        yhtgMoreView = view.findViewById(R.id.yhtg_more);
        pzckMoreView = view.findViewById(R.id.pzck_more);
        efiMoreView = view.findViewById(R.id.efi_more);
        gsMoreView = view.findViewById(R.id.gs_more);

        dkbMoreView.setOnClickListener(this);
        yhtgMoreView.setOnClickListener(this);
        pzckMoreView.setOnClickListener(this);
        efiMoreView.setOnClickListener(this);
        gsMoreView.setOnClickListener(this);

        dkbContainer = (ViewGroup) view.findViewById(R.id.dkb_dod);
        yhtgContainer = (ViewGroup) view.findViewById(R.id.yhtg_dod);
        pzckContainer = (ViewGroup) view.findViewById(R.id.pzck_dod);
        efiContainer = (ViewGroup) view.findViewById(R.id.efi_dod);
        gsContainer = (ViewGroup) view.findViewById(R.id.gs_dod);

        dkbContainer.setOnClickListener(this);
        yhtgContainer.setOnClickListener(this);
        pzckContainer.setOnClickListener(this);
        efiContainer.setOnClickListener(this);
        gsContainer.setOnClickListener(this);

        if (digestData == null) {
            digestData = new ColumnLoader(this);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent on every onActivityCreated, so a recreated activity fetches the digest again.
        QuerySender.sendQuery("BBI_DIGEST", "tc_mfuncno=1100&tc_sfuncno=43", digestData);
    }

    @Override
    public void onClick(View v) {
        // item stays null for the "more" views, so they always open the column; containers pass
        // their loaded item and fall back to opening the column while that item is still null.
        ColumnLoader.ColumnItem item = null;
        int columnId = -1;

        if (v == dkbMoreView) {
            columnId = 35;
        } else if (v == yhtgMoreView) {
            columnId = 58;
        } else if (v == pzckMoreView) {
            columnId = 59;
        } else if (v == efiMoreView) {
            columnId = 5;
        } else if (v == gsMoreView) {
            columnId = 62;
        } else if (v == dkbContainer) {
            columnId = 35;
            item = digestData.dkbItem;
        } else if (v == yhtgContainer) {
            columnId = 58;
            item = digestData.yhtgItem;
        } else if (v == pzckContainer) {
            columnId = 59;
            item = digestData.pzckItem;
        } else if (v == efiContainer) {
            columnId = 5;
            item = digestData.efiItem;
        } else if (v == gsContainer) {
            columnId = 62;
            item = digestData.gsItem;
        }

        // -1 means the view is none of the ten registered ones, so the click is ignored.
        if (columnId != -1) {
            if (item == null) {
                listener.onMoreClick(columnId);
            } else {
                // Only the title and publish time are carried over, which is what ArticleFragment
                // reads for its header and request key.
                ListLoader.ListItem listItem = new ListLoader.ListItem(item.title, item.publishTime);
                listener.onItemClick(columnId, listItem);
            }
        }
    }

    @Override
    public final void onError(String message) {
        // Errors are only shown as a toast or an error dialog; no retry is offered on this page.
        loadingHelper.showShortToast(getActivity(), message);
    }

    @Override
    public final void onNetworkError(ErrorCode errorCode) {
        loadingHelper.showError(getActivity(), errorCode);
    }

    @Override
    public final void onColumnsLoaded(ColumnLoader loader) {
        if (loader.yhtgItem != null) {
            yhtgTitleView.setText(loader.yhtgItem.title);
        }

        if (loader.pzckItem != null) {
            pzckTitleView.setText(loader.pzckItem.title);
        }

        // Content is split on "\n" and empty lines are skipped; each remaining line becomes a
        // single-line, ellipsized row in its section's container.
        if (loader.dkbItem != null) {
            for (String t : loader.dkbItem.content.split("\n")) {
                if (t.length() <= 0) continue;
                final TextView v = new TextView(getActivity());
                v.setTextAppearance(getActivity(), R.style.TextAppearance_InfoContent);
                v.setText(t);
                v.setSingleLine(true);
                v.setEllipsize(TextUtils.TruncateAt.END);
                dkbContainer.addView(v);
            }
        }

        if (loader.efiItem != null) {
            for (String t : loader.efiItem.content.split("\n")) {
                if (t.length() <= 0) continue;

                final TextView v = new TextView(getActivity());
                v.setTextAppearance(getActivity(), R.style.TextAppearance_InfoContent);
                v.setText(t);
                v.setSingleLine(true);
                v.setEllipsize(TextUtils.TruncateAt.END);
                efiContainer.addView(v);
            }
        }

        if (loader.gsItem != null) {
            for (String t : loader.gsItem.content.split("\n")) {
                if (t.length() <= 0) continue;

                final TextView v = new TextView(getActivity());
                v.setTextAppearance(getActivity(), R.style.TextAppearance_InfoContent);
                v.setText(t);
                v.setSingleLine(true);
                v.setEllipsize(TextUtils.TruncateAt.END);
                gsContainer.addView(v);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface DigestListener {
        /**
         * Called with the column id when a "more" view is tapped, or when a section's item has not
         * loaded yet.
         */
        void onMoreClick(int columnId);

        /**
         * Called with the column id and a list item built from the section's loaded item.
         */
        void onItemClick(int columnId, ListLoader.ListItem item);
    }
}
