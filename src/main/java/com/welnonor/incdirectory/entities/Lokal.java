/*
 * Holds one place record for the "lokal" table, with its column names and the weekly Schedule
 * entries attached to it. Text fields start as empty strings and id and fav as zero, so toString
 * and getTitle meet no null field unless a caller assigns one. toString flattens the record and
 * its schedules into one delimited string, nesting each Schedule's own "x;x"-joined form inside
 * it.
 */
package com.welnonor.incdirectory.entities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Lokal {
    public static String TABLE_NAME = "lokal";
    public static String COL_ID = "id";
    public static String COL_NAME = "name";
    public static String COL_ADDRESS = "address";
    public static String COL_LAT = "lat";
    public static String COL_LON = "lon";
    public static String COL_DISTRICT = "district";
    public static String COL_CONTACT = "contact";
    public static String COL_FAV = "fav";
    /**
     * Column order here is the order callers get when they ask for every column; it includes
     * district and fav, which toString leaves out.
     */
    public static String[] All_COLS = new String[] {COL_ID, COL_NAME, COL_ADDRESS, COL_LAT, COL_LON, COL_DISTRICT, COL_CONTACT, COL_FAV};

    public int id;
    public String name = "";
    public String address = "";
    public String lat = "";
    public String lon = "";
    public String district = "";
    public String contact = "";
    public int fav = 0;

    public ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    public Lokal() {
        schedules = new ArrayList<Schedule>();
    }

    @Override
    public String toString() {
        // fields are joined with "y;y", each schedule is appended after "z;z"
        String info = this.id + "y;y" + this.name + "y;y" + this.address + "y;y" + this.lat + "y;y" + this.lon + "y;y" + this.contact;

        String sched = "";
        for (int i = 0; i < this.schedules.size(); i++) {
            sched += "z;z" + this.schedules.get(i).toString();
        }
        return info + sched;
    }

    /**
     * Example: name "Central" and district "North" give "Central (North)".
     */
    public String getTitle() {
        return this.name + " (" + this.district + ")";
    }

    SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
    SimpleDateFormat sourceSdfSlash = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    SimpleDateFormat outputSdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
}
