/*
 * Drives the launcher activity through downloading, filtering, searching, marking favourites and
 * home, and opening the map, then checks the toasts, list rows, stored settings and started
 * intents that follow. The tests after the first reach their data through searched() and
 * downloaded(), which run the download menu and then set static Config fields such as filterName.
 * Settings and Config are static, so each test sets the fields it reads. The list helpers address
 * the flattened expandable list by position: in these layouts row 0 is the locale header, row 1
 * the child with the address and the favourite, home and map icons, and rows from 2 on are
 * schedules.
 */
package com.welnonor.incdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnonor.incdirectory.activities.FilterActivity;
import com.welnonor.incdirectory.activities.MainActivity;
import com.welnonor.incdirectory.activities.MapActivity;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.common.TimePickerFragment;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Download, search, favourites, home and map, from the launcher against the stub server.
 */
public class DirectoryTest extends AppTestBase {

    @Test
    public void downloadStoresTheServerDataAndThenSaysItIsLatest() throws Exception {
        MainActivity activity = start();
        // A reply without the querystart/queryend framing, first for the locales, then for both.
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        Config.serverUrl = page("Down for maintenance");
        idle();
        assertEquals("Unable to download updates, please try again.", toast());
        menu(activity, R.id.menu_download);
        assertEquals("Unable to download updates, please try again.", toast());

        Config.serverUrl = server.url();
        menu(activity, R.id.menu_download);
        // Unlike the page above, the server wraps each reply in querystart...queryend, so the
        // reply parses and the four locales of its data file are stored.
        assertEquals("Downloaded 4 locales.", toast());
        // Locale 3 is stored with latitude "0". The map test relies on this to reach the
        // no-location toast.
        Lokal noLocation = DBAdapter.getLokal(3);
        assertEquals("Hillcrest", noLocation.name);
        assertEquals("0", noLocation.lat);
        assertEquals(3, noLocation.schedules.size());
        // Blanking the in-memory version and then reloading shows that "3" was written to the
        // database, not only left in the field.
        Settings.dataVersion = "";
        DBAdapter.loadSettings();
        assertEquals("3", Settings.dataVersion);
        assertEquals("3", Config.dataVersion);

        // A repeat download against the same server version reports the data as current.
        menu(activity, R.id.menu_download);
        assertEquals("Your data is already the latest.", toast());
    }

    @Test
    public void filterScreenSearchesByNameDayAndTime() {
        MainActivity activity = downloaded();
        activity.findViewById(R.id.tvFilter).performClick();
        // The captured intent is handed back in receiveResult below, where Robolectric uses it to
        // find the request code the main activity started the filter screen with.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup() takes the screen through create, start and resume, so its views exist before the
        // text and spinner selection are set.
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        FilterActivity filter = controller.get();
        ((EditText) filter.findViewById(R.id.txtName)).setText("north");
        ((Spinner) filter.findViewById(R.id.spDay)).setSelection(4);
        // Spinner position 4, set above, appears as Thursday in the label asserted below. The
        // click adds a fragment tagged "time", and idle() lets that transaction run.
        filter.findViewById(R.id.tvTime).performClick();
        idle();
        // The screen turns while the time dialog is open.
        filter = controller.recreate().get();
        ((TimePickerFragment) filter.getSupportFragmentManager().findFragmentByTag("time")).onTimeSet(null, 19, 0);
        filter.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result carries null data, so the name, day and time reach the main activity by some
        // means other than the result intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("north | Thursday | 07:00 PM", ((TextView) activity.findViewById(R.id.tvFilter)).getText().toString());
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        // Lokal.name is "Central" and its district is "North Metro" (see the favourites and home
        // tests), so the header joins both, and the filter "north" matched on the district.
        assertEquals("Central (North Metro)", text(list, 0, R.id.lokal_name));
        assertEquals("12 Rizal Avenue, Quezon", text(list, 1, R.id.lokal_tvAddress));
        assertEquals("THU", text(list, 2, R.id.schedule_day));
        // The filter asked for 07:00 PM yet this Thursday schedule is at 07:30 PM, so the time
        // criterion does not need an exact match.
        assertEquals("07:30 PM", text(list, 2, R.id.schedule_time));
        assertEquals("English", text(list, 2, R.id.schedule_lang));
        assertEquals("12:00 PM", text(list, 4, R.id.schedule_time));
    }

