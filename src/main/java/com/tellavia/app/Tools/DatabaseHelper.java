package com.tellavia.app.Tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache: one table "news" holds list rows, banners and bookmarks, told apart by
 * NEWS_KEY. ID is not unique, so the same article may stand under several keys.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "news.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT, TITLE TEXT,"
                + " IMAGEURL TEXT, FROMNAME TEXT, LISTSHOWTIME TEXT, CONTENTTEXT TEXT, NEWS_KEY TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS news");
        onCreate(db);
    }
}
