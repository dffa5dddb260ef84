/*
 * Reads branch bulletin responses into Bulletin objects and hands the list to a BulletinListener.
 * Only the request id "BranchBulletin" is handled; other ids fall through the switch unanswered.
 */
package cn.com.ralvilix.account.query;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;
import java.util.ArrayList;

public final class BulletinQueryHandler implements ResponseListener {
    public interface BulletinListener {
        void onBulletins(ArrayList<Bulletin> bulletins);
    }

    private BulletinListener listener;

    public BulletinQueryHandler(BulletinListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String requestId, byte[] res, ErrorCode errorCode) {
        RecordTable table;
        ArrayList<Bulletin> bulletins;
        switch (requestId) {
            case "BranchBulletin":
                // A network error, unparsable bytes or an error table end the call without telling
                // the listener, so it hears only about success.
                if (listener == null || errorCode != null) {
                    return;
                }
                try {
                    table = new RecordTable(res);
                } catch (Exception e) {
                    return;
                }
                if (table.isError()) {
                    table.getHeader();
                    return;
                }
                // A table with no rows still yields a call with an empty list.
                bulletins = new ArrayList<>();
                for (table.first(); !table.isAfterEnd(); table.next()) {
                    Bulletin bulletin = new Bulletin();
                    // Each row maps the columns TITLE, CONTENT, BASE_DATE and MODIFY_DATE onto the
                    // bulletin's fields.
                    bulletin.title = table.getString("TITLE");
                    bulletin.content = table.getString("CONTENT");
                    bulletin.baseDate = table.getString("BASE_DATE");
                    bulletin.modifyDate = table.getString("MODIFY_DATE");
                    bulletins.add(bulletin);
                }
                listener.onBulletins(bulletins);
                break;
        }
    }
}
