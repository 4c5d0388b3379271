/*
 * Caches conversations per logged-in user in the conversation table. Each is stored as KoalaGson
 * JSON beside its channel and, for some writes, the top message ts. Every method reads the user id
 * from PreferencesStore and skips the database when it is empty, returning an empty list where a
 * list is expected. Stored rows therefore always carry a non-empty user id. Reads turn the JSON
 * back into Conversation objects, and all access goes through the DBOperate singleton, whose
 * DBHelper creates the table.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.response.model.Conversation;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationDatabase {

    public static final String TABLE_NAME = "conversation";
    public static final String COLUMN_CONVERSATION = "conversation_json";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_TS = "ts";


    /**
     * ts is a TEXT column, so newest-first order compares the strings. Rows written by
     * addConversation have NULL ts, and SQLite puts NULLs last in a descending sort.
     */
    public static final String QUERY_ALL_CONVERSATION = "select " + COLUMN_CONVERSATION + " , " + COLUMN_USER_ID + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =? " + "order by " + COLUMN_TS + " desc";
    public static final String QUERY_ALL_CHANNEL = "select " + COLUMN_CHANNEL + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =?";


    /**
     * Returns an empty list when no user id is stored. Otherwise it returns one Conversation per
     * cached row of that user, in ts order, with each row's JSON parsed by KoalaGson.
     */
    public static List<Conversation> getAllConversation() {
        List<Conversation> mListConversation = new ArrayList<>();
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            Cursor cursor = DBOperate.getInstance().query(QUERY_ALL_CONVERSATION, new String[]{PreferencesStore.getInstance().getUserInfo().id});
            while (cursor.moveToNext()) {
                String conversationJson = cursor.getString(0);
                Conversation conversation = KoalaGson.fromJson(Conversation.class, conversationJson);
                mListConversation.add(conversation);
            }
            cursor.close();
        }
        return mListConversation;
    }


    /**
     * Lists the channel of every cached row of the current user in storage order. A channel
     * inserted twice appears twice.
     */
    public static List<String> getAllChannel() {
        List<String> mListChannel = new ArrayList<>();
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            Cursor cursor = DBOperate.getInstance().query(QUERY_ALL_CHANNEL, new String[]{PreferencesStore.getInstance().getUserInfo().id});
            while (cursor.moveToNext()) {
                String channel = cursor.getString(0);
                mListChannel.add(channel);
            }
            cursor.close();
        }
        return mListChannel;
    }


    /**
     * Inserts one row per conversation without a ts, leaving that column NULL. Nothing checks
     * whether a channel is already stored, so saving the same list twice duplicates every row. The
     * user id check runs inside the loop, once per conversation.
     */
    public static void addConversation(List<Conversation> conversationList) {
        for (Conversation conversation : conversationList) {
            String userId = PreferencesStore.getInstance().getUserInfo().id;
            if (!StringUtils.isEmpty(userId)) {
                String user_id = PreferencesStore.getInstance().getUserInfo().id;
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_CONVERSATION, KoalaGson.toJson(conversation));
                contentValues.put(COLUMN_USER_ID, user_id);
                contentValues.put(COLUMN_CHANNEL, conversation.channel);
                DBOperate.getInstance().insert(TABLE_NAME, COLUMN_USER_ID, contentValues);
            }
        }


    }

    /**
     * Unlike addConversation, this also stores top_message.ts. Because of that, top_message must
     * be non-null or the call throws NullPointerException before anything is written.
     */
    public static void addOneConversation(Conversation conversation) {
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            String user_id = PreferencesStore.getInstance().getUserInfo().id;
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CONVERSATION, KoalaGson.toJson(conversation));
            contentValues.put(COLUMN_USER_ID, user_id);
            contentValues.put(COLUMN_CHANNEL, conversation.channel);
            contentValues.put(COLUMN_TS, conversation.top_message.ts);
            DBOperate.getInstance().insert(TABLE_NAME, COLUMN_USER_ID, contentValues);
        }

    }


    /**
     * Rewrites every row of the current user with this channel, replacing the JSON and ts. If no
     * row matches, nothing is inserted, so the conversation must have been added first. Like
     * addOneConversation, it needs a non-null top_message.
     */
    public static void updateConversation(Conversation conversation) {
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            String user_id = PreferencesStore.getInstance().getUserInfo().id;
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CONVERSATION, KoalaGson.toJson(conversation));
            contentValues.put(COLUMN_USER_ID, user_id);
            contentValues.put(COLUMN_CHANNEL, conversation.channel);
            contentValues.put(COLUMN_TS, conversation.top_message.ts);
            DBOperate.getInstance().update(TABLE_NAME, contentValues, COLUMN_USER_ID + " =? and " + COLUMN_CHANNEL + " =?", new String[]{PreferencesStore.getInstance().getUserInfo().id, conversation.channel});

        }

    }

    /**
     * Deletes all cached conversations of the current user; other users' rows stay.
     */
    public static void removeConversation() {
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            DBOperate.getInstance().delete(TABLE_NAME, COLUMN_USER_ID + " =? ", new String[]{PreferencesStore.getInstance().getUserInfo().id});
        }
    }


}
