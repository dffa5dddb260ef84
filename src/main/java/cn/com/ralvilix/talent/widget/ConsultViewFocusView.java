/*
 * Shows a consultant's name, follower count and view count, plus a follow button, for one uid.
 * bind stores the uid and asks FocusTalentPageTask for that uid's details, which come back through
 * onItems. When a check key is given, bind also asks FocusListLoader whether the uid is followed,
 * and the answer arrives in onCheckResult. Clicking the button passes the uid and the opposite of
 * the current state to the FundCallback, with this view as the FocusCallback. The button changes
 * only when onFocusChanged, a check result or a loaded list arrives.
 */
package cn.com.ralvilix.talent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.NumberFormatter;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.callback.FocusCallback;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.focus.FocusListLoader;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusTalentPageTask;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public class ConsultViewFocusView extends RelativeLayout implements PagedQuery.Listener<TalentStatus>,FocusCallback,FocusListManager.FocusListCallback {

    private TextView consultantNameView;
    private TextView focusNumView;
    private TextView viewNumView;

    private FocusButton focusButton;
    private FundCallback fundCallback;
    private FocusTalentPageTask talentPageTask;
    private FocusListLoader focusListLoader;

    private String checkKey;
    /**
     * The bound id; onItems and onFocusChanged compare against it and drop results for other ids.
     */
    private String uid;

    public ConsultViewFocusView(Context context) {
        super(context);
        init(context);
    }

    public ConsultViewFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children to it, so the lookups
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_consultview_focus, this);

        consultantNameView = (TextView) findViewById(R.id.consultantName);
        focusNumView = (TextView) findViewById(R.id.focusNum);
        viewNumView = (TextView) findViewById(R.id.viewNum);
        focusButton = (FocusButton) findViewById(R.id.focus);

        // clickListener is set by a field initializer, which Java runs before the constructor body
        // calls init, so it is already assigned here.
        focusButton.setOnClickListener(clickListener);

        talentPageTask = new FocusTalentPageTask(this);
        focusListLoader = new FocusListLoader(this);
    }

    public final void bind(String uid, String checkKey) {
        this.uid = uid;

        talentPageTask.requestTalentsByUids(uid);

        // A null or empty check key skips the follow check and leaves the button as it was.
        if (checkKey != null && checkKey.length() > 0) {
            this.checkKey = checkKey;
            focusListLoader.checkItemFocus(this.checkKey, this.uid);
        }
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            if (v == focusButton) {
                // With no callback registered, a click does nothing.
                if (fundCallback != null)
                    fundCallback.onFundResult(uid, !focusButton.getFocused(), ConsultViewFocusView.this);
            }
        }
    };

    public void setFocusViewClickListener(FundCallback fundCallback) {
        this.fundCallback = fundCallback;
    }

    @Override
    public final void onItems(ArrayList<TalentStatus> talentStatuses) {
        if (getContext() == null) {
            return;
        }

        if (talentStatuses == null || talentStatuses.size() == 0) {
            return;
        }

        // Only the first entry is used, and it must carry the bound uid.
        final TalentStatus talentStatus = talentStatuses.get(0);
        if (talentStatus.uid == null || !talentStatus.uid.equals(uid)){
            return;
        }

        consultantNameView.setText(talentStatus.name+"的观点");
        // talentStatus.org is shown as the follower count and contact as the number of views.
        focusNumView.setText(NumberFormatter.format(talentStatus.org)+"人关注");
        viewNumView.setText(NumberFormatter.format(talentStatus.contact)+"条观点");
    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onError(String message) {
        // Errors are only logged, here and in onRequestResult; onFinished, onTaskError and
        // onResponse do nothing.
        Log.w("FocusPersionErr",message);
    }

    @Override
    public final void onTaskError(String message) {

    }

    @Override
    public final void onResponse(ErrorCode error) {

    }

    @Override
    public final void onRequestResult(ErrorCode error) {
        Log.w("FocusPersionErr",error.toString());
    }

    @Override
    public final void onCheckResult(boolean focused) {
        focusButton.setFocused(focused);
    }

    @Override
    public final void onFocusChanged(String changedUid, boolean focused, String focusNum) {
        // Only changes for the bound uid apply. focusNum is shown as the new follower count.
        if (changedUid != null && changedUid.equals(uid)) {
            focusNumView.setText(NumberFormatter.format(focusNum)+"人关注");
            focusButton.setFocused(focused);
        }
    }

    @Override
    public final void onListLoaded(ArrayList<String> uids) {
        if (uids != null && uids.size() > 0) {
            // A non-empty list marks the button as followed; an empty or null list never clears
            // it.
            focusButton.setFocused(true);
        }
    }
}
