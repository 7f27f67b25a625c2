/*
 * Edits the search criteria held in Config: a name, a weekday and a time of day. The fields are
 * filled from Config when the screen opens. The time label is set by a TimePickerFragment, and its
 * tag holds the 24-hour form. OK writes all three back, with empty text meaning no criterion, then
 * returns RESULT_OK to the caller.
 */
package com.welnonor.incdirectory.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.TimePickerFragment;

/**
 * The search criteria: a name, a day and a time. OK stores them in Config and returns RESULT_OK.
 */
public class FilterActivity extends BaseActivity {
    private EditText txtName;
    private Spinner spDay;
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        txtName = findViewById(R.id.txtName);
        spDay = findViewById(R.id.spDay);
        tvTime = findViewById(R.id.tvTime);

        txtName.setText(Config.filterName);
        // Starts at position 1, and the comparison ignores case. If nothing matches, the spinner
        // keeps its default selection.
        for (int i = 1; i < spDay.getCount(); i++) {
            if (spDay.getItemAtPosition(i).toString().equalsIgnoreCase(Config.filterDay)) {
                spDay.setSelection(i);
            }
        }
        // The tag is set only when a time was stored, so a label nobody has picked a time for has
        // a null tag.
        if (!Config.filterTime.isEmpty()) {
            tvTime.setText(Config.filterTime);
            tvTime.setTag(Config.filterTime_24hr);
        }

        // TimePickerFragment sets the label and puts the 24-hour time in its tag.
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerFragment(tvTime, FilterActivity.this).show(getSupportFragmentManager(), "time");
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.filterName = txtName.getText().toString().trim();
                // Position 0 is "Any day".
                Config.filterDay = spDay.getSelectedItemPosition() > 0 ? spDay.getSelectedItem().toString() : "";
                // A null tag means no time was picked, so the label's placeholder text never
                // becomes a filter.
                Config.filterTime = tvTime.getTag() == null ? "" : tvTime.getText().toString();
                Config.filterTime_24hr = tvTime.getTag() == null ? "" : tvTime.getTag().toString();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
