/*
 * Gives the app's fragments shared helpers: view lookup through CurrentView, toasts, a confirm
 * dialog, and conversions between schedule values and list positions or time parts. Subclasses
 * must assign CurrentView in onCreateView before calling findViewById, getStr or focus. Times
 * travel as strings in the slash or the dash form; getHour and getMinute read either form, and
 * toTime writes the slash form back.
 */
package com.welnonor.incdirectory.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

public class BaseFragment extends Fragment {
    protected View CurrentView = null;

    /**
     * "h" and "H" accept one-digit hours. Only the slash form carries an AM/PM marker; the dash
     * form has none, so its hour runs from 0 to 23.
     */
    protected SimpleDateFormat dFmtSlash = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
    protected SimpleDateFormat dFmtDash = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US);

    protected View findViewById(int id) {
        return CurrentView.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Casts the view to EditText, so id must name an EditText inside CurrentView.
     */
    protected String getStr(int id) {
        EditText txt = (EditText) findViewById(id);
        return txt.getText().toString();
    }

    protected void focus(int id) {
        EditText txt = (EditText) findViewById(id);
        txt.requestFocus();
    }

    protected void showMsg(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps day numbers 1 to 7 onto positions 0 to 6; any value outside 1 to 6 lands on 6.
     */
    protected int getDayIndex(int day) {
        return (day == 1 ? 0
                : (day == 2 ? 1
                : (day == 3 ? 2
                : (day == 4 ? 3
                : (day == 5 ? 4
                : (day == 6 ? 5
                : 6))))));
    }

    /**
     * Only the exact text "AWS" gives 0; any other type, including lowercase "aws", gives 1.
     */
    protected int getWorshipTypeIndex(String type) {
        return (type.equals("AWS")) ? 0 : 1;
    }

    /**
     * Turns upper-case English day names into 1 to 7, matching Schedule.formatDay; any unmatched
     * text becomes 7.
     */
    protected int toDay(String day) {
        return (day.equals("MONDAY") ? 1
                : (day.equals("TUESDAY") ? 2
                : (day.equals("WEDNESDAY") ? 3
                : (day.equals("THURSDAY") ? 4
                : (day.equals("FRIDAY") ? 5
                : (day.equals("SATURDAY") ? 6
                : 7))))));
    }

    /**
     * A dash selects the 24-hour parser and anything else the AM/PM one; on a parse error the
     * stack trace is printed and 0 is returned. Example: "01/01/2000 2:05:00 PM" gives 14.
     */
    protected int getHour(String time) {
        int hour = 0;

        try {
            Date dt;
            if (time.contains("-"))
                dt = dFmtDash.parse(time);
            else
                dt = dFmtSlash.parse(time);
            hour = dt.getHours();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * Uses the same parser choice and failure rule as getHour, so a string that fails to parse
     * yields minute 0.
     */
    protected int getMinute(String time) {
        int minute = 0;
        try {
            Date dt;
            if (time.contains("-"))
                dt = dFmtDash.parse(time);
            else
                dt = dFmtSlash.parse(time);
            minute = dt.getMinutes();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * Builds the slash form without zero padding. Example: 14 and 5 give "01/01/2000 2:5:00 PM",
     * and 12 and 0 give "01/01/2000 12:0:00 PM".
     */
    protected String toTime(int hours, int minute) {
        String time = null;

        if (hours < 12) {
            time = "01/01/2000 " + String.valueOf(hours) + ":" + String.valueOf(minute) + ":00 AM";
        } else {
            time = "01/01/2000 " + String.valueOf(hours > 12 ? hours - 12 : hours) + ":" + String.valueOf(minute) + ":00 PM";
        }
        return time;
    }

    /**
     * Only the exact label "Adult Worship Service" maps to "AWS"; every other text maps to "CWS".
     */
    protected String toType(String type) {
        return (type.equals("Adult Worship Service") ? "AWS" : "CWS");
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). Ok runs onOk, prints
     * any exception it throws and dismisses the dialog anyway, and the Integer result is ignored.
     * Cancel only dismisses.
     */
    protected AlertDialog AskOption(String title, String Message, final Callable<Integer> onOk) {
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
                //set message, title, and icon
                .setTitle(title)
                .setMessage(Message)
                .setIcon(android.R.drawable.ic_menu_help)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            onOk.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }
}
