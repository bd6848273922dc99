package com.teltario.splendid.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.teltario.splendid.R;
import com.teltario.splendid.util.AppParser;

import java.util.List;

/**
 * Database helper for the splendid table, which stores the reading mode
 * setting per package.
 */
class SplendidDatabaseHelper extends SQLiteOpenHelper {

    /***********************************************************************
     * 
     * DATABASE
     *
     ***********************************************************************/
    private static final String DATABASE_NAME = "Splendid.db";
    /**
     * onUpgrade only handles oldVersion 1. Raising this number needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Declarations for the table name and column names of the splendid table.
     * 
     ***********************************************************************
     * Splendid TABLE START
     * 
     ***********************************************************************/
    static final String TABLE_SPLENDID = "splendid";
    public static interface SplendidColumns{
        public static final String PACKAGENAME = "packagename";
        public static final String READING_MODE = "readingmode";
    }
    /**************************END***************************/


    /***********************************************************************
     * 
     * CONSTANTS STRING
     *
     ***********************************************************************/
    public static interface AuthorityContentUri{
        public static final String CONTENT_CHECK_URI = "content://com.teltario.splendid/splendid";
    }
    /**************************END***************************/


    private Context mContext;


    /*************************************************************************************
     * 
     * @Method public construction
     * @param - {@code context} is used to open the database and to read the
     *          app list resource on upgrade.
     *                             
     *************************************************************************************/
    public SplendidDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    

    /*************************************************************************************
     * 
     * @Method onCreate
     * Called when the database does not exist yet; creates the splendid table
     * and its unique index on the package name.
     * @param - {@code db} is the database being created.
     *                             
     *************************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, which is the id that insert returns
        // for the row URI.
        final String SCHEMA_SPLENDID = "CREATE TABLE splendid (" +
                "_id INTEGER PRIMARY KEY," +
                SplendidColumns.PACKAGENAME + " TEXT, " +
                SplendidColumns.READING_MODE + " INTEGER" +
                ");"; 
        try
        {
            db.execSQL(SCHEMA_SPLENDID);
            // The unique index on packagename lets INSERT OR REPLACE swap the row for a package
            // instead of adding a second one. It also makes a plain insert of an existing package
            // fail.
            db.execSQL("CREATE UNIQUE INDEX splendid_idx ON splendid("+SplendidColumns.PACKAGENAME+");");
        } catch (SQLException e) {
            Log.i("SplendidDatabaseHelper", e.toString());
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        Log.v("SplendidDatabaseHelper", "Upgrading splendid database from version " +
                oldVersion + " to " + currentVersion);

        if ( oldVersion == 1 ) {
            Log.v("SplendidDatabaseHelper", "CREATE UNIQUE INDEX splendid_idx");
            // IF NOT EXISTS makes this harmless if the index is already there. Creating it fails
            // if rows already share a package name.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS splendid_idx ON splendid("+SplendidColumns.PACKAGENAME+");");
            // The index must exist before copying, so that each listed package ends up with
            // exactly one row.
            List<String> followAppList = AppParser.getFollowSettingsAppList(mContext, R.xml.readingmode_app_list);
            for (String app_name : followAppList) {
                processFollowSettingsApps(db, app_name);
            }
        }
    }

    
    @Override  
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int currentVersion) {  
        Log.v("SplendidDatabaseHelper", "Upgrading splendid database from version " +
                oldVersion + " to " + currentVersion +
                ", which will destroy all old data");
        // Every row is dropped, and the table and index are rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPLENDID);
        onCreate(db);
    } 



    /*************************************************************************************
     * 
     * @Method commonInsert
     *
     * @param - The input parameter of {@code commonInsert} is {@link ContentValues}. 
     *          {@code Splendid} will use this {@code cv} data when it insert into {@code Splendid Database}.
     * @return {@link Uri} data of the inserted {@code uri}
     *                             
     *************************************************************************************/
    Uri commonInsert(ContentValues cv) {
        // insert returns -1 on failure, for example on a duplicate package name. That result is
        // raised here as SQLException.
        long id = getWritableDatabase().insert(TABLE_SPLENDID, null, cv);
        if (id < 0) {
            throw new SQLException("Failed to insert row");
        }
        return ContentUris.withAppendedId(Uri.parse(AuthorityContentUri.CONTENT_CHECK_URI), id);
    }

    // Copies the reading mode stored for com.android.settings to the given package.
    private void processFollowSettingsApps(SQLiteDatabase db, String packagename)
    {
        // If com.android.settings has no row, the SELECT yields nothing and no row is written.
        // Otherwise any existing row for the package is deleted and reinserted with the settings
        // value and a new _id.
        String SQL_AddData =    "INSERT OR REPLACE INTO " + TABLE_SPLENDID +"( "
                +SplendidColumns.PACKAGENAME +", "+SplendidColumns.READING_MODE +" ) "
                +" SELECT ?, "+SplendidColumns.READING_MODE +" FROM "+ TABLE_SPLENDID
                + " WHERE "+SplendidColumns.PACKAGENAME +" = 'com.android.settings'"
                + ";";
            try {
               // The package name is bound as an argument. Errors are logged so that the remaining
               // packages are still processed.
               db.execSQL(SQL_AddData, new Object[] { packagename });
            } catch (SQLException e) {
               Log.i("SplendidDatabaseHelper", e.getMessage());
            }
    }
}
