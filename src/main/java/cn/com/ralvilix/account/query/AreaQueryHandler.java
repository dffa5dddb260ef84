/*
 * Turns an area-list response into Area name and id pairs and passes them to an AreaListener.
 * Network errors, unparsable bytes and error tables each go to their own callback, are logged with
 * the request id as tag, and stop processing.
 */
package cn.com.ralvilix.account.query;

import android.util.Log;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class AreaQueryHandler implements ResponseListener {

    public interface AreaListener {
        void onAreas(Area[] areas);

        void onNetError(ErrorCode errorCode);

        void onParseError(String msg);
    }

    private final AreaListener listener;

    public AreaQueryHandler(AreaListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String requestId, byte[] data, ErrorCode error) {
        // With no listener the response is dropped unread.
        if (listener == null) {
            return;
        }
        if (error != null) {
            Log.w(requestId, error.toString());
            listener.onNetError(error);
            return;
        }
        RecordTable table;
        try {
            table = new RecordTable(data);
        } catch (Exception e) {
            Log.w(requestId, e.toString());
            listener.onParseError("结果解析错误");
            return;
        }
        if (table.isError()) {
            Log.w(requestId, table.getHeader());
            listener.onParseError(table.getHeader());
            return;
        }
        // Sized from rowCount and filled in cursor order from first row to after-end.
        Area[] areas = new Area[table.rowCount];
        int index = 0;
        for (table.first(); !table.isAfterEnd(); table.next(), ++index) {
            String name = table.getString("area_name");
            String areaId = table.getValue("area_id").toString();
            Area temp = new Area(name, areaId);
            areas[index] = temp;
        }
        listener.onAreas(areas);
    }

    public static final class Area {
        /**
         * The private constructor leaves creation of Area to this handler.
         */
        private Area(String name, String areaId) {
            this.name = name;
            this.areaId = areaId;
        }

        public final String name;
        public final String areaId;
    }
}
