/*
 * SQLite helper around one table, stander, keyed by id with a name column. insert stores a
 * TextbeanDetail's id and name. exists and queryValue look a row up by id in the table named by
 * the caller. Each call opens the database through the helper.
 */
package com.ixvetor.dianguanjiaphone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;

/**
 * 规格缓存：规格 id 对应的规格名称，用于把购物车里的规格组合 id 还原成名称
 */
public class StanderDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "stander.db";
    private static final int DB_VERSION = 1;

    public StanderDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a second insert with the same id is rejected.
        db.execSQL("CREATE TABLE stander (id TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean exists(String table, String id) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id FROM " + table + " WHERE id = ?", new String[]{id});
        // moveToFirst is false on an empty cursor, so an unknown id gives false.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public void insert(TextbeanDetail detail) {
        ContentValues values = new ContentValues();
        values.put("id", detail.getId());
        values.put("name", detail.getName());
        // SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, so a
        // duplicate id leaves the stored name unchanged; callers check exists first.
        getWritableDatabase().insert("stander", null, values);
    }

    /**
     * 按 id 查规格名称，没有时返回 null
     */
    public String queryValue(String table, String id) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT name FROM " + table + " WHERE id = ?", new String[]{id});
        String name = null;
        // When no row matches, name stays null, which is the documented miss value.
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }
}
