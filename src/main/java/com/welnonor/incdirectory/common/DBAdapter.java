/*
 * Static data-access layer over a SQLite database opened once through DBHelper by initiate, which
 * must run before any other method because every call dereferences the shared helper. A one-row
 * settings table is copied into the static Settings fields by loadSettings, and the login,
 * register and update methods write those fields back. Lokals are read through parseToLokal, which
 * runs a second query to attach each lokal's schedules behind a placeholder at index 0, and save
 * relies on that layout when writing. Chat methods store and query users and messages, and
 * saveListFromDownload swaps the whole lokal and schedule data for a downloaded list.
 */
package com.welnonor.incdirectory.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Schedule;
import com.welnonor.incdirectory.entities.Settings;
import com.welnonor.incdirectory.entities.User;

import java.util.ArrayList;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods and shares one helper across the process.
 */
public final class DBAdapter {

    private DBAdapter() {
    }

    /**
     * Shared by every query and write; methods use its database field directly, so it must be set
     * by initiate first.
     */
    private static DBHelper myDBHelper = null;
    private static Context context = null;
    /**
     * Passed to DBHelper on the first initiate call to name the database file.
     */
    public static final String DATABASE_NAME = "incdirectory_20171024.db";

    /**
     * Only the first call with a null field assigns it, so later calls with another context leave
     * the existing helper and context in place.
     */
    public static void initiate(Context applicationContext) {

        if (myDBHelper == null) {
            myDBHelper = new DBHelper(applicationContext, DATABASE_NAME);
        }

        if (context == null) {
            context = applicationContext;
        }
    }

    public void close() {
        myDBHelper.close();
    }

    /**
     * The column must be in the cursor's projection and the cursor must sit on a row; the lookup
     * is by name, so projection order does not matter.
     */
    public static int getInt(String col, Cursor cursor) {
        int index = cursor.getColumnIndex(col);
        return cursor.getInt(index);
    }

    public static String getString(String col, Cursor cursor) {
        int index = cursor.getColumnIndex(col);
        return cursor.getString(index);
    }

    /**
     * Only the stored integer 1 reads as true; 0 or any other value, such as 2, reads as false.
     */
    public static boolean getBoolean(String col, Cursor cursor) {
        int index = cursor.getColumnIndex(col);
        int value = cursor.getInt(index);
        return value == 1;
    }

    // Escapes single quotes for use inside a quoted SQL literal
    private static String sqlEscape(String value) {
        // Doubling quotes keeps the value inside the literal, e.g. O'Neil becomes O''Neil; a null
        // result concatenated into a criteria string appears as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs a DISTINCT query with no filter and leaves the cursor on its first row; the caller owns
     * the cursor and must close it.
     */
    public static Cursor getAllRows(String tableName, String[] cols) {
        Cursor c = myDBHelper.database.query(true, tableName, cols, null, null, null, null, null, null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * The filter is a raw WHERE clause, so callers build it from escaped or numeric values;
     * orderBy and limit are SQL fragments, and null means no ordering or no limit.
     */
    public static Cursor search(String tableName, String[] cols, String filter, String orderBy, String limit) {
        Cursor c = myDBHelper.database.query(true, tableName, cols, filter, null, null, null, orderBy, limit);
        if (c != null)
            c.moveToFirst();
        return c;
    }


    // Export DB
    public static void exportDB() {
        myDBHelper.exportDB();
    }


    // Get database settings
    public static void loadSettings() {
        // LIMIT 1 reads only the first settings row; if the table is empty, no field is touched
        // and the static Settings values keep what they held before.
        String query = "SELECT * FROM " + Settings.TABLE_NAME + " LIMIT 1";

        Cursor cursor = myDBHelper.database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            Settings.modifiedon = getString(Settings.COL_MODIFIEDON, cursor);
            Settings.dbVersion = getInt(Settings.COL_DBVERSION, cursor);
            Settings.maxQuery = getInt(Settings.COL_MAXQUERY, cursor);
            Settings.devMsg = getString(Settings.COL_DEVMSG, cursor);
            Settings.dataVersion = getString(Settings.COL_DATAVERSION, cursor);
            Settings.userId = getString(Settings.COL_USERID, cursor);
            Settings.nickname = getString(Settings.COL_NICKNAME, cursor);
            Settings.lokal = getString(Settings.COL_LOKAL, cursor);
            Settings.district = getString(Settings.COL_DISTRICT, cursor);
            Settings.isLoggedIn = getBoolean(Settings.COL_ISLOGGEDIN, cursor);
            Settings.createdon = getString(Settings.COL_CREATEDON, cursor);

            // The stored text "empty" marks an unset value and is turned into an empty string for
            // callers, for these five fields only.
            if (Settings.userId.equals("empty"))
                Settings.userId = "";
            if (Settings.nickname.equals("empty"))
                Settings.nickname = "";
            if (Settings.lokal.equals("empty"))
                Settings.lokal = "";
            if (Settings.district.equals("empty"))
                Settings.district = "";
            if (Settings.createdon.equals("empty"))
                Settings.createdon = "";
        }

        cursor.close();
    }


    // Upgrading Database
    private static void checkUpgrade() {
    }


    // Logout
    public static Boolean logout() {
        ContentValues newValues = new ContentValues();

        newValues.put(Settings.COL_ISLOGGEDIN, 0);
        newValues.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());

        // A null WHERE clause updates every settings row; the result is true when at least one row
        // changed.
        return myDBHelper.database.update(Settings.TABLE_NAME, newValues, null, null) != 0;
    }

    // Login
    public static Boolean login() {
        ContentValues newValues = new ContentValues();

        newValues.put(Settings.COL_ISLOGGEDIN, 1);
        newValues.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());

        return myDBHelper.database.update(Settings.TABLE_NAME, newValues, null, null) != 0;
    }

