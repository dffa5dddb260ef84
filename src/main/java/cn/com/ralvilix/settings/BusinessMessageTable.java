/*
 * Holds a database handle and defines the businessmessage table, whose columns repeat those of the
 * message table and add ywlx and buttontitle.
 */
package cn.com.ralvilix.settings;

import android.database.sqlite.SQLiteDatabase;

public final class BusinessMessageTable {
    public BusinessMessageTable(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    /**
     * GalaxyDbHelper runs this on first creation and on upgrade from version 1. CREATE TABLE fails
     * if the table already exists, so it must run only once per database.
     */
    public static void createTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE businessmessage (id TEXT not null primary key, title TEXT, board TEXT, type TEXT, date TEXT, start_date TEXT, end_date TEXT, read INTEGER, content_type TEXT, url TEXT, content TEXT, content_brief INTEGER,poptype TEXT, lastpoptime TEXT, start_time TEXT, end_time TEXT,ywlx TEXT, buttontitle TEXT)");
        sQLiteDatabase.execSQL("CREATE INDEX busi_message_date ON businessmessage (date DESC)");
    }

    public final SQLiteDatabase database;
}
