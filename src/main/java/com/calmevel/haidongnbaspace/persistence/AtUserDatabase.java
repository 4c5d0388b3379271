/*
 * Stores users picked for @ mentions in the atUser table through the shared DBOperate singleton.
 * It reads them back as User objects that carry only an id and username. Rows hold no owner
 * column, so every logged-in user sees the same list. Queries order by the autoincrement _id
 * descending, so the latest insert comes first.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.haidongnbaspace.network.response.model.User;

import java.util.ArrayList;
import java.util.List;

public class AtUserDatabase {

    public static final String TABLE_NAME = "atUser";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String QUERY_ALL_AT_USER = "select " + COLUMN_USER_ID + "," + COLUMN_USER_NAME + " from " + TABLE_NAME + " ORDER BY _id DESC";
    /**
     * Matches on user name. Because addAtUSer can insert the same name more than once, several
     * rows can match, newest first.
     */
    public static final String QUERY_ONE_AT_USER = "select " + COLUMN_USER_ID + "," + COLUMN_USER_NAME + " from " + TABLE_NAME + " where " + COLUMN_USER_NAME + " =? " + " ORDER BY _id DESC";


    public static List<User> getAllAtUSer() {
        List<User> mListUser = new ArrayList<>();
        Cursor cursor = DBOperate.getInstance().query(QUERY_ALL_AT_USER, null);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(0);
            String userName = cursor.getString(1);

            User user = new User();
            user.username = userName;
            user.id = userId;
            mListUser.add(user);
        }
        cursor.close();

        return mListUser;
    }

    /**
     * Returns a new User even when nothing matches, so the caller gets a User whose id and
     * username are null rather than a null reference. When several rows match, each loop pass
     * overwrites both fields and the last row read wins. With the descending order, that is the
     * oldest insert: rows with _id 7 and 3 leave the values from _id 3.
     */
    public static User getOneAtUSer(String name) {
        Cursor cursor = DBOperate.getInstance().query(QUERY_ONE_AT_USER, new String[]{name});
        User user  = new User();
            while (cursor.moveToNext()) {
                String userId = cursor.getString(0);
                String userName = cursor.getString(1);

                user.id = userId;
                user.username = userName;

            }
        cursor.close();

        return user;
    }

    /**
     * Appends a row on every call with no check for an existing entry, so repeated calls list the
     * same user several times in getAllAtUSer.
     */
    public static void addAtUSer(String userId ,String userName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_USER_ID,userId);
        contentValues.put(COLUMN_USER_NAME,userName);
        DBOperate.getInstance().insert(TABLE_NAME, COLUMN_USER_ID, contentValues);
    }
}
