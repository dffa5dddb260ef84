/*
 * Converts message records into rows of the message table and clears that table, using the
 * database handle that LocalStorage provides.
 */
package cn.com.ralvilix.settings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ralvilix.message.MessageRecord;

public final class MessageDao {
    public MessageDao(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    /**
     * Maps each MessageRecord field to its column by name, filling all sixteen columns of the
     * message table. Booleans become 1 or 0: read is 1 when read is true, and content_brief is 1
     * when needsContent is true.
     */
    public static ContentValues toContentValues(MessageRecord message2) {
        int i = 1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", message2.id);
        contentValues.put("title", message2.title);
        contentValues.put("board", message2.board);
        contentValues.put("date", message2.date);
        contentValues.put("start_date", message2.startDate);
        contentValues.put("end_date", message2.endDate);
        contentValues.put("type", message2.type);
        contentValues.put("read", Integer.valueOf(message2.read ? 1 : 0));
        contentValues.put("content_type", message2.contentType);
        contentValues.put("url", message2.url);
        contentValues.put("content", message2.content);
        if (!message2.needsContent) {
            i = 0;
        }
        contentValues.put("content_brief", Integer.valueOf(i));
        contentValues.put("poptype", message2.popType);
        contentValues.put("lastpoptime", message2.lastPopTime);
        contentValues.put("start_time", message2.startTime);
        contentValues.put("end_time", message2.endTime);
        return contentValues;
    }

    /**
     * Removes every row but keeps the table and its date index.
     */
    public final void deleteAll() {
        this.database.execSQL("DELETE FROM message");
    }

    public final SQLiteDatabase database;
}
