/*
 * Shared gateway that every table class here uses for SQL. A lazily created singleton wraps one
 * DBHelper and forwards insert, update and delete to the writable database and raw queries to the
 * readable one. release closes the helper and clears the instance, so the next getInstance builds
 * a new DBOperate with a new DBHelper.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.content.ContentValues;
import android.database.Cursor;

public class DBOperate {
    private static DBOperate instance = null;
    private DBHelper helper;

    private DBOperate() {
        this.helper = new DBHelper();
    }

    /**
     * Double-checked creation: the outer test skips the lock once an instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static DBOperate getInstance() {
        if (null == instance) {
            synchronized (DBOperate.class) {
                if (null == instance) {
                    instance = new DBOperate();
                }
            }
        }
        return instance;
    }

    /**
     * The row id or -1 that SQLiteDatabase.insert returns is not passed back, so callers cannot
     * tell whether a row was written.
     */
    public void insert(String table, String nullColumnHack, ContentValues contentValues) {
        helper.getWritableDatabase().insert(table, nullColumnHack, contentValues);
    }

    public void update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        helper.getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
    }

    /**
     * The caller owns the returned Cursor and must close it, as each table class here does after
     * its read loop.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public void delete(String table, String whereClause, String[] selectionArgs) {
        helper.getWritableDatabase().delete(table, whereClause, selectionArgs);
    }

    /**
     * After this call, the next getInstance creates a fresh DBOperate and DBHelper, and the
     * database reopens on its next access.
     */
    public void release() {
        helper.close();
        instance = null;
    }

}
