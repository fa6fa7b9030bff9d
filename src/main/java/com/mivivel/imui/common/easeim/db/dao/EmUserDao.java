/*
 * Writes contact rows into the em_users table of the SQLite handle it is given. IMDbHelper builds
 * a new instance over the open user's writable database on each getUserDao call, and each write
 * goes straight to that handle.
 */
package com.mivivel.imui.common.easeim.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mivivel.imui.common.easeim.db.entity.EmUserEntity;

import java.util.List;

/**
 * The local contacts table (em_users) of the signed-in chat user.
 */
public class EmUserDao {

    private final SQLiteDatabase db;

    public EmUserDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Adds a contact, replacing the one of the same user name.
     */
    public void insert(EmUserEntity user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nickname", user.getNickname());
        values.put("avatar", user.getAvatar());
        values.put("birth", user.getBirth());
        // CONFLICT_REPLACE drops the row with the same username key before inserting, so a null
        // field in user clears the stored value instead of keeping it.
        db.insertWithOnConflict("em_users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insert(List<EmUserEntity> users) {
        // Each user is a separate insert, so a failure partway leaves the earlier rows written.
        for (EmUserEntity user : users) {
            insert(user);
        }
    }

    public void deleteUser(String username) {
        db.delete("em_users", "username = ?", new String[]{username});
    }

    public void clearUsers() {
        // A null where clause deletes every row.
        db.delete("em_users", null, null);
    }
}
