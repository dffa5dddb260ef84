/*
 * Reads and prunes rows of the actlog table, which GalaxyDbHelper keys on the pair of id and type.
 * queryLog looks up one entry for an action code and an id. deleteOlderThan removes entries by
 * comparing their createtime text.
 */
package cn.com.ralvilix.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ralvilix.consult.ConsultAction;
import cn.com.ralvilix.consult.ConsultMessage;

public final class ActlogDao {
    public ActlogDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns null without querying when the action, its code or the id is null, or when the id is
     * empty. Otherwise it returns the matching row as a ConsultMessage, or null when none exists.
     * Because (id, type) is the primary key, at most one row can match.
     */
    public final ConsultMessage queryLog(ConsultAction consultAction, String id) {
        ConsultMessage consultMessage = null;
        if (!(consultAction == null || consultAction.code == null || id == null || id.length() == 0)) {
            Cursor rawQuery = this.database.rawQuery("select id, type, createtime from actlog where id=? and type=?", new String[]{id, consultAction.code});
            // moveToFirst is false on an empty cursor, which leaves the result null.
            if (rawQuery.moveToFirst()) {
                consultMessage = new ConsultMessage();
                consultMessage.messageId = rawQuery.getString(rawQuery.getColumnIndex("id"));
                consultMessage.type = rawQuery.getString(rawQuery.getColumnIndex("type"));
                consultMessage.createTime = rawQuery.getString(rawQuery.getColumnIndex("createtime"));
            }
            rawQuery.close();
        }
        return consultMessage;
    }

    /**
     * Rows whose createtime sorts before time as text are removed, so both must use one string
     * format for text order to follow time order.
     */
    public final void deleteOlderThan(String time) {
        this.database.beginTransaction();
        try {
            this.database.delete("actlog", "createtime < ?", new String[]{time});
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the delete threw. If it threw, setTransactionSuccessful was skipped,
        // so the transaction rolls back and no rows are removed.
        this.database.endTransaction();
    }

    /**
     * Set once in the constructor; LocalStorage.getActlogDao passes its shared database here.
     */
    public final SQLiteDatabase database;
}
