/*
 * Holds one weekly service slot of a Lokal, linked through lokalid, and formats its day and time
 * for display. time is kept as text in either a slash form with AM/PM or a dash form, and
 * formatTime picks the parser by the separator it finds.
 */
package com.welnonor.incdirectory.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Schedule {
    public static String TABLE_NAME = "schedule";
    public static String COL_ID = "id";
    public static String COL_DAY = "day";
    public static String COL_TIME = "time";
    public static String COL_TYPE = "type";
    public static String COL_LANGUAGE = "language";
    public static String COL_LOKALID = "lokalid";
    public static String[] All_COLS = new String[] {COL_ID, COL_DAY, COL_TIME, COL_TYPE, COL_LANGUAGE, COL_LOKALID};

    public int day;
    public String time;
    public String type;
    public String language;
    public int id;
    public int lokalid;

    @Override
    public String toString() {
        // Fields are joined with "x;x", which differs from the "y;y" and "z;z" separators that
        // Lokal.toString puts around this string.
        return this.day + "x;x" + this.time + "x;x" + this.type + "x;x" + this.language;
    }

    /**
     * Example: "01/01/2000 5:30:00 PM" contains "/", is parsed with sourceSdfSlash and becomes
     * "05:30 PM". Text with neither separator returns an empty string, and a parse failure returns
     * the word "exception".
     */
    public String formatTime() {
        String formattedValue = "";
        try
        {
            if (this.time.contains("/")) {
                Date date = sourceSdfSlash.parse(this.time);
                formattedValue = outputSdf.format(date);
            }
            else if (this.time.contains("-")) {
                Date date = sourceSdf.parse(this.time);
                formattedValue = outputSdf.format(date);
            }
        }
        catch (Exception ex) {
            formattedValue = "exception";
        }
        return formattedValue;
    }

    /**
     * Days 1 to 6 map to MON through SAT; 7 and every other value give SUN.
     */
    public String formatDay() {
        return (this.day == 1 ? "MON"
                        : (this.day == 2 ? "TUE"
                        : (this.day == 3 ? "WED"
                        : (this.day == 4 ? "THU"
                        : (this.day == 5 ? "FRI"
                        : (this.day == 6 ? "SAT" : "SUN"))))));
    }

    // The dash form has no AM/PM marker, so its hour runs from 0 to 23.
    SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat sourceSdfSlash = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    SimpleDateFormat outputSdf = new SimpleDateFormat("hh:mm a", Locale.US);
}
