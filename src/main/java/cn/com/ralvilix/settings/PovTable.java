/*
 * Defines the elicons_pov table and turns its rows into NoticeDetail objects, holding the database
 * handle that LocalStorage provides.
 */
package cn.com.ralvilix.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ralvilix.message.NoticeDetail;

public final class PovTable {
    public PovTable(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    /**
     * cons_photo and cons_cert have no declared type, which SQLite allows; fromCursor reads them
     * as strings. The table has no primary key, and the index orders rows by date, newest first.
     */
    public static void createTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE elicons_pov (pov_id TEXT, content TEXT, ztype TEXT, ztypedesc TEXT, issign TEXT, cons_id TEXT, cons_name TEXT, cons_photo, cons_cert, date TEXT)");
        sQLiteDatabase.execSQL("CREATE INDEX elicons_pov_date ON elicons_pov (date DESC)");
    }

    /**
     * The cursor must be on a row that contains these named columns; all ten are read as strings.
     */
    public static NoticeDetail fromCursor(Cursor cursor) {
        NoticeDetail noticeDetail = new NoticeDetail();
        noticeDetail.povId = cursor.getString(cursor.getColumnIndex("pov_id"));
        noticeDetail.content = cursor.getString(cursor.getColumnIndex("content"));
        noticeDetail.date = cursor.getString(cursor.getColumnIndex("date"));
        noticeDetail.zType = cursor.getString(cursor.getColumnIndex("ztype"));
        noticeDetail.zTypeDesc = cursor.getString(cursor.getColumnIndex("ztypedesc"));
        noticeDetail.isSign = cursor.getString(cursor.getColumnIndex("issign"));
        noticeDetail.consId = cursor.getString(cursor.getColumnIndex("cons_id"));
        noticeDetail.consName = cursor.getString(cursor.getColumnIndex("cons_name"));
        noticeDetail.consPhoto = cursor.getString(cursor.getColumnIndex("cons_photo"));
        noticeDetail.consCert = cursor.getString(cursor.getColumnIndex("cons_cert"));
        return noticeDetail;
    }

    public final SQLiteDatabase database;
}
