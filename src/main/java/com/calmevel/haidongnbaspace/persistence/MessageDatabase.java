/*
 * Caches chat messages per logged-in user in the message table. Each message is stored as
 * KoalaGson JSON with its channel and with ts as a double, so ts sorts and compares as a number.
 * getAllMessage returns up to 15 newest messages of a channel, or when given a ts, the 15 newest
 * older than it. getLastMessageTs gives the newest stored ts across all channels. Every method
 * skips the database when PreferencesStore has no user id.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDatabase {

    public static final String TABLE_NAME = "message";
    public static final String COLUMN_MESSAGE = "message_json";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_TS = "ts";


    /**
     * No channel filter, no order and no limit: returns every message of the user.
     */
    public static final String QUERY_ALL_MESSAGE = "select " + COLUMN_MESSAGE + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =?";
    /**
     * Returns rows strictly older than the given ts within one channel, newest first, at most 15.
     */
    public static final String QUERY_MORE_MESSAGE = "select " + COLUMN_MESSAGE + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =? and " + COLUMN_CHANNEL + "=? and " + COLUMN_TS + " < ?" + " order by " + COLUMN_TS + " desc limit 15 ";
    public static final String QUERY_ALL_MESSAGE_BY_CHANNEL = "select " + COLUMN_MESSAGE + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =? and " + COLUMN_CHANNEL + " =? order by " + COLUMN_TS + " desc limit 15";
    /**
     * Returns only the single newest ts of the user across all channels.
     */
    public static final String QUERY_LAST_MESSAGE = "select " + COLUMN_TS + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =? order by " + COLUMN_TS + " desc limit 1";


    /**
     * Returns an empty list when no user id is stored. Otherwise it picks the query from which
     * arguments are null: both null gives all messages, a channel alone gives its newest 15, and a
     * ts gives that channel's 15 newest older than ts.
     */
    public static List<ConversationMessage> getAllMessage(String channel, String ts) {
        List<ConversationMessage> mListMessage = new ArrayList<>();
        if (!StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
            String userId = PreferencesStore.getInstance().getUserInfo().id;
            Cursor cursor;
            if (ts == null) {
                if (channel == null) {
                    cursor = DBOperate.getInstance().query(QUERY_ALL_MESSAGE, new String[]{userId});
                } else {
                    cursor = DBOperate.getInstance().query(QUERY_ALL_MESSAGE_BY_CHANNEL, new String[]{userId, channel});
                }

            } else {
                // The channel is bound as given, so callers pass a non-null channel together with
                // a ts.
                cursor = DBOperate.getInstance().query(QUERY_MORE_MESSAGE, new String[]{userId, channel, ts});
            }

            while (cursor.moveToNext()) {
                String messageJson = cursor.getString(0);
                ConversationMessage message = KoalaGson.fromJson(ConversationMessage.class, messageJson);
                // With a ts, each parsed message is checked again in Java and a null result is
                // dropped. Without a ts, every fromJson result is added as is.
                if (ts != null) {
                    // Numeric comparison of the two strings: a message ts of "1699.5" against ts
                    // "1700.0" is kept, and an equal value is dropped. Either string must parse as
                    // a double or Double.valueOf throws.
                    if (message != null && Double.valueOf(message.ts) < Double.valueOf(ts)) {
                        mListMessage.add(message);
                    }
                } else mListMessage.add(message);

            }
            cursor.close();
        }
        return mListMessage;

    }


    /**
     * Returns null when no user id is stored or the user has no messages; with limit 1, the loop
     * runs at most once.
     */
    public static String getLastMessageTs() {
        String lastMessageTs = null;
        if (!StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
            String userId = PreferencesStore.getInstance().getUserInfo().id;
            Cursor cursor = DBOperate.getInstance().query(QUERY_LAST_MESSAGE, new String[]{userId});
            while (cursor.moveToNext()) {
                lastMessageTs = cursor.getString(0);
            }
            cursor.close();
        }
        return lastMessageTs;
    }

    /**
     * Inserts one row per message with no duplicate check, so saving a message twice shows it
     * twice in later reads. If a message's ts does not parse as a double, Double.valueOf throws at
     * that row, and the messages before it stay inserted.
     */
    public static void addMessage(List<ConversationMessage> messageList) {
        for (ConversationMessage message : messageList) {
            if (!StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
                String user_id = PreferencesStore.getInstance().getUserInfo().id;
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_CHANNEL, message.channel);
                // Stored as a number so ORDER BY ts and ts < ? compare numerically, matching the
                // double column that DBHelper declares.
                contentValues.put(COLUMN_TS, Double.valueOf(message.ts));
                contentValues.put(COLUMN_USER_ID, user_id);
                contentValues.put(COLUMN_MESSAGE, KoalaGson.toJson(message));
                DBOperate.getInstance().insert(TABLE_NAME, COLUMN_USER_ID, contentValues);
            }
        }
    }


    /**
     * Deletes the current user's messages of the channel; other users' rows stay.
     */
    public static void removeMessage(String channel) {
        if (!StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
            DBOperate.getInstance().delete(TABLE_NAME, COLUMN_USER_ID + " =? and " + COLUMN_CHANNEL + " =? ", new String[]{PreferencesStore.getInstance().getUserInfo().id, channel});
        }
    }

}
