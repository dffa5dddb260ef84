/*
 * Wraps an open database so that LocalStorage.migrateRecord can query the legacy kvtable through
 * it during an upgrade.
 */
package cn.com.ralvilix.settings;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseHolder {
    final SQLiteDatabase database;

    public DatabaseHolder(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }
}
