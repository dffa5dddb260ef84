/*
 * Queues focus requests of three kinds and sends the current one when a consultant id is selected.
 * enqueueRequest stores the request, marks it current and starts a refresh. onConsultSelected then
 * hands it to a task built on first use and reused after. Each task reports back here, and the
 * result goes to the matching callback: person results to textListener, uid results to
 * fundListener, view results to errorListener. Error codes and messages go to the inherited dialog
 * helper.
 */
package cn.com.ralvilix.talent;

import cn.com.ralvilix.talent.callback.ErrorCallback;
import cn.com.ralvilix.talent.callback.FocusCallback;
import cn.com.ralvilix.talent.callback.TextCallback;
import cn.com.ralvilix.talent.focus.FocusPersonTask;
import cn.com.ralvilix.talent.focus.FocusUidTask;
import cn.com.ralvilix.talent.focus.FocusViewTask;
import com.net.task.ErrorCode;

import java.util.HashMap;

final class TalentController extends TalentFlowHelper
        implements
        FocusPersonTask.FocusPersonListener,
        FocusViewTask.FocusViewListener,
        FocusUidTask.FocusUidListener {

    /**
     * One queued request; kind picks the task (1 person, 2 uid, 3 view), text1 feeds kinds 1 and
     * 2, text2 feeds kind 3.
     */
    private static final class PendingRequest {
        int kind;
        String text1;
        String text2;
        boolean flag;

        PendingRequest(int kind, String text1, String text2, boolean flag) {
            this.kind = kind;
            this.text1 = text1;
            this.text2 = text2;
            this.flag = flag;
        }
    }

    private FocusPersonTask consultHelper;
    TextCallback  textListener;
    private FocusUidTask   portfolioHelper;
    private FocusCallback  fundListener;
    private FocusViewTask  aboutHelper;
    ErrorCallback errorListener;

    /**
     * Holds at most one request per kind, so a new request of a kind replaces the older one; sent
     * entries stay in the map.
     */
    private HashMap<Integer, PendingRequest> pending = new HashMap<>();
    /**
     * Starts at a key no request uses, so onConsultSelected does nothing before the first
     * enqueueRequest.
     */
    private int currentKey = -999;
    /**
     * Set while a request waits for onConsultSelected, and cleared as soon as that is called.
     */
    boolean busy = false;

    public TalentController(android.support.v4.app.FragmentActivity activity) {
        super(activity);
    }

    // Stores the request under its kind; it is sent once onConsultSelected is called.
    final void enqueueRequest(int kind, String text1, String text2, boolean flag) {
        PendingRequest request = new PendingRequest(kind, text1, text2, flag);
        pending.put(kind, request);
        currentKey = kind;
        busy = true;
        startRefresh();
    }

    @Override
    public final void onRawResult(ErrorCode code) {
        dialogHelper.showErrorDialog(code);
    }

    @Override
    public final void onConsultSelected(String consultId, boolean flag) {
        busy = false;
        // Example: loadWithCallback("A", true, cb) then onConsultSelected("X", false) calls
        // requestFocusUid("X", "A", true); the queued flag wins over the one passed here.
        PendingRequest request = pending.get(currentKey);
        if (request == null) return;

        switch (request.kind) {
            case 1:
                if (consultHelper == null) {
                    consultHelper = new FocusPersonTask(this);
                }
                consultHelper.requestFocusPerson(consultId, request.text1, request.flag);
                break;
            case 2:
                if (portfolioHelper == null) {
                    portfolioHelper = new FocusUidTask(this);
                }
                portfolioHelper.requestFocusUid(consultId, request.text1, request.flag);
                break;
            case 3:
                if (aboutHelper == null) {
                    aboutHelper = new FocusViewTask(this);
                }
                aboutHelper.requestFocusView(consultId, request.text2, request.flag);
                break;
        }
    }

    public final void loadWithCallback(String consultId, boolean flag, FocusCallback callback) {
        this.fundListener = callback;
        enqueueRequest(2, consultId, null, flag);
    }

    @Override
    public final void onFocusPersonResult(boolean ok, String id, String text) {
        if (textListener != null) {
            // String.valueOf turns a null text into the string "null" before it reaches the
            // callback.
            textListener.onTextResult(id, ok, String.valueOf(text));
        }
    }

    @Override
    public final void onFocusUidResult(boolean ok, String id, String text) {
        if (fundListener != null) {
            fundListener.onFocusChanged(id, ok, text);
        }
    }

    @Override
    public final void onFocusViewResult(boolean ok, String id, String text) {
        if (errorListener != null) {
            errorListener.onErrorResult(id, ok, text);
        }
    }

    @Override
    public final void onErrorMessage(String message) {
        dialogHelper.showWarning(message);
    }
}
