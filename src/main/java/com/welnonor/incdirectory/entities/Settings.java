/*
 * Keeps app-wide settings and the current user's identity in static fields, with column names for
 * the "settings" table, so every class reads and writes one shared copy. Message.isSentByMe reads
 * userId, and AboutFragment reads devMsg, dbVersion and dataVersion. isOnline has no entry in
 * All_COLS, so it is not part of the stored row.
 */
package com.welnonor.incdirectory.entities;

public class Settings {
    public static String TABLE_NAME = "settings";
    public static String COL_MODIFIEDON = "modifiedon";
    public static String COL_DBVERSION = "dbversion";
    public static String COL_MAXQUERY = "maxquery";
    public static String COL_DEVMSG = "devmsg";
    public static String COL_DATAVERSION = "dataversion";
    public static String COL_USERID = "userid";
    public static String COL_NICKNAME = "nickname";
    public static String COL_LOKAL = "lokal";
    public static String COL_DISTRICT = "district";
    public static String COL_ISLOGGEDIN = "isloggedin";
    public static String COL_CREATEDON = "createdon";

    public static boolean isOnline = false;
    public static String modifiedon = "";
    public static int dbVersion = 0;
    public static int maxQuery = 0;
    public static String devMsg = "";
    public static String dataVersion = "";
    public static String createdon = "";
    public static String userId = "";
    public static String nickname = "";
    public static String lokal = "";
    public static String district = "";
    public static boolean isLoggedIn = false;

    public static String[] All_COLS = new String[] {COL_MODIFIEDON, COL_DBVERSION, COL_MAXQUERY, COL_DEVMSG, COL_DATAVERSION, COL_USERID, COL_NICKNAME, COL_LOKAL, COL_DISTRICT, COL_ISLOGGEDIN, COL_CREATEDON};

    public static final String getSettings() {
        // Example: with dataVersion "12" the first line reads "Version: 12", and the download time
        // follows on a second line.
        String msg = "Version: " + dataVersion + "\nDownloaded On: " + modifiedon;
        return msg;
    }
}
