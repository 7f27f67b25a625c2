package com.welnonor.incdirectory.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers. Dates are kept as "yyyy-MM-dd HH:mm:ss" text, which sorts in time order.
 */
public class Utility {
    public enum Action {
        SEND_MESSAGE_LOKAL, CHAT_READ_LOKAL, REGISTER, LOGIN, DOWNLOAD_LOCALES, DOWNLOAD_SETTINGS
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * SHA-256 of the text, as lowercase hex.
     */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Text that does not parse gives the start of the epoch.
     */
    public static Date ConvertToDate(String value) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * 1 to 6 are monday to saturday; any other value is sunday, as in Schedule.formatDay.
     */
    public static String getDay(int day) {
        String[] days = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        return (day >= 1 && day <= 6) ? days[day - 1] : "sunday";
    }

    /**
     * Compares the time of day only. A schedule time comes in the dash form
     * ("2000-01-01 19:30:00") or the slash form ("01/01/2000 7:30:00 PM"); the filter time is the
     * dash form from TimePickerFragment. Text that does not parse never matches.
     */
    public static boolean isGreaterThanOrEqual(String time, String compareTo) {
        int minutes = minutesOfDay(time);
        int other = minutesOfDay(compareTo);
        return minutes >= 0 && other >= 0 && minutes >= other;
    }

    private static int minutesOfDay(String time) {
        String format = time.contains("/") ? "MM/dd/yyyy h:mm:ss a" : "yyyy-MM-dd H:mm:ss";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(format, Locale.US).parse(time.trim()));
            return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        } catch (ParseException e) {
            return -1;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
