/*
 * Opens galaxy.db at schema version 4 and creates or upgrades its tables. A new database gets
 * every table in onCreate. An older one runs the upgrade steps in onUpgrade, and the last step
 * moves the legacy kvtable records into LocalStorage and drops that table.
 */
package cn.com.ralvilix.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class GalaxyDbHelper extends SQLiteOpenHelper {
    GalaxyDbHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases the next
        // time they are opened.
        super(context, "galaxy.db", null, 4);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Same columns as businessmessage, without its last two.
        sQLiteDatabase.execSQL("CREATE TABLE message (id TEXT not null primary key, title TEXT, board TEXT, type TEXT, date TEXT, start_date TEXT, end_date TEXT, read INTEGER, content_type TEXT, url TEXT, content TEXT, content_brief INTEGER,poptype TEXT, lastpoptime TEXT, start_time TEXT, end_time TEXT)");
        sQLiteDatabase.execSQL("CREATE INDEX message_date ON message (date DESC)");
        BusinessMessageTable.createTable(sQLiteDatabase);
        PortfolioTable.createTable(sQLiteDatabase);
        PovTable.createTable(sQLiteDatabase);
        // (id, type) is the primary key, so the same id can be logged once for each type.
        sQLiteDatabase.execSQL("create table actlog(id text not null, type text not null, createtime text, primary key(id, type))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            BusinessMessageTable.createTable(sQLiteDatabase);
        }
        if (oldVersion <= 2) {
            PortfolioTable.createTable(sQLiteDatabase);
            PovTable.createTable(sQLiteDatabase);
            sQLiteDatabase.execSQL("create table actlog(id text not null, type text not null, createtime text, primary key(id, type))");
        }
        if (oldVersion <= 3) {
            LocalStorage.migrateLegacy(sQLiteDatabase);
        }
    }
}
