/*
 * Shows the developer message and a version line built from global Settings. onCreateView inflates
 * the layout, prepares DBAdapter, records the app version code and Settings.dataVersion, then
 * calls loadMsg. loadMsg compares those recorded values with the current ones to decide which
 * update notices to append.
 */
package com.welnonor.incdirectory.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.common.DBHelper;
import com.welnonor.incdirectory.common.HttpService;
import com.welnonor.incdirectory.common.Utility;
import com.welnonor.incdirectory.entities.Settings;

public class AboutFragment extends BaseFragment {
    HttpService svc;

    private ProgressBar prgBar = null;
    private int _newAppVersionCode = 0;
    private String _newDataVersion = "";

    public AboutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CurrentView = inflater.inflate(R.layout.fragment_about, container, false);
        DBAdapter.initiate(getActivity());

        _newAppVersionCode = Utility.getVersionCode(getApplicationContext());
        _newDataVersion = Settings.dataVersion;

        loadMsg();
        return CurrentView;
    }

    /**
     * Opens the page in whichever app handles ACTION_VIEW for that URL.
     */
    public void onLikeFB(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledevteam"));
        startActivity(browserIntent);
    }

    private void loadMsg() {
        TextView msg = (TextView) findViewById(R.id.aboutMsg);
        msg.setText(Settings.devMsg);

        String version = "Version 6.7";
        version = version + "." + Settings.dbVersion + "." + Settings.dataVersion;
        version = version + " by EXAMPLEDEV";
        // Each notice begins with ".", so it ends the version text as a sentence before the notice
        // starts on a new line.
        if (_newAppVersionCode != Utility.getVersionCode(getApplicationContext())) {
            version = version + ".\n\n Please download the latest app version from Google Play Store.";
        }
        if (!_newDataVersion.equalsIgnoreCase(Settings.dataVersion)) {
            version = version + ".\n Please download the latest schedule using the Download Updates menu.";
        }
        // Only in development builds, the database file path from DBHelper is appended on its own
        // line.
        if (Config.isDevelopment) {
            version = version + "\n" + DBHelper.DB_PATH;
        }
        TextView tvViewAppVersion = (TextView) findViewById(R.id.tvViewAppVersion);
        tvViewAppVersion.setText(version);
    }

}
