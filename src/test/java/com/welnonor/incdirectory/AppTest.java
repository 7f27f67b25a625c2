/*
 * Drives MainActivity from a fresh launch against the stub server that AppTestBase sets up. The
 * tests cover the first screen and its default maximum, saving settings with bad and good input,
 * the About texts with the Like link, and the database export.
 */
package com.welnonor.incdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonor.incdirectory.activities.MainActivity;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.entities.Settings;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Start, Settings, About and Export, each from the launcher.
 */
public class AppTest extends AppTestBase {

    @Test
    public void startShowsTheLocaleScreen() {
        MainActivity activity = start();
        assertEquals("Search", ((TextView) activity.findViewById(R.id.tvFilter)).getText().toString());
        // 50 is the default that DBHelper writes into the settings row when the database is
        // created.
        assertEquals(50, Settings.maxQuery);
    }

    @Test
    public void settingsSaveTheMaximumAndRejectANonNumber() {
        MainActivity activity = start();
        menu(activity, R.id.menu_settings);
        EditText max = activity.findViewById(R.id.txtview_MaxQuery);
        assertEquals("50", max.getText().toString());

        // A non-number is refused with a toast, and the stored maximum stays at 50.
        max.setText("abc");
        activity.findViewById(R.id.imgSaveSettings).performClick();
        assertEquals("Please enter valid maximum query result", toast());
        assertEquals(50, Settings.maxQuery);

        max.setText("1");
        activity.findViewById(R.id.imgSaveSettings).performClick();
        assertEquals("Settings successfully saved!", toast());
        // Zeroed so that the 1 asserted next can only come from reloading the database.
        Settings.maxQuery = 0;
        DBAdapter.loadSettings();
        assertEquals(1, Settings.maxQuery);
        menu(activity, R.id.menu_download);
        // The search runs after the new maximum of 1 is saved, and it finds one locale for
        // "metro".
        assertEquals(1, DBAdapter.searchLocales("metro", "", "").size());
    }

    @Test
    public void aboutShowsTheMessageAndVersionAndLikeOpensThePage() {
        MainActivity activity = start();
        // The download runs first, so settings are fetched before About is shown.
        menu(activity, R.id.menu_download);
        menu(activity, R.id.menu_about);
        assertEquals("Schedules are updated every month. Send corrections to the directory team.",
                ((TextView) activity.findViewById(R.id.aboutMsg)).getText().toString());
        assertEquals("Version 6.7.1.3 by EXAMPLEDEV",
                ((TextView) activity.findViewById(R.id.tvViewAppVersion)).getText().toString());

        withText(activity.findViewById(R.id.container), "Like").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the intent's action and its https scheme are checked.
        assertTrue(intent.getDataString().startsWith("https://"));
    }

    @Test
    public void exportWritesACopyOfTheDatabase() throws Exception {
        MainActivity activity = start();
        DBAdapter.exportDB();
        File copy = new File(activity.getExternalFilesDir(null), DBAdapter.DATABASE_NAME);
        byte[] bytes = Files.readAllBytes(copy.toPath());
        // The copy has the same length as the database file, and its first 15 bytes are SQLite's
        // header text.
        assertEquals(new File(activity.getDatabasePath(DBAdapter.DATABASE_NAME).getPath()).length(), bytes.length);
        assertEquals("SQLite format 3", new String(bytes, 0, 15));
    }
}
