/*
 * Defines the elicons_portfolio table and turns its rows into PortfolioMessage objects, holding
 * the database handle that LocalStorage provides.
 */
package cn.com.ralvilix.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ralvilix.message.PortfolioMessage;

public final class PortfolioTable {
    public PortfolioTable(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    /**
     * The cursor must already be on a row. Columns are found by name, so their order in the query
     * does not matter, but each must be in the query's result. All values, price and amount
     * included, are read as text.
     */
    public static PortfolioMessage fromCursor(Cursor cursor) {
        PortfolioMessage portfolioMessage = new PortfolioMessage();
        portfolioMessage.portfolioId = cursor.getString(cursor.getColumnIndex("portfolio_id"));
        portfolioMessage.portfolioName = cursor.getString(cursor.getColumnIndex("portfolio_name"));
        portfolioMessage.bsFlag = cursor.getString(cursor.getColumnIndex("bsflag"));
        portfolioMessage.stockCode = cursor.getString(cursor.getColumnIndex("stock_code"));
        portfolioMessage.stockName = cursor.getString(cursor.getColumnIndex("stock_name"));
        portfolioMessage.date = cursor.getString(cursor.getColumnIndex("date"));
        portfolioMessage.price = cursor.getString(cursor.getColumnIndex("price"));
        portfolioMessage.amount = cursor.getString(cursor.getColumnIndex("amount"));
        portfolioMessage.reason = cursor.getString(cursor.getColumnIndex("reason"));
        return portfolioMessage;
    }

    /**
     * The table has no primary key, so identical rows can be stored more than once; the index
     * orders rows by date, newest first.
     */
    public static void createTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE elicons_portfolio (portfolio_id TEXT, portfolio_name TEXT, stock_code TEXT, stock_name TEXT, bsflag TEXT, date TEXT, price TEXT, amount TEXT, reason TEXT)");
        sQLiteDatabase.execSQL("CREATE INDEX elicons_portfolio_date ON elicons_portfolio (date DESC)");
    }

    public final SQLiteDatabase database;
}
