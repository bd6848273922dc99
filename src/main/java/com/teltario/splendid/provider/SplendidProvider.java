/*
 * Serves the splendid table through SplendidDatabaseHelper, which is opened in onCreate and closed
 * in shutdown. Query, delete and update all pass through where and whereArgs, which narrow the
 * selection to one row when the uri carries an id segment. Insert ignores the uri and hands the
 * values to the helper's commonInsert. getType returns null for every uri.
 */
package com.teltario.splendid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Serves the splendid table at content://com.teltario.splendid/splendid, and one row of it at
 * .../splendid/<id>.
 */
public class SplendidProvider extends ContentProvider {

    private SplendidDatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SplendidDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(SplendidDatabaseHelper.TABLE_SPLENDID, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mOpenHelper.commonInsert(values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(SplendidDatabaseHelper.TABLE_SPLENDID,
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(SplendidDatabaseHelper.TABLE_SPLENDID, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public void shutdown() {
        // Closes the helper's database; the tests call this after each case through the provider
        // client.
        mOpenHelper.close();
    }

    // A row uri adds "_id = ?" to the selection, its id passed as a parameter.
    private static String where(Uri uri, String selection) {
        // For .../splendid/5 with selection "pkg = ?" and args ["a"], the result is "(pkg = ?) AND
        // (_id = ?)" with args ["a", "5"]; a null selection gives just "_id = ?".
        return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isRow(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
                : selectionArgs;
    }

    private static boolean isRow(Uri uri) {
        // "splendid" has one path segment and "splendid/5" has two, so any uri with a second
        // segment counts as a row uri.
        return uri.getPathSegments().size() > 1;
    }
}
