/*
 * Runs SplendidProvider through the application's ContentResolver under the com.teltario.splendid
 * authority. The tests cover insert, queries by row URI and by package name, update by id,
 * rejecting a second row for the same package, and upgrading a version-1 database. Each test calls
 * setUpProvider itself, so the upgrade test can write the old file first. tearDown shuts the
 * provider down after every test.
 */
package com.teltario.splendid.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplendidProviderTest {
    private static final Uri SPLENDID = Uri.parse("content://com.teltario.splendid/splendid");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private SplendidProvider provider;

    /**
     * Registers and creates the provider; call it before the resolver is used and after any
     * database file it should find is on disk.
     */
    private void setUpProvider() {
        provider = Robolectric.setupContentProvider(SplendidProvider.class, "com.teltario.splendid");
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    private static ContentValues row(String packageName, int readingMode) {
        ContentValues values = new ContentValues();
        values.put("packagename", packageName);
        values.put("readingmode", readingMode);
        return values;
    }

    // The reading mode stored for a package, or -1 if it has no row.
    public static int readingMode(ContentResolver resolver, String packageName) {
        // Only the first matching row is read. Column 2 is taken as readingmode, the third column
        // in the _id, packagename, readingmode order that the v1 table below also uses.
        Cursor c = resolver.query(SPLENDID, null, "packagename=?", new String[] { packageName }, null);
        try {
            return c.moveToFirst() ? c.getInt(2) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void insertsQueriesAndUpdatesOneRowById() {
        setUpProvider();
        // insert returns the new row's URI, whose last segment is the id; querying that URI yields
        // just that row.
        Uri notes = resolver.insert(SPLENDID, row("com.example.notes", 1));
        resolver.insert(SPLENDID, row("com.example.mail", 1));

        Cursor c = resolver.query(notes, null, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(ContentUris.parseId(notes), c.getInt(0));
            assertEquals("com.example.notes", c.getString(1));
        } finally {
            c.close();
        }

        ContentValues off = new ContentValues();
        off.put("readingmode", 0);
        // Updating through the row URI changes one row only, so mail keeps 1.
        assertEquals(1, resolver.update(notes, off, null, null));
        assertEquals(0, readingMode(resolver, "com.example.notes"));
        assertEquals(1, readingMode(resolver, "com.example.mail"));
    }

    @Test
    public void aPackageIsStoredOnce() {
        setUpProvider();
        resolver.insert(SPLENDID, row("com.example.notes", 1));
        try {
            // A second insert for the same package is expected to throw SQLException and leave the
            // first row's value 1 in place.
            resolver.insert(SPLENDID, row("com.example.notes", 0));
            fail("second insert of one package");
        } catch (SQLException expected) {
        }
        assertEquals(1, readingMode(resolver, "com.example.notes"));
    }

    @Test
    public void upgradeFromVersion1CopiesTheSettingsRowToEveryFollowApp() {
        // Writes a version-1 Splendid.db by hand, with settings on and calendar off, so that the
        // provider's first open upgrades it. The test expects each follow-settings app (calendar
        // and deskclock, see AppParserTest) to take settings' value 1, and an unlisted package to
        // have no row.
        File path = context.getDatabasePath("Splendid.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v1.execSQL("CREATE TABLE splendid (_id INTEGER PRIMARY KEY, packagename TEXT, readingmode INTEGER);");
        v1.insert("splendid", null, row("com.android.settings", 1));
        v1.insert("splendid", null, row("com.android.calendar", 0));
        // Marking the file as version 1 is what makes the provider's open run the upgrade.
        v1.setVersion(1);
        v1.close();

        setUpProvider();
        assertEquals(1, readingMode(resolver, "com.android.calendar"));
        assertEquals(1, readingMode(resolver, "com.android.deskclock"));
        assertEquals(-1, readingMode(resolver, "com.example.notes"));
    }
}
