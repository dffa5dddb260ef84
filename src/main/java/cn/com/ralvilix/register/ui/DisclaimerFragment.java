/*
 * Shows a disclaimer text that is fetched from the server and, when the "showbtn" argument is
 * true, lets the user agree to it. Once the view exists, showDisclaimer sends the request with a
 * DisclaimerHandler as callback, and the handler reports back through onResult, onError or
 * onException. A loading overlay covers the view while fetching, and a failure swaps it for a
 * retry panel whose click runs showDisclaimer again. The host activity must implement
 * OnDisclaimerListener; onAttach enforces this, and the listener hears when the disclaimer is
 * shown and when the user agrees.
 */
package cn.com.ralvilix.register.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.common.news.DisclaimerHandler;
import cn.com.ralvilix.quote.StockRequests;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.register.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

/**
 * 风险说明书展示
 */
public final class DisclaimerFragment extends Fragment implements DisclaimerHandler.DisclaimerListener {
    /**
     * Created in onCreate with this fragment as its listener and passed to every request, so
     * results always arrive through this fragment's callbacks.
     */
    private DisclaimerHandler disclaimerPresenter;
    private DialogApi dialogHelper;

    /**
     * Stays false when no arguments are supplied, which hides the checkbox and button.
     */
    private boolean showButton = false;
    private CheckBox agreeCheckBox;  //只有在showButton时使用
    private Button okButton;        //用户点击同意
    private TextView titleView;
    private TextView contentView;

    private OnDisclaimerListener disclaimerListener;

    @Override
    public final void onError(String message) {
        // Replaces the loading overlay with a retry panel on the root view; clicking it re-runs
        // showDisclaimer, which hides the panel again.
        dialogHelper.hideLoading();
        dialogHelper.showRetry(getContext(), (ViewGroup) getView(),null, disclaimerClickListener);
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public final void onException(ErrorCode errorCode) {
        // Same recovery path as onError, but the error is reported from an ErrorCode instead of a
        // message string.
        dialogHelper.hideLoading();
        dialogHelper.showRetry(getContext(), (ViewGroup) getView(),null, disclaimerClickListener);
        dialogHelper.showError(getContext(), errorCode);
    }

    @Override
    public final void onResult(String title, String content) {
        if(getContext() != null) { //页面已脱离时不更新界面
            dialogHelper.hideLoading();
            titleView.setText(title);
            contentView.setText(content);
            // In showButton mode the checkbox starts disabled, so the user can agree only after
            // the text has loaded. Without the button it is GONE and enabling it changes nothing
            // on screen.
            agreeCheckBox.setEnabled(true);
        }
    }


    //加载失败时的重试
    private View.OnClickListener disclaimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDisclaimer();
        }
    };

    /**
     * Needs getView() to be non-null, because the loading and retry views attach to the root view.
     * It is called from onViewCreated and from the retry click.
     */
    public final void showDisclaimer() {
        dialogHelper.hideRetry();
        dialogHelper.showLoading(getContext(), (ViewGroup) getView());
        // Both the request key and the query string are fixed, so every retry asks for the same
        // document.
        StockRequests.queryAsync("disclaimer", "tc_mfuncno=1500&tc_sfuncno=1&key=mzsm", disclaimerPresenter);
    }

    public DisclaimerFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            disclaimerListener = (OnDisclaimerListener) context;
        }
        catch (ClassCastException e) {
            // Re-thrown with the context's name so a host that does not implement the interface
            // fails at attach time.
            throw new ClassCastException(context.toString() + " must implement OnDisclaimerListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them showButton keeps its default.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            showButton = bundle.getBoolean("showbtn");
        }

        // Both helpers must exist before onViewCreated starts the first load.
        disclaimerPresenter = new DisclaimerHandler(this);
        dialogHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_disclaimer_fragment, container, false);

        titleView = (TextView) view.findViewById(R.id.title);
        contentView =  (TextView) view.findViewById(R.id.content);

        agreeCheckBox = (CheckBox) view.findViewById(R.id.agreeCb);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the checkbox state onto the button, so unchecking the box disables
                // agreement again.
                okButton.setEnabled(agreeCheckBox.isChecked());
            }
        });

        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                // The null check guards a listener that was never assigned.
                if (disclaimerListener != null) {
                    disclaimerListener.onAgreeClicked();
                }
            }
        });

        if (showButton) {
            okButton.setVisibility(View.VISIBLE);
            agreeCheckBox.setVisibility(View.VISIBLE);
            // Disabled until onResult delivers the content.
            agreeCheckBox.setEnabled(false);
        }
        else {
            okButton.setVisibility(View.GONE);
            agreeCheckBox.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //加载免责声明
        showDisclaimer();
        // The host is told the disclaimer is shown as soon as loading starts, before any content
        // has arrived.
        if (disclaimerListener != null) {
            disclaimerListener.onDisclaimerShown();
        }
    }

    /**
     * Implemented by the hosting activity; onAgreeClicked fires only from the OK button, which is
     * visible only in showButton mode.
     */
    public interface OnDisclaimerListener {
        void onDisclaimerShown();
        void onAgreeClicked();
    }

}
