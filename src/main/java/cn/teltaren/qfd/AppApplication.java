/*
 * Adds getSqLiteDatabase, which asks DatabaseHelper.getHelper() for its writable database on each
 * call.
 */
package cn.teltaren.qfd;

import android.database.sqlite.SQLiteDatabase;

import cn.teltaren.android.qtapplib.BaseApplication;
import cn.teltaren.android.qtapplib.db.util.DatabaseHelper;

/**
 * The pad app's application class.
 */
public class AppApplication extends BaseApplication {
    public SQLiteDatabase getSqLiteDatabase() {
        return DatabaseHelper.getHelper().getWritableDatabase();
    }
}
