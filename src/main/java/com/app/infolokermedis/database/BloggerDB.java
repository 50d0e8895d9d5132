/*
 * SQLite store of post label names in one table, labels(id, name). Callers add one row per
 * addLabel call and count rows by exact name with getLabelCount. Nothing here rejects a repeated
 * name, so a count above 1 means the same label was added more than once.
 */
package com.app.infolokermedis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BloggerDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "blogger.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LABELS = "labels";
    private static final String KEY_NAME = "name";

    public BloggerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LABELS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LABELS);
        onCreate(db);
    }

    public int getLabelCount(String label) {
        // The name is bound as a parameter, so a quote in it, as in Ners' Corner, needs no
        // escaping; matching is exact, so Ners does not count Ners' Corner.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(*) FROM " + TABLE_LABELS + " WHERE " + KEY_NAME + " = ?", new String[]{label});
    }

    public void addLabel(String label) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, label);
        // The AUTOINCREMENT id grows with each insert, so ordering by id gives insertion order, as
        // Start reads it.
        getWritableDatabase().insert(TABLE_LABELS, null, values);
    }
}
