/*
 * Stand-in for the MIUI step provider (content://com.miui.providers.steps/item): the phone's
 * system provider can't be had. It keeps the step segments put into it in an in-memory table
 * and answers queries with the projection, selection, arguments and order it is given.
 */
package com.miui.providers.steps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StepsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.providers.steps";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, _begin_time INTEGER,"
                + " _end_time INTEGER, _mode INTEGER, _steps INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("item", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Puts a segment: _begin_time, _end_time, _mode and _steps. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CONTENT_URI, db.insert("item", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("item", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("item", values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
