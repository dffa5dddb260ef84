/*
 * Keeps a set of focus codes that a subclass fetches in queryFocus and decodes in
 * parseFocusResult. isInFocusList asks for the whole list and checkItemFocus asks about one code.
 * Both answers come back through onResponse, which picks a branch by qid and reports to the
 * FocusListCallback. checkItemFocus sets currentCode before sending, so the check branch can test
 * membership when its answer arrives. joinFocusList and hasFocusItems read whichever list the last
 * answer or clear left behind.
 */
package cn.com.ralvilix.talent.focus;

import java.util.ArrayList;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

/**
 * Holds focus codes. Each answer fills a new list, so a list already passed to onListLoaded keeps
 * its contents. Responses are routed by comparing their qid with getListKey and getCheckKey,
 * so queryFocus must use the tag it is given as the request qid.
 */
public abstract class FocusListManager implements ResultListener {
    protected ArrayList<String> focusList = new ArrayList<String>();
    protected String currentCode;
    protected FocusListCallback callback;
    private final String listKey = "focus_list";
    private final String checkKey = "focus_list_check";

    public FocusListManager(FocusListCallback callback) {
        this.callback = callback;
    }

    /**
     * currentCode is shared state. If this is called again before the first answer arrives, both
     * check answers are tested against the later code.
     */
    public final boolean checkItemFocus(String token, String code) {
        this.currentCode = code;
        return queryFocus(token, this.getCheckKey(), this.currentCode);
    }

    @Override
    public final void onError(String qid, ErrorCode errorCode) {
        // Every error is forwarded whatever its qid, so list and check failures look the same to
        // the callback.
        callback.onRequestResult(errorCode);
    }

    @Override
    public final void onResponse(String qid, RecordTable[] recordTables) {
        // A null or empty recordTables leaves table null, which becomes a parse-error message
        // instead of an exception.
        RecordTable table = null;
        if (recordTables != null && recordTables.length > 0)
            table = recordTables[0];
        if (table == null)
            callback.onError("结果解析错误");
        else if (table.isError())
            callback.onError(table.getHeader());
        else if (qid.equals(this.getListKey())) {
            focusList = new ArrayList<String>();
            parseFocusResult(table);
            callback.onListLoaded(focusList);
        } else if (qid.equals(this.getCheckKey())) {
            focusList = new ArrayList<String>();
            parseFocusResult(table);
            callback.onCheckResult(focusList.contains(currentCode));
        }
    }

    public final void clear() {
        focusList = new ArrayList<String>();
        currentCode = null;
    }

    public final boolean isInFocusList(String token) {
        return queryFocus(token, this.getListKey(), null);
    }

    protected abstract boolean queryFocus(String token, String tag, String code);

    protected abstract void parseFocusResult(RecordTable table);

    public final String joinFocusList() {
        // Returns null when the list is empty; otherwise every code is followed by a bar, e.g.
        // codes A and B give "A|B|", trailing separator included.
        String codes = null;
        if (hasFocusItems()) {
            codes = "";
            for (String code : focusList)
                codes += code + "|";
        }
        return codes;
    }

    public final boolean hasFocusItems() {
        return focusList != null && focusList.size() > 0;
    }

    protected String getListKey() {
        return listKey;
    }

    protected String getCheckKey() {
        return checkKey;
    }

    public interface FocusListCallback {
        void onListLoaded(ArrayList<String> focusList);

        void onRequestResult(ErrorCode errorCode);

        void onCheckResult(boolean isFocus);

        void onError(String message);
    }
}