    // Register
    public static Boolean register() {
        ContentValues newValues = new ContentValues();

        // Values come from the static Settings fields, so the caller sets userId, nickname and
        // createdon before calling.
        newValues.put(Settings.COL_USERID, Settings.userId);
        newValues.put(Settings.COL_NICKNAME, Settings.nickname);
        newValues.put(Settings.COL_ISLOGGEDIN, 1);
        newValues.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());
        newValues.put(Settings.COL_CREATEDON, Settings.createdon);

        return myDBHelper.database.update(Settings.TABLE_NAME, newValues, null, null) != 0;
    }

    // Updating Settings
    public static Boolean updateSettings() {
        ContentValues newValues = new ContentValues();

        // Writes back the static maxQuery, dataVersion and devMsg, so these must already hold the
        // values to persist.
        newValues.put(Settings.COL_MAXQUERY, Settings.maxQuery);
        newValues.put(Settings.COL_DATAVERSION, Settings.dataVersion);
        newValues.put(Settings.COL_DEVMSG, Settings.devMsg);
        newValues.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());

        return myDBHelper.database.update(Settings.TABLE_NAME, newValues, null, null) != 0;
    }

    // Updating District and Lokal
    public static Boolean updateHome(String lokal, String district) {
        ContentValues newValues = new ContentValues();
        // The lokal and district are written from the arguments only; the static Settings.lokal
        // and Settings.district fields are not changed here, so loadSettings must run to see them.
        newValues.put(Settings.COL_USERID, Settings.userId);
        newValues.put(Settings.COL_LOKAL, lokal);
        newValues.put(Settings.COL_DISTRICT, district);
        newValues.put(Settings.COL_MODIFIEDON, Utility.getCurrentDate());

        return myDBHelper.database.update(Settings.TABLE_NAME, newValues, null, null) != 0;
    }

    // Updating Lokal favorite
    public static Boolean updateLokalFav(int lokalId, int fav) {
        // The id is an int, so it is concatenated without quoting or escaping.
        String where = Lokal.COL_ID + "=" + lokalId;
        ContentValues newValues = new ContentValues();
        newValues.put(Lokal.COL_FAV, fav);

        return myDBHelper.database.update(Lokal.TABLE_NAME, newValues, where, null) != 0;
    }

    // Add Lokal
    public static Boolean addLokal(Lokal item) {
        // Empty coordinates are replaced with "0" on the passed object itself, so the caller sees
        // the change.
        if (item.lat.isEmpty())
            item.lat = "0";
        if (item.lon.isEmpty())
            item.lon = "0";

        // Create a new row of values to insert.
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put(Lokal.COL_ID, item.id);
        // No favorite column is written, so a new row takes whatever default the table defines for
        // it.
        newValues.put(Lokal.COL_NAME, item.name);
        newValues.put(Lokal.COL_DISTRICT, item.district.trim());
        newValues.put(Lokal.COL_ADDRESS, item.address.trim());
        newValues.put(Lokal.COL_CONTACT, item.contact.trim());
        newValues.put(Lokal.COL_LAT, item.lat);
        newValues.put(Lokal.COL_LON, item.lon);

        // Insert the row.
        return (myDBHelper.database.insert(Lokal.TABLE_NAME, null, newValues) != -1);
    }

    // Deleting all lokals
    public static Boolean deleteAllLokals() {
        // Returns false when the table was already empty, even though the delete itself did not
        // fail.
        int rows = myDBHelper.database.delete(Lokal.TABLE_NAME, null, null);
        return rows > 0;
    }

    // Deleting all schedules
    public static Boolean deleteAllSchedules() {
        int rows = myDBHelper.database.delete(Schedule.TABLE_NAME, null, null);
        return rows > 0;
    }

    // Add Schedule
    public static Boolean addSchedule(Schedule item) {
        // Create a new row of values to insert.
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put(Schedule.COL_DAY, item.day);
        newValues.put(Schedule.COL_TIME, item.time.trim());
        newValues.put(Schedule.COL_TYPE, item.type);
        newValues.put(Schedule.COL_LANGUAGE, item.language.trim());
        newValues.put(Schedule.COL_LOKALID, item.lokalid);

        // Insert the row.
        return (myDBHelper.database.insert(Schedule.TABLE_NAME, null, newValues) != -1);
    }

    // Select a Lokal by ID
    public static Lokal getLokal(int lokalId) {
        // Returns null when no row has this id; the extra moveToFirst after search is harmless and
        // simply repositions the cursor.
        Cursor cursor = DBAdapter.search(Lokal.TABLE_NAME, Lokal.All_COLS, Lokal.COL_ID + "=" + lokalId, null, null);
        Lokal l = null;
        if (cursor.moveToFirst()) {
            l = parseToLokal(cursor);
        }
        cursor.close();

        return l;
    }

    // Search favorite lokals
    public static ArrayList<Lokal> searchFavLocales() {
        ArrayList<Lokal> list = new ArrayList<Lokal>();

        try {
            String criteria = Lokal.COL_FAV + "=1";
            String orderBy = Lokal.COL_NAME;
            // The limit comes from Settings.maxQuery, so settings should be loaded first; a
            // maxQuery of 0 gives LIMIT 0 and an empty list.
            String limit = String.valueOf(Settings.maxQuery);

            Cursor cursor = DBAdapter.search(Lokal.TABLE_NAME, Lokal.All_COLS, criteria, orderBy, limit);

            if (cursor.moveToFirst()) {
                do {
                    list.add(parseToLokal(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    //region TAB CHAT

    // Updating message
    public static Boolean updateSentMessage(String messageId, String createdOn) {
        // Sets status 1 and the given timestamp on every message whose id matches; returns false
        // when none matched.
        String where = Message.COL_MESSAGEID + "='" + sqlEscape(messageId) + "'";

        ContentValues newValues = new ContentValues();
        newValues.put(Message.COL_STATUSID, 1);
        newValues.put(Message.COL_CREATEDON, createdOn);

        return myDBHelper.database.update(Message.TABLE_NAME, newValues, where, null) != 0;
    }

    // Add User
    public static boolean addUser(User user) {
        ContentValues newValues = new ContentValues();

        newValues.put(User.COL_UserId, user.UserId);
        newValues.put(User.COL_Nickname, user.Nickname);
        newValues.put(User.COL_Lokal, user.Lokal);
        newValues.put(User.COL_District, user.District);

        // The flag is stored as 1 or 0 so that getBoolean reads it back correctly.
        if (user.IsOnline)
            newValues.put(User.COL_ISONLINE, 1);
        else
            newValues.put(User.COL_ISONLINE, 0);

        long ret = myDBHelper.database.insert(User.TABLE_NAME, null, newValues);

        return ret != -1;
    }

    // Get a user
    public static User getUser(String userId) {
        User user = null;

        // Only the user with exactly this id matches.
        String criteria = User.COL_UserId + " = '" + sqlEscape(userId) + "' ";
        Cursor cursor = DBAdapter.search(User.TABLE_NAME, User.All_COLS, criteria, null, null);

        // Only the first matching row is read; the method returns null when no user has this id.
        if (cursor.moveToFirst()) {
            user = new User();

            user.UserId = getString(User.COL_UserId, cursor);
            user.Nickname = getString(User.COL_Nickname, cursor);
            user.IsOnline = getBoolean(User.COL_ISONLINE, cursor);
            user.Lokal = getString(User.COL_Lokal, cursor);
            user.District = getString(User.COL_District, cursor);
        }

        cursor.close();

        return user;
    }

    // Save a message
    public static boolean addMessage(Message message) {
        ContentValues newValues = new ContentValues();

        newValues.put(Message.COL_MESSAGEID, message.messageid);
        newValues.put(Message.COL_CONTENT, message.content);
        // The timestamp comes from getCreatedOnVal, which is read back through setCreatedOn in
        // parseToMessage.
        newValues.put(Message.COL_CREATEDON, message.getCreatedOnVal());
        newValues.put(Message.COL_FROMUSERID, message.fromuserid);
        newValues.put(Message.COL_LOKAL, message.lokal);
        newValues.put(Message.COL_DISTRICT, message.district);
        newValues.put(Message.COL_STATUSID, message.statusid);

        long ret = -1;

        // A failed insert gives -1. An exception during insert is printed and leaves ret at -1, so
        // the method reports false.
        try{
            ret = myDBHelper.database.insert(Message.TABLE_NAME, null, newValues);
        } catch (Exception e){
            e.printStackTrace();
        }


        return ret != -1;
    }

    // Search chat locales
    public static ArrayList<Lokal> searchChatLokals(String filter) {
        ArrayList<Lokal> list = new ArrayList<Lokal>();

        try {
            // A row matches when either column contains the filter; an empty filter gives '%%',
            // which matches every non-null value.
            String criteria = Message.COL_LOKAL + " like '%" + sqlEscape(filter) + "%' ";
            criteria += " OR " + Message.COL_DISTRICT + " like '%" + sqlEscape(filter) + "%'";

            String orderBy = Message.COL_LOKAL + " ASC ";
            String[] cols = {Message.COL_LOKAL, Message.COL_DISTRICT};

            // search runs a DISTINCT query over just these two columns, so each lokal and district
            // pair appears once however many messages it has.
            Cursor cursor = DBAdapter.search(Message.TABLE_NAME, cols, criteria, orderBy, null);

            if (cursor.moveToFirst()) {
                do {
                    Lokal lokal = new Lokal();
                    lokal.name = getString(Message.COL_LOKAL, cursor);
                    lokal.district = getString(Message.COL_DISTRICT, cursor);

                    list.add(lokal);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    // Load latest messages
    public static ArrayList<Message> searchMessages(String lokal, String district, String toUserId, String fromUserId, String lastCreatedOn) {
        ArrayList<Message> list = new ArrayList<Message>();

        try {
            String criteria = Message.COL_LOKAL + " = '" + sqlEscape(lokal) + "' ";
            criteria += " AND " + Message.COL_DISTRICT + " = '" + sqlEscape(district) + "' ";

            // With a last timestamp, only strictly newer messages are returned; the comparison is
            // on the stored text, so both values must share one sortable format.
            if (!Utility.IsNullOrEmpty(lastCreatedOn))
                criteria += " AND " + Message.COL_CREATEDON + " > '" + sqlEscape(lastCreatedOn) + "' ";

            // Newest messages come first, and a null limit returns all matches.
            String orderBy = Message.COL_CREATEDON + " DESC ";
            String limit = null;

            Cursor cursor = DBAdapter.search(Message.TABLE_NAME, Message.All_COLS, criteria, orderBy, limit);

            if (cursor.moveToFirst()) {
                do {
                    Message message = parseToMessage(cursor);
                    list.add(message);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }
    //endregion

    // General Search
    public static ArrayList<Lokal> searchLocales(String filter, String day, String time) {
        ArrayList<Lokal> list = new ArrayList<Lokal>();

        try {
            // The filter is matched anywhere in name, district or address, so a row matching any
            // one of the three is a candidate.
            String criteria = Lokal.COL_NAME + " like '%" + sqlEscape(filter) + "%' ";
            criteria += " OR " + Lokal.COL_DISTRICT + " like '%" + sqlEscape(filter) + "%'";
            criteria += " OR " + Lokal.COL_ADDRESS + " like '%" + sqlEscape(filter) + "%'";

            // Favorites sort first because fav is ordered descending, then names alphabetically
            // within each group.
            String orderBy = Lokal.COL_FAV + " DESC, " + Lokal.COL_NAME;


            // The limit applies before the day and time checks below, so the list can hold fewer
            // than maxQuery lokals even when more would pass those checks.
            String limit = String.valueOf(Settings.maxQuery);

            Cursor cursor = DBAdapter.search(Lokal.TABLE_NAME, Lokal.All_COLS, criteria, orderBy, limit);

            // Empty strings turn a filter off; with both off, every cursor row is added unchanged.
            final Boolean filterDay = day.length() > 0;
            final Boolean filterTime = time.length() > 0;

            if (cursor.moveToFirst()) {
                do {
                    Lokal lokalItem = parseToLokal(cursor);

                    // if both filter is empty
                    if (filterDay == false && filterTime == false) {
                        list.add(lokalItem);
                    } else {

                        ArrayList<Schedule> scheds = lokalItem.schedules;

                        // Schedules found?
                        if (scheds.size() > 0) {
                            Boolean isValidDay = false;
                            Boolean isValidTime = false;
                            Boolean isValid = false;

                            // Check if it satisfies both Day and Time filtering
                            for (int idx = 1; idx < scheds.size(); idx++) {
                                String dbDay;
                                String dbTime;

                                // Check if Day matches
                                if (filterDay) {
                                    dbDay = Utility.getDay(scheds.get(idx).day);
                                    // The day matches when the requested day string contains the
                                    // text Utility.getDay returns for this schedule's day value,
                                    // so a day argument holding several day names can match any of
                                    // them.
                                    isValidDay = (day == dbDay) || day.indexOf(dbDay) >= 0;
                                }

                                // Check if Time matches
                                if (filterTime) {
                                    dbTime = scheds.get(idx).time;
                                    // Only the first argument is the schedule's time; the
                                    // requested time is the second, so the test is whether the
                                    // schedule time passes Utility.isGreaterThanOrEqual against
                                    // it.
                                    isValidTime = Utility.isGreaterThanOrEqual(dbTime, time);
                                }

                                // if both Day and Time are filtered
                                if (filterDay && filterTime)
                                    isValid = isValidDay && isValidTime;

                                else if (filterDay)
                                    isValid = isValidDay;

                                else
                                    isValid = isValidTime;

                                // Breaking after the first matching schedule adds each lokal at
                                // most once.
                                if (isValid) {
                                    list.add(lokalItem);
                                    break;
                                }
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    // Parse message
    private static Message parseToMessage(Cursor cursor) {
        // Reads one message from the cursor's current row; the caller moves the cursor and closes
        // it.
        Message l = new Message();

        l.messageid = getString(Message.COL_MESSAGEID, cursor);
        l.content = getString(Message.COL_CONTENT, cursor);
        l.setCreatedOn(getString(Message.COL_CREATEDON, cursor));
        l.fromuserid = getString(Message.COL_FROMUSERID, cursor);
        l.lokal = getString(Message.COL_LOKAL, cursor);
        l.district = getString(Message.COL_DISTRICT, cursor);
        l.statusid = getInt(Message.COL_STATUSID, cursor);

        return l;
    }

    // Parse lokal
    private static Lokal parseToLokal(Cursor cursor) {
        Lokal l = new Lokal();

        // The id is read first because the schedule lookup below needs it.
        l.id = getInt(Lokal.COL_ID, cursor);
        l.name = getString(Lokal.COL_NAME, cursor);
        l.address = getString(Lokal.COL_ADDRESS, cursor);
        l.lat = getString(Lokal.COL_LAT, cursor);
        l.lon = getString(Lokal.COL_LON, cursor);
        l.district = getString(Lokal.COL_DISTRICT, cursor);
        l.contact = getString(Lokal.COL_CONTACT, cursor);
        l.fav = getInt(Lokal.COL_FAV, cursor);
        l.schedules.add(new Schedule()); // empty item at index 0; real schedules start at index 1
        // Each parsed lokal runs its own schedule query, so reading n lokals runs n extra queries.
        l.schedules.addAll(getSchedulesFromDB(l.id));

        // Nulls become defaults so callers can trim and compare strings without null checks;
        // missing coordinates become "0", matching what addLokal stores.
        if (l.name == null)
            l.name = "";
        if (l.address == null)
            l.address = "";
        if (l.lat == null)
            l.lat = "0";
        if (l.lon == null)
            l.lon = "0";
        if (l.district == null)
            l.district = "";
        if (l.contact == null)
            l.contact = "";

        return l;
    }

    // Get Schedules of a Lokal by Lokal ID
    public static ArrayList<Schedule> getSchedulesFromDB(int localeId) {
        ArrayList<Schedule> list = new ArrayList<Schedule>();

        try {
            // The integer id is quoted here, unlike in getLokal, and compared with the lokal id
            // column.
            String criteria = Schedule.COL_LOKALID + " = '" + localeId + "'";
            // Rows sort by day, then by SQLite datetime() of the time text; a time that datetime()
            // cannot parse gives NULL, which sorts before other values in ascending order.
            Cursor cursor = DBAdapter.search(Schedule.TABLE_NAME, Schedule.All_COLS, criteria, Schedule.COL_DAY + ", datetime(" + Schedule.COL_TIME + ")", null);

            if (cursor.moveToFirst()) {
                do {
                    list.add(parseToSchedule(cursor));
                }
                while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            // A failed query is printed and returns whatever was collected so far, so the lokal
            // still parses with fewer or no schedules.
            ex.printStackTrace();
        }

        return list;
    }

    // Parse schedule
    private static Schedule parseToSchedule(Cursor cursor) {
        Schedule l = new Schedule();

        l.id = getInt(Schedule.COL_ID, cursor);
        l.day = getInt(Schedule.COL_DAY, cursor);
        l.type = getString(Schedule.COL_TYPE, cursor);
        l.language = getString(Schedule.COL_LANGUAGE, cursor);
        l.time = getString(Schedule.COL_TIME, cursor);
        l.lokalid = getInt(Schedule.COL_LOKALID, cursor);

        // Null text columns become empty strings so the filters in searchLocales can compare the
        // time without a null check.
        if (l.time == null)
            l.time = "";
        if (l.type == null)
            l.type = "";
        if (l.language == null)
            l.language = "";

        return l;
    }

    // Select a Schedule by ID
    public static Schedule getSchedule(int scheduleId) {
        // Returns null when no schedule has this id; the id is numeric, so it is not quoted.
        Cursor cursor = DBAdapter.search(Schedule.TABLE_NAME, Schedule.All_COLS, Schedule.COL_ID + "=" + scheduleId, null, null);
        Schedule l = null;

        if (cursor.moveToFirst()) {
            l = parseToSchedule(cursor);
        }

        cursor.close();

        return l;
    }

    // SAVING ALL LOKALS and their schedules, overriding all
    public static void saveListFromDownload(ArrayList<Lokal> lokals) {
        // Deleting all existing data from database
        DBAdapter.deleteAllLokals();
        // Both tables are emptied before any insert, and the loop below writes each lokal with its
        // schedules, so after the call the tables hold only the downloaded list.
        DBAdapter.deleteAllSchedules();

        // loop through each lokal
        for (int i = 0; i < lokals.size(); i++) {
            Lokal item = lokals.get(i);
            // Insert failures are not reported; a lokal that fails to insert is skipped along with
            // its schedules, and the loop goes on.
            save(item);
        }

        // Update settings
        DBAdapter.updateSettings();
    }

    // Saving single new Lokal and its schedules into database
    public static void save(Lokal lokal) {
        // saving lokals
        boolean isSuccess = DBAdapter.addLokal(lokal);

        // Schedules are written only when their lokal row was inserted, so no schedule is left
        // pointing at a lokal that failed to save.
        if (isSuccess) {
            // loop through each schedule of this lokal
            for (int ctr = 1; ctr < lokal.schedules.size(); ctr++) {
                // Starting the loop at 1 matches the layout parseToLokal builds, where index 0
                // holds an empty Schedule; an entry at index 0 is never written.
                DBAdapter.addSchedule(lokal.schedules.get(ctr));
            }
        }
    }
}
