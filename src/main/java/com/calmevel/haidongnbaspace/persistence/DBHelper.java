/*
 * Opens the app's morespace.db SQLite file through SQLiteOpenHelper with the application context.
 * On first use it creates the draft, conversation, atUser and message tables; on a version change
 * it adds missing columns to the conversation table. The class is package-private, and DBOperate
 * holds one instance of it in its singleton.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.haidongnbaspace.MainApplication;

class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "morespace.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version the next time
     * the database opens. onCreate runs only for a database that does not exist yet, so new tables
     * or columns for existing installs have to be added in onUpgrade.
     */
    private static final int DATABASE_VERSION = 4;


    /**
     * MainApplication.getApp() must already return the application when the first DBOperate is
     * built, since that is the context handed to SQLiteOpenHelper.
     */
    DBHelper() {
        super(MainApplication.getApp(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 首次调用getReadableDatabase()或getWritableDatabase()创建数据库时调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 草稿
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TopicDatabase.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TopicDatabase.COLUMN_USER_ID + " TEXT, " + TopicDatabase.COLUMN_DRAFT_ID + " TEXT, " + TopicDatabase.COLUMN_CONTENT + " TEXT)");
        // 会话
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ConversationDatabase.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ConversationDatabase.COLUMN_CONVERSATION + " TEXT, " + ConversationDatabase.COLUMN_CHANNEL + " TEXT, " + ConversationDatabase.COLUMN_TS + " TEXT, " + ConversationDatabase.COLUMN_USER_ID + " TEXT" + ") ");
        // @ 用户
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AtUserDatabase.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + AtUserDatabase.COLUMN_USER_ID + " TEXT, " + AtUserDatabase.COLUMN_USER_NAME + " TEXT" + ") ");
        // 消息
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageDatabase.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + MessageDatabase.COLUMN_MESSAGE + " varchar, " + MessageDatabase.COLUMN_TS + " double, " + MessageDatabase.COLUMN_CHANNEL + " varchar, " + MessageDatabase.COLUMN_USER_ID + " varchar" + ") ");

    }

    // 当数据库版本号发生变化时调用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Cases 1 and 2 fall through to the same steps. For example, 2 to 4 adds both channel
            // and ts, while 3 to 4 runs only the ts statement. A database already at version 4
            // does not reach this code.
            switch (oldVersion) {
                case 1:
                case 2:
                    // ALTER TABLE add appends a nullable column, so existing conversation rows get
                    // NULL channel and ts.
                    db.execSQL("ALTER TABLE " + ConversationDatabase.TABLE_NAME + " add " + ConversationDatabase.COLUMN_CHANNEL + " TEXT");
                    db.execSQL("ALTER TABLE " + ConversationDatabase.TABLE_NAME + " add " + ConversationDatabase.COLUMN_TS + " TEXT");
                    break;
                case 3:
                    db.execSQL("ALTER TABLE " + ConversationDatabase.TABLE_NAME + " add " + ConversationDatabase.COLUMN_TS + " TEXT");
                    break;
            }
        }

    }
}
