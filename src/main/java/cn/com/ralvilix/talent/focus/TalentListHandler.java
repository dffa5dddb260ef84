/*
 * Parses the raw bytes of a talent list response into TalentProfile items for its own nested
 * listener, then records currentId at the head of a stored recent-ID list. Stale serials and a
 * null callback end handling silently. Network errors go to onRequestError, and unparsable bytes
 * or error tables go to onParseError. The history is updated only when at least one profile was
 * loaded.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.common.paging.KeyValue;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class TalentListHandler implements ResponseListener {

    /**
     * Inside this class the simple name ResponseListener means this nested interface, hiding the
     * imported network interface the class implements.
     */
    public interface ResponseListener {
        void onListLoaded(ArrayList<TalentProfile> list);

        void onRequestError(ErrorCode err);

        void onParseError(String errInfo);
    }

    public ReqSnCounter validator = new ReqSnCounter();
    private TalentListHandler.ResponseListener callback;
    private FocusCacheLoader recentStore;
    /**
     * Must be set before the response arrives; it is the ID placed at the head of the recent list.
     */
    public String currentId;

    public TalentListHandler(TalentListHandler.ResponseListener callback){
        this.callback = callback;
    }

    @Override
    public void onResponse(String reqSn, byte[] bytes, ErrorCode error) {
        if (!validator.checkReqSn(reqSn))
            return;
        if (callback == null)
            return;
        if (error != null){
            callback.onRequestError(error);
            return;
        }
        RecordTable table;
        try {
            table = new RecordTable(bytes);
        } catch (Exception e){
            callback.onParseError("结果解析错误");
            return;
        }
        if (table.isError()){
            callback.onParseError(table.getHeader());
            return;
        }
        ArrayList<TalentProfile> list = new ArrayList<>();
        for(table.first(); !table.isAfterEnd(); table.next()){
            TalentProfile it = new TalentProfile();
            it.uid = table.getString("uid");
            it.ucName = table.getString("ucname");
            it.photo = table.getString("photo");
            it.org = table.getString("org");
            // Each of value1 to value3 becomes a KeyValue whose desc is the column's field text
            // and whose value is the row's string.
            KeyValue kv1 = new KeyValue();
            kv1.desc = table.getFieldTextByName("value1");
            kv1.value = table.getString("value1");
            it.value1 = kv1;
            KeyValue kv2 = new KeyValue();
            kv2.desc = table.getFieldTextByName("value2");
            kv2.value = table.getString("value2");
            it.value2 = kv2;
            KeyValue kv3 = new KeyValue();
            kv3.desc = table.getFieldTextByName("value3");
            kv3.value = table.getString("value3");
            it.value3 = kv3;
            list.add(it);
        }
        callback.onListLoaded(list);
        if (list.size() <= 0)
            return;
        if (recentStore == null)
            recentStore = new FocusCacheLoader();
        //更新最近列表: 插在头部，最多保留15条；
        String theId = currentId;
        ArrayList<String> coll = LocalStorage.loadData(PrefKeys.eliconsSearchHistory, "1", ArrayList.class);
        if (coll == null)
            coll = new ArrayList<>();
        // Removing first keeps IDs unique, so a repeat moves to the head. With 15 stored and a new
        // ID the list reaches 16 and the oldest, at index 15, is dropped; a repeated ID leaves the
        // size unchanged.
        coll.remove(theId);
        coll.add(0, theId);
        if (coll.size() > 15)
            coll.remove(15);
        LocalStorage.saveData(PrefKeys.eliconsSearchHistory, "1", coll);
    }
}
