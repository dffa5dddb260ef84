/*
 * Sends the current selection's codes to the server and reports the returned zxgId and maximum
 * stock count to an OrderStatusCallback. setSelected stores the selection and splits its
 * serialized form into codes. sendIfChanged either answers at once, when the selection matches the
 * last confirmed one and a zxgId is known, or sends a request tagged with a fresh sequence number.
 * onResponse handles only the reply for the latest sequence, and on success it records the
 * selection as confirmed. queryType "0" or "1" chooses the request prefix.
 */
package cn.com.ralvilix.f.watchlist;

import android.util.Log;

import cn.com.ralvilix.f.account.LoginManager;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class OrderStatusQuery implements ResponseListener {

    public interface OrderStatusCallback {
        void onSuccess(String info);
        void onOrderStatusError(String msg);
        void onNetworkError(ErrorCode errCode);
    }

    /**
     * Raised for each request sent; replies tagged with any other value are ignored.
     */
    private int requestSeq;
    private ArrayList<WatchlistEntry> selectedList;
    private String queryType;
    private ArrayList<WatchlistEntry> savedList;
    protected String[] codes;
    public String zxgId;
    public int maxStockCount;
    private OrderStatusCallback callback;

    public OrderStatusQuery(OrderStatusCallback cb, String type) {
        callback = cb;
        queryType = type;
    }

    /**
     * savedList is the last selection the server confirmed, or empty before any confirmation.
     * sendIfChanged compares against it.
     */
    private void snapshot() {
        if (savedList != null) {
            savedList.clear();
        } else {
            savedList = new ArrayList<WatchlistEntry>();
        }
        if (selectedList != null) {
            savedList.addAll(selectedList);
        }
    }

    /**
     * Each code is followed by "|", e.g. ["A.1", "B.2"] gives "A.1|B.2|"; null codes give "".
     */
    private String joinCodes() {
        String result;
        int count;
        StringBuilder sb = new StringBuilder();
        count = codes == null ? 0 : codes.length;
        for (int i = 0; i < count; i++) {
            sb.append(codes[i]).append("|");
        }
        result = sb.toString();
        return result;
    }

    public final void setSelected(ArrayList<WatchlistEntry> list) {
        // The first snapshot is taken before replacing; later calls keep savedList until the server
        // confirms a selection.
        if (savedList == null) {
            snapshot();
        }
        if (selectedList != null) {
            selectedList.clear();
        } else {
            selectedList = new ArrayList<WatchlistEntry>();
        }
        if (list != null) {
            selectedList.addAll(list);
        }
        // The serialized form is "code.exchId" joined by "|", so "A.1|B.2" becomes two codes. An
        // empty selection leaves codes null.
        String serialized = WatchlistManager.serialize(selectedList);
        if (serialized != null && serialized.length() > 0) {
            codes = serialized.split("\\|");
        } else {
            codes = null;
        }
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode error) {
        if (tag.startsWith("zxgOrderStatus")) {
            // The suffix after the prefix is the sequence number. A non-numeric suffix, or one
            // that is not the latest, is dropped without a callback.
            String seqStr = tag.substring("zxgOrderStatus".length());
            try {
                int seq = Integer.parseInt(seqStr);
                if (seq != requestSeq) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            if (error != null) {
                callback.onNetworkError(error);
                return;
            }
            if (data == null || data.length == 0) {
                callback.onOrderStatusError("结果为空");
                return;
            }
            RecordTable[] tables;
            try {
                tables = RecordTable.parseAll(data);
            } catch (Exception ex) {
                callback.onOrderStatusError("结果解析错误");
                return;
            }
            if (tables.length == 0) {
                callback.onOrderStatusError("结果为空");
                return;
            }
            RecordTable table = tables[0];
            if (table.isError()) {
                String errCode = table.getString("errcode");
                // Only errcode "1003" passes the table header to the callback; other codes give an
                // empty message. The header is logged in every case.
                String msg = (errCode != null && errCode.equals("1003")) ? table.getHeader() : "";
                callback.onOrderStatusError(msg);
                Log.w("orderstatus", table.getHeader());
                return;
            }
            zxgId = table.getString("zxgid");
            try {
                // zxgId is already updated at this point. A missing or non-numeric maxstknum
                // reports an error and skips the snapshot, so the next sendIfChanged sends again.
                maxStockCount = Integer.parseInt(table.getString("maxstknum"));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onOrderStatusError("获取自选失败。");
                return;
            }
            int codesLen = codes != null ? codes.length : 0;
            // The count is capped at the number of selected codes, e.g. 50 from the server with 12
            // codes gives 12.
            if (maxStockCount > codesLen) {
                maxStockCount = codesLen;
            }
            String errstring = table.getString("errstring");
            callback.onSuccess(errstring);
            // The snapshot is taken only here and on the first setSelected, so sendIfChanged
            // compares against what the server last accepted.
            snapshot();
        }
    }

    public final void sendIfChanged() {
        boolean changed = true;
        if (savedList != null) {
            String old = WatchlistManager.serialize(savedList);
            String oldStr = old != null ? old : "";
            String current = WatchlistManager.serialize(selectedList);
            String currentStr = current != null ? current : "";
            if (oldStr.equals(currentStr)) {
                changed = false;
            }
        } else {
            changed = true;
        }
        // The network is skipped only when the selection is unchanged and a zxgId is known; a
        // first call always sends, because zxgId is still null.
        if (!changed && zxgId != null && zxgId.length() != 0) {
            callback.onSuccess(null);
        } else {
            ++requestSeq;
            StringBuilder sb = new StringBuilder();
            if (queryType != null) {
                if (queryType.equals("0")) {
                    sb.append("tc_mfuncno=1100&tc_sfuncno=46");
                } else if (queryType.equals("1")) {
                    sb.append("tc_mfuncno=1100&tc_sfuncno=50");
                }
            }
            sb.append("&stklst=").append(joinCodes());
            sb.append("&utid=").append(LoginManager.getUtid());
            // The tag suffix is the sequence that onResponse checks.
            StatusRequestSender.send("zxgOrderStatus" + requestSeq, sb.toString(), this);
        }
    }
}
