/*
 * Owns the app's SQLite file. The constructor records its path in DB_PATH, turns off write-ahead
 * logging and opens the database for writing at once, which runs onCreate on the first open.
 * onCreate builds the locale, schedule, settings, message and user tables and inserts a settings
 * row of defaults. exportDB copies the file at DB_PATH byte for byte into the external files
 * folder under the database's name.
 */
package com.welnonor.incdirectory.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Schedule;
import com.welnonor.incdirectory.entities.Settings;
import com.welnonor.incdirectory.entities.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's database, making its tables and the one settings row on first use.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper and also written into the settings row's version column.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Static, so the most recently built helper sets it, and exportDB reads from it.
     */
    public static String DB_PATH = "";

    public SQLiteDatabase database;
    private final Context context;

    public DBHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
        DB_PATH = context.getDatabasePath(name).getPath();
        // Without a write-ahead log every write is in the file itself, so exportDB copies it whole.
        setWriteAheadLoggingEnabled(false);
        // Opening in the constructor means the tables exist as soon as the helper is built. If the
        // open fails, the constructor throws.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Locale ids are not generated, so they come from the data that is saved. The favorite
        // column is 0 for rows that do not set it.
        db.execSQL("CREATE TABLE " + Lokal.TABLE_NAME + " (" + Lokal.COL_ID + " INTEGER PRIMARY KEY, "
                + Lokal.COL_NAME + " TEXT, " + Lokal.COL_ADDRESS + " TEXT, " + Lokal.COL_LAT + " TEXT, "
                + Lokal.COL_LON + " TEXT, " + Lokal.COL_DISTRICT + " TEXT, " + Lokal.COL_CONTACT + " TEXT, "
                + Lokal.COL_FAV + " INTEGER DEFAULT 0)");
        // Schedule ids are generated, and lokalid ties each schedule to a locale id.
        db.execSQL("CREATE TABLE " + Schedule.TABLE_NAME + " (" + Schedule.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Schedule.COL_DAY + " INTEGER, " + Schedule.COL_TIME + " TEXT, " + Schedule.COL_TYPE + " TEXT, "
                + Schedule.COL_LANGUAGE + " TEXT, " + Schedule.COL_LOKALID + " INTEGER)");
        db.execSQL("CREATE TABLE " + Settings.TABLE_NAME + " (" + Settings.COL_MODIFIEDON + " TEXT, "
                + Settings.COL_DBVERSION + " INTEGER, " + Settings.COL_MAXQUERY + " INTEGER, "
                + Settings.COL_DEVMSG + " TEXT, " + Settings.COL_DATAVERSION + " TEXT, "
                + Settings.COL_USERID + " TEXT, " + Settings.COL_NICKNAME + " TEXT, " + Settings.COL_LOKAL + " TEXT, "
                + Settings.COL_DISTRICT + " TEXT, " + Settings.COL_ISLOGGEDIN + " INTEGER, "
                + Settings.COL_CREATEDON + " TEXT)");
        // Message ids are a text primary key, so inserting a second row with an id already present
        // is refused.
        db.execSQL("CREATE TABLE " + Message.TABLE_NAME + " (" + Message.COL_MESSAGEID + " TEXT PRIMARY KEY, "
                + Message.COL_CONTENT + " TEXT, " + Message.COL_CREATEDON + " TEXT, "
                + Message.COL_FROMUSERID + " TEXT, " + Message.COL_LOKAL + " TEXT, "
                + Message.COL_DISTRICT + " TEXT, " + Message.COL_STATUSID + " INTEGER)");
        // The user table has no key, so nothing stops duplicate rows.
        db.execSQL("CREATE TABLE " + User.TABLE_NAME + " (" + User.COL_UserId + " TEXT, "
                + User.COL_Nickname + " TEXT, " + User.COL_Lokal + " TEXT, " + User.COL_District + " TEXT, "
                + User.COL_ISONLINE + " INTEGER)");

        // DBAdapter.loadSettings reads "empty" as no value and fails on NULL in these columns.
        ContentValues row = new ContentValues();
        // The creation time is formatted as "yyyy-MM-dd HH:mm:ss" text by Utility.getCurrentDate.
        row.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());
        row.put(Settings.COL_DBVERSION, DATABASE_VERSION);
        // A maximum of 50 is what a fresh start reads; AppTest asserts that value.
        row.put(Settings.COL_MAXQUERY, 50);
        row.put(Settings.COL_DEVMSG, "");
        // The data version is kept as text and starts at "0".
        row.put(Settings.COL_DATAVERSION, "0");
        row.put(Settings.COL_USERID, "empty");
        row.put(Settings.COL_NICKNAME, "empty");
        row.put(Settings.COL_LOKAL, "empty");
        row.put(Settings.COL_DISTRICT, "empty");
        row.put(Settings.COL_ISLOGGEDIN, 0);
        row.put(Settings.COL_CREATEDON, "empty");
        // This is the only insert into the settings table, made once when the tables are created.
        db.insert(Settings.TABLE_NAME, null, row);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies the database file into the app's external files folder.
     */
    public void exportDB() {
        // The copy takes the database's own name, which is the path AppTest reads it back from.
        File target = new File(context.getExternalFilesDir(null), getDatabaseName());
        try (InputStream in = new FileInputStream(DB_PATH); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports the end of the file.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A failed copy is only printed, and callers get no signal of it.
            e.printStackTrace();
        }
    }
}
