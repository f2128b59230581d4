/*
 * Opens the EasyScan.db SQLite database at schema version 2 and defines its two tables, NameMaps
 * and PicturePath. getHelper lazily creates one static helper and hands the same instance to every
 * later caller. onCreate builds both tables on a fresh install, while onUpgrade only adds
 * PicturePath for a version-1 database; onDowngrade reuses that upgrade logic. The CREATE
 * statements are built by concatenating the column constants in the nested NameMaps class.
 */
package com.cymero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "EasyScan.db";
    public static final int DATABASE_VERSION = 2;
    public static MyDbHelper helper = null;

    /**
     * Synchronized so that two concurrent first calls cannot create two helpers; the Context from
     * the first call is the one kept.
     */
    public static synchronized MyDbHelper getHelper(Context context) {
        if (helper == null)
            helper = new MyDbHelper(context);
        return helper;
    }

    public MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static final String TEXT_TYPE = " String";
    private static final String COMMA_SEP = ",";
    /**
     * Concatenates to "CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT,realname
     * String,showname String);".
     */
    private static final String SQL_CREATE_NAMEMAPS =
            "CREATE TABLE " + NameMaps.TABLE_NAME + "(" + NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    COMMA_SEP + NameMaps.COLUMN_REALNAME + TEXT_TYPE + COMMA_SEP
                    + NameMaps.COLUMN_SHOWNAME + TEXT_TYPE +
                    ");";
    /**
     * Concatenates to a PicturePath table with id as an autoincrement key, processtype INTEGER,
     * startpath, flag BOOLEAN and endpath columns.
     */
    private static final String SQL_CREATE_PICTUREPATH =
            "CREATE TABLE " + NameMaps.TABLE_NAME1 + " (" + NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                    COMMA_SEP + NameMaps.COLUMN_TYPE + " INTEGER" + COMMA_SEP
                    + NameMaps.COLUMN_STARTPATH + TEXT_TYPE + COMMA_SEP + NameMaps.COLUMN_FLAG + " BOOLEAN"
                    + COMMA_SEP + NameMaps.COLUMN_ENDPATH + TEXT_TYPE + " );";

    /**
     * Table and column names for both tables. COLUMN_ID is reused as the key column of each table,
     * and TABLE_NAME1 names the second table.
     */
    public abstract static class NameMaps implements BaseColumns {
        public static final String TABLE_NAME = "NameMaps";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_REALNAME = "realname";
        public static final String COLUMN_SHOWNAME = "showname";

        public static final String TABLE_NAME1 = "PicturePath";
        public static final String COLUMN_TYPE = "processtype";
        public static final String COLUMN_STARTPATH = "startpath";
        public static final String COLUMN_FLAG = "flag";
        public static final String COLUMN_ENDPATH = "endpath";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NAMEMAPS);
        db.execSQL(SQL_CREATE_PICTUREPATH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Case 1 has no break, so it falls into default. Only oldVersion 1 creates PicturePath;
        // any other old version runs no SQL.
        switch (oldVersion) {
            case 1:
                db.execSQL(SQL_CREATE_PICTUREPATH);
            default:
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the upgrade switch instead of the base class's downgrade handling. For an
        // oldVersion of 2 or higher that switch does nothing, so the existing schema is left
        // untouched.
        onUpgrade(db, oldVersion, newVersion);
    }
}
