package com.mivivel.imui.common.easeim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivivel.imui.common.easeim.db.dao.EmUserDao;

/**
 * The local database of the signed-in chat user (EaseIM demo's DemoDbHelper), one file per user,
 * holding the contacts table. Plain SQLite: the build runs no Room annotation processor.
 */
public class IMDbHelper {

    private static IMDbHelper instance;

    private final Context context;
    private SQLiteOpenHelper helper;

    private IMDbHelper(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls ignore theirs.
     */
    public static synchronized IMDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IMDbHelper(context);
        }
        return instance;
    }

    /**
     * Opens the database of this chat user, closing the previous user's.
     */
    public synchronized void initDb(String user) {
        // The previous user's database is closed before the helper is replaced.
        if (helper != null) {
            helper.close();
        }
        // One file per user: user u1 opens em_u1.db. Version 1 with an empty onUpgrade, so
        // changing the table means raising the version and migrating here.
        helper = new SQLiteOpenHelper(context, "em_" + user + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is first created.
                db.execSQL("CREATE TABLE em_users (username TEXT PRIMARY KEY, nickname TEXT, avatar TEXT, birth TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The contacts table; null until a chat user's database is open.
     */
    public synchronized EmUserDao getUserDao() {
        // A new dao on each call; the database file is opened on the first call.
        return helper == null ? null : new EmUserDao(helper.getWritableDatabase());
    }
}
