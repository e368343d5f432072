/*
 * Stores chat peers in one SQLite table keyed by user id, with a single write method and a single
 * lookup by id. saveUser inserts or overwrites a row, and getUser reads a row back into a
 * ChatUser. Both open the database when called and close the helper when they finish, so no
 * connection stays open between calls.
 */
package com.dralalia.quickanswerlawyer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralalia.quickanswerlawyer.bean.ChatUser;

/**
 * Local cache of chat peers' names and head images, by chat user id.
 */
public class ChatUserDao extends SQLiteOpenHelper {
    public ChatUserDao(Context context) {
        super(context, "chat_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat_user (user_id TEXT PRIMARY KEY, name TEXT, head_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveUser(ChatUser user) {
        // A null user or null id is ignored, since user_id is the primary key and cannot be null.
        if (user == null || user.getUserId() == null) return;
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("name", user.getName());
        values.put("head_url", user.getHeadUrl());
        // CONFLICT_REPLACE makes a second save for the same id overwrite the stored name and head
        // URL instead of failing.
        getWritableDatabase().insertWithOnConflict("chat_user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public ChatUser getUser(String userId) {
        if (userId == null) return null;
        try (Cursor c = getReadableDatabase().query("chat_user", new String[]{"name", "head_url"},
                "user_id = ?", new String[]{userId}, null, null, null)) {
            // An unknown id gives null, not an empty user.
            if (!c.moveToFirst()) return null;
            ChatUser user = new ChatUser();
            user.setUserId(userId);
            user.setName(c.getString(0));
            user.setHeadUrl(c.getString(1));
            return user;
        } finally {
            // Runs after try-with-resources has already closed the cursor, on both the found and
            // the not-found paths.
            close();
        }
    }
}
