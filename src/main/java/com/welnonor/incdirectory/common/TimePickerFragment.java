package com.welnonor.incdirectory.common;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    private TextView textView = null;
    private String _24hr="";

    /**
     * Android rebuilds the dialog through this constructor after a rotation; the label is then
     * found again by the id kept in the arguments.
     */
    public TimePickerFragment() {
    }

    public TimePickerFragment(TextView tv, Context ctx) {
        this.textView = tv;
        Bundle args = new Bundle();
        args.putInt("textViewId", tv.getId());
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Opens at the current time in 12-hour mode.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, this, hour, minute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int _hour = hourOfDay;

        String am_pm = "AM";
        // Hour 12 stays 12 PM, hours 13 to 23 become 1 to 11 PM, and hour 0 shows as 12 AM. For
        // example, 14:05 shows as 02:05 PM.
        if (_hour >= 12) {
            am_pm = "PM";
            if (_hour >= 13)
                _hour = _hour - 12;
        } else if (_hour == 0) {
            _hour = 12;
        }
        String _hr = String.valueOf(_hour);
        if (_hour <= 9)
            _hr = "0" + _hr;

        String _mn = String.valueOf(minute);
        if (minute <= 9)
            _mn = "0" + _mn;

        String timeTxt = _hr + ":" + _mn + " " + am_pm;

        // The tag holds a fixed date with unpadded 24-hour time, so 9:05 gives "9:5:00".
        _24hr = "2017-01-01 " + hourOfDay + ":" + minute + ":00";
        if (textView == null)
            textView = getActivity().findViewById(getArguments().getInt("textViewId"));
        textView.setText(timeTxt);
        textView.setTag(_24hr);
    }

    /**
     * Empty until a time has been set.
     */
    public String get24Hr(){
        return _24hr;
    }
}
