/*
 * Turns the first table of a reply into TagItem objects, one per row, and passes the list to a
 * TagCallback. Failures, empty replies, a null first table and an error table are only logged, and
 * the callback is not called. Only the first table is read.
 */
package cn.com.ralvilix.talent.focus;

import android.util.Log;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader for tags info from server.
 */
public final class TagLoader implements ResultListener {

    public interface TagCallback {
        void onLoaded(List<TagItem> items);
    }


    /**
     * Declared as a non-static inner class, so each item keeps a reference to the TagLoader that
     * created it.
     */
    public final class TagItem {
        public String zid;
        public String value;
        public String desc;
        public String uid;
        public String ucName;
        public String photo;
        public String tag;
        public String labelName;
        public String labelType;
    }

    private TagCallback callback;

    public TagLoader(TagCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        Log.d(reqId, errorCode.toString());
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (results.length == 0 || results[0] == null) {
            Log.d(reqId, "结果解析错误");
            return;
        }

        RecordTable result = results[0];
        if (result.isError()) {
            Log.d(reqId, result.getHeader());
            result.getHeader();
            return;
        }

        ArrayList<TagItem> list = new ArrayList<>();
        for (result.first(); !result.isAfterEnd(); result.next()) {
            TagItem target = new TagItem();
            target.zid = result.getString("zid");
            // The bvalue and bdes columns fill value and desc.
            target.value = result.getString("bvalue");
            target.desc = result.getString("bdes");
            target.uid = result.getString("uid");
            target.ucName = result.getString("ucname");
            target.photo = result.getString("photo");
            target.tag = result.getString("tag");
            target.labelName = result.getString("labelname");
            target.labelType = result.getString("labeltype");
            list.add(target);
        }

        // callback is used without a null check. The list is empty when the table has no rows.
        callback.onLoaded(list);
    }
}
