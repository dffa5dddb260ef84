/*
 * Writes a batch of NoticeDetail items, as queued by PovManager.storeResults, into elicons_pov
 * inside one transaction. After each insert it trims the table so that only the highest rowids
 * remain.
 */
package cn.com.ralvilix.message;

import android.content.ContentValues;

import cn.com.ralvilix.settings.PovTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SavePovBatchTask implements Runnable {
    final PovManager manager;
    final ArrayList items;

    SavePovBatchTask(PovManager manager, ArrayList list) {
        super();
        this.manager = manager;
        items = list;
    }

    public final void run() {
        PovTable povtable = manager.database;
        List list = items;
        // An empty list opens no transaction.
        if (list.size() != 0) {
            povtable.database.beginTransaction();
            try {
                NoticeDetail item;
                ContentValues values;
                long rowid;
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    item = (NoticeDetail) iterator.next();
                    values = new ContentValues();
                    values.put("pov_id", item.povId);
                    values.put("content", item.content);
                    values.put("date", item.date);
                    values.put("ztype", item.zType);
                    values.put("ztypedesc", item.zTypeDesc);
                    values.put("issign", item.isSign);
                    values.put("cons_id", item.consId);
                    values.put("cons_name", item.consName);
                    values.put("cons_photo", item.consPhoto);
                    values.put("cons_cert", item.consCert);
                    // replace inserts the row, first removing any row it conflicts with, and
                    // returns the new rowid, or -1 on failure.
                    rowid = povtable.database.replace("elicons_pov", null, values);
                    // 只保留最近的200条
                    if (rowid > 200L) {
                        povtable.database.delete("elicons_pov", "rowid<=?", new String[]{
                                String.valueOf(rowid - 200L)
                        });
                    }
                }
                povtable.database.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful, for example after an exception, every row of
                // the batch is rolled back.
                povtable.database.endTransaction();
            }
        }
    }
}
