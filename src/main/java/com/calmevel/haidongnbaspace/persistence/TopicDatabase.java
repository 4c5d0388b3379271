/*
 * Keeps the logged-in user's topic drafts in the draft table, each as KoalaGson JSON of a
 * TopicDraft with a generated draft id and the user id. addDraft creates the id and returns it.
 * updateDraft and removeDraft find a row by user id plus that draft id. getAllDraft reads drafts
 * back newest first and copies each row's id into its TopicDraft. Without a stored user id, reads
 * give an empty list, addDraft returns null and the other writes do nothing.
 */
package com.calmevel.haidongnbaspace.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;

import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.SecurityMD5;
import com.calmevel.haidongnbaspace.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TopicDatabase {

    public static final String TABLE_NAME = "draft";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DRAFT_ID = "draft_id";
    public static final String COLUMN_CONTENT = "content";
    /**
     * _id DESC puts the most recently added draft first. Updates keep a row's _id, so editing a
     * draft does not move it in the list.
     */
    public static final String QUERY_ALL_DRAFT = "select " + COLUMN_CONTENT + "," + COLUMN_DRAFT_ID + " from " + TABLE_NAME + " where " + COLUMN_USER_ID + " =? "+" ORDER BY _id DESC";



    /**
     * A row whose JSON parses to null is skipped. draftId is taken from the column, so it replaces
     * whatever id the serialized draft held.
     */
    public static List<TopicDraft> getAllDraft() {
        List<TopicDraft> draftList = new ArrayList<>();
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            Cursor cursor = DBOperate.getInstance().query(QUERY_ALL_DRAFT, new String[]{PreferencesStore.getInstance().getUserInfo().id});
            while (cursor.moveToNext()) {
                String topicDraftContents = cursor.getString(0);
                String draftId = cursor.getString(1);
                TopicDraft topicDraft = KoalaGson.fromJson(TopicDraft.class, topicDraftContents);
                if (topicDraft != null) {
                    topicDraft.draftId = draftId;
                    draftList.add(topicDraft);
                }
            }
            cursor.close();
        }
        return draftList;
    }

    /**
     * Returns the new draft id, or null when no user id is stored. This method does not set
     * topicDraft.draftId, so the caller must store the returned id there before updateDraft or
     * removeDraft can find the row.
     */
    public static String addDraft(TopicDraft topicDraft) {
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        String draftId = null;

        if (!StringUtils.isEmpty(userId)) {
            // Hashes a random UUID string joined with the milliseconds since boot, giving a fresh
            // id on each call.
            draftId = SecurityMD5.ToMD5(UUID.randomUUID().toString() + SystemClock.elapsedRealtime());
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_USER_ID, PreferencesStore.getInstance().getUserInfo().id);
            contentValues.put(COLUMN_DRAFT_ID, draftId);
            contentValues.put(COLUMN_CONTENT, KoalaGson.toJson(topicDraft));
            DBOperate.getInstance().insert(TABLE_NAME, COLUMN_USER_ID, contentValues);

        }
        return draftId;
    }

    /**
     * Does nothing when the draft has no id yet. Otherwise the matching row of the current user
     * gets the draft's current JSON, and if no row matches, nothing is inserted.
     */
    public static void updateDraft(TopicDraft topicDraft) {
        if (!StringUtils.isEmpty(topicDraft.draftId)) {
            String userId = PreferencesStore.getInstance().getUserInfo().id;
            if (!StringUtils.isEmpty(userId)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_USER_ID, PreferencesStore.getInstance().getUserInfo().id);
                contentValues.put(COLUMN_DRAFT_ID, topicDraft.draftId);
                contentValues.put(COLUMN_CONTENT, KoalaGson.toJson(topicDraft));
                DBOperate.getInstance().update(TABLE_NAME, contentValues, COLUMN_USER_ID + " =? and " + COLUMN_DRAFT_ID + " =?", new String[]{PreferencesStore.getInstance().getUserInfo().id, topicDraft.draftId});
            }
        }

    }

    /**
     * Deletes only the current user's row with this draft id; an unknown id deletes nothing.
     */
    public static void removeDraft(String draftId) {
        String userId = PreferencesStore.getInstance().getUserInfo().id;
        if (!StringUtils.isEmpty(userId)) {
            DBOperate.getInstance().delete(TABLE_NAME, COLUMN_USER_ID + " =? and " + COLUMN_DRAFT_ID + " =?", new String[]{PreferencesStore.getInstance().getUserInfo().id, draftId});
        }
    }


}