    @Test
    public void searchMatchesDayAndTimeOnOneScheduleAndSkipsShortCriteria() {
        MainActivity activity = downloaded();
        // Empty arguments act as unset criteria: a day alone finds Riverside, and a time alone,
        // given as date-time text with unpadded minutes, finds both Central and Lakeside.
        assertEquals(names("Riverside"), names(DBAdapter.searchLocales("", "saturday", "")));
        assertEquals(names("Central", "Lakeside"), names(DBAdapter.searchLocales("", "", "2017-01-01 19:0:00")));
        // Adding a day to a time narrows the result: only Central meets Sunday together with
        // 10:00.
        assertEquals(names("Central"), names(DBAdapter.searchLocales("", "sunday", "2017-01-01 10:0:00")));

        // "Central" contains "c", so the empty list shows that a one-letter name is not matched as
        // a substring.
        Config.filterName = "c";
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        idle();
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.expandableList)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void heartMarksFavouritesAndFavoritesListsThem() {
        MainActivity activity = searched("north");
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        assertEquals(R.drawable.ic_favorite_inactive, icon(list, R.id.img_add_to_fav));
        row(list, 1).findViewById(R.id.img_add_to_fav).performClick();
        idle();
        assertEquals(R.drawable.ic_favorite_active, icon(list, R.id.img_add_to_fav));

        // The favourites view resets the filter label to "Search" and lists only the locale marked
        // above, whose Lokal.name has no district in it.
        menu(activity, R.id.menu_favorites);
        list = activity.findViewById(R.id.expandableList);
        assertEquals("Search", ((TextView) activity.findViewById(R.id.tvFilter)).getText().toString());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Central", ((Lokal) list.getExpandableListAdapter().getGroup(0)).name);
    }

    @Test
    public void homeIconSetsAndClearsTheHomeLocale() {
        MainActivity activity = searched("north");
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        row(list, 1).findViewById(R.id.imgHome).performClick();
        idle();
        assertEquals(R.drawable.ic_home_active, icon(list, R.id.imgHome));
        // Reloading from the database shows the home choice is stored, with name and district as
        // separate settings.
        DBAdapter.loadSettings();
        assertEquals("Central", Settings.lokal);
        assertEquals("North Metro", Settings.district);

        // A second click on the same locale clears the home setting back to an empty name.
        row(list, 1).findViewById(R.id.imgHome).performClick();
        idle();
        assertEquals(R.drawable.ic_home_inactive, icon(list, R.id.imgHome));
        DBAdapter.loadSettings();
        assertEquals("", Settings.lokal);
    }

    @Test
    public void mapIconOpensTheMapAppOrSaysThereIsNoLocation() {
        MainActivity activity = searched("central");
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        row(list, 1).findViewById(R.id.imgViewOnMap).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() is run, yet the geo intent has started and the activity is finishing, so
        // MapActivity does both inside onCreate. The coordinates appear twice: as the view point
        // and as the query point labelled with the locale name.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).create().get();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:14.6091,121.0223?q=14.6091,121.0223(Central)", geo.getDataString());
        assertTrue(map.isFinishing());

        activity = searched("hillcrest");
        list = activity.findViewById(R.id.expandableList);
        // Hillcrest was stored with latitude "0", so the no-location toast appears.
        row(list, 1).findViewById(R.id.imgViewOnMap).performClick();
        assertEquals("Unable to view in map, location not found.", toast());
    }

    private MainActivity downloaded() {
        MainActivity activity = start();
        menu(activity, R.id.menu_download);
        return activity;
    }

    /**
     * Sets the name criterion directly on Config instead of going through the filter screen, then
     * runs the search menu.
     */
    private MainActivity searched(String name) {
        MainActivity activity = downloaded();
        Config.filterName = name;
        menu(activity, R.id.menu_search);
        return activity;
    }

    /**
     * getChildAt indexes only the views on screen, so the flat position is shifted by the first
     * visible position. A row scrolled out of view gives null. idle() first lets pending list
     * updates be laid out.
     */
    static View row(ExpandableListView list, int position) {
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(ExpandableListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Always reads row 1 and returns the resource id the icon's drawable was created from, through
     * the Robolectric shadow, so tests compare drawable ids instead of images.
     */
    private static int icon(ExpandableListView list, int id) {
        return shadowOf(((ImageView) row(list, 1).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Strings pass through unchanged and Lokal objects become their names, so expected names and
     * search results compare as plain string lists.
     */
    private static ArrayList<String> names(Object... lokals) {
        ArrayList<String> names = new ArrayList<>();
        for (Object lokal : lokals) {
            names.add(lokal instanceof Lokal ? ((Lokal) lokal).name : lokal.toString());
        }
        return names;
    }

    /**
     * toArray() gives Object[], which Java passes as the varargs array itself, so each Lokal is
     * mapped instead of the whole list becoming one element.
     */
    private static ArrayList<String> names(ArrayList<Lokal> lokals) {
        return names(lokals.toArray());
    }
}
