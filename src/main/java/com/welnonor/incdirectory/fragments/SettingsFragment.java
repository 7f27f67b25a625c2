/*
 * Edits and saves the maximum number of query results. On creation it opens the database helper
 * and shows the current Settings.maxQuery value in a text field, then attaches a click handler to
 * the save icon. That handler parses the field, updates Settings and asks DBAdapter to persist the
 * change.
 */
package com.welnonor.incdirectory.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.entities.Settings;

public class SettingsFragment extends BaseFragment {
    ImageView imgSaveSettings;
    EditText txtvMaxQuery;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CurrentView = inflater.inflate(R.layout.fragment_settings, container, false);
        loadSettings();
        imgSaveSettings = (ImageView) findViewById(R.id.imgSaveSettings);
        // Only registers the click listener; nothing is saved until the icon is tapped.
        onSave();
        return CurrentView;
    }

    private void loadSettings() {
        DBAdapter.initiate(getActivity());
        txtvMaxQuery = (EditText) findViewById(R.id.txtview_MaxQuery);
        txtvMaxQuery.setText(String.valueOf(Settings.maxQuery));

    }

    public void onSave() {
        imgSaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Non-numeric or empty text throws here, so Settings is left unchanged and the
                    // user sees the invalid-input message.
                    int maxQuery = Integer.parseInt(txtvMaxQuery.getText().toString());
                    // Set before the database write, so if updateSettings throws, the in-memory
                    // value has already changed.
                    Settings.maxQuery = maxQuery;
                    DBAdapter.updateSettings();
                    showMsg("Settings successfully saved!");
                }
                catch (Exception e) {
                    showMsg("Please enter valid maximum query result");
                }
            }
        });

    }
}
