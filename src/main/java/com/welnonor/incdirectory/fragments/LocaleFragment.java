/*
 * Shows locales in an expandable list, lets the user filter them, and opens chat, map,
 * registration and filter screens for a chosen locale. Filter criteria and the user's home locale
 * live in the shared static Config and Settings objects, which this fragment reads and writes
 * alongside other screens. onCreateView must bind the list and adapter before it either loads
 * favorites or runs a search. Row buttons carry the group position in their view tag, and each
 * handler resolves it to a Lokal through the adapter. Any screen that returns RESULT_OK triggers a
 * fresh search.
 */
package com.welnonor.incdirectory.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.activities.ChatActivity;
import com.welnonor.incdirectory.activities.FilterActivity;
import com.welnonor.incdirectory.activities.MapActivity;
import com.welnonor.incdirectory.activities.RegisterActivity;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.MainListAdapter;
import com.welnonor.incdirectory.common.Utility;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Settings;

public class LocaleFragment extends BaseFragment {
    private MainListAdapter listAdapter;
    private ExpandableListView myList;
    /**
     * Group index taken from the most recently clicked row button's tag.
     */
    private int selectedLokalPosition;
    /**
     * Concatenation of the criteria used in the last search, which hasFilter uses to skip repeated
     * searches.
     */
    String filter = "";
    TextView tvFilter;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CurrentView = inflater.inflate(R.layout.fragment_lokal, container, false);
        // Assigns myList and listAdapter, so it has to run before the lines below that use them.
        setAdapter();
        myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        previousView = null;
        // Bound before showFavorites, which calls displayFilter and writes to this view.
        tvFilter = (TextView) findViewById(R.id.tvFilter);

        if (Config.isFav)
            showFavorites();
        else
            doSearch();

        displayFilter();
        return CurrentView;
    }

    /**
     * Joins the non-empty name, day and time criteria with " | ", falling back to "Search" when
     * all are empty; for example name "X" and day "Mon" give "X | Mon".
     */
    private void displayFilter() {
        String sFilter = "";
        if(!Utility.IsNullOrEmpty(Config.filterName)){
            sFilter = Config.filterName;
        }
        if(!Utility.IsNullOrEmpty(Config.filterDay)){
            if(sFilter != "")
                sFilter = sFilter + " | ";
            sFilter = sFilter + Config.filterDay;
        }
        if(!Utility.IsNullOrEmpty(Config.filterTime)){
            if(sFilter != "")
                sFilter = sFilter + " | ";
            sFilter = sFilter + Config.filterTime;
        }
        if(Utility.IsNullOrEmpty(sFilter))
            sFilter = "Search";
        tvFilter.setText(sFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    /**
     * Clears every filter criterion, including the 24-hour time, so the label shows "Search"
     * before all favorites are loaded.
     */
    public void showFavorites() {
        Config.filterDay = "";
        Config.filterName = "";
        Config.filterTime = "";
        Config.filterTime_24hr = "";
        displayFilter();
        listAdapter.loadAllFavorites();
    }

    /**
     * Toggles the home locale: clicking the current home (name and district compared ignoring
     * case) clears it, and any other row becomes the new home. The adapter and Settings are
     * updated together.
     */
    public void onMakeItHome(View v) {
        selectedLokalPosition = (int) v.getTag();
        Lokal item = (Lokal) listAdapter.getGroup(selectedLokalPosition);
        String lokalHome = item.name;
        String districtHome = item.district;

        if (Settings.lokal.equalsIgnoreCase(item.name)
                && Settings.district.equalsIgnoreCase(item.district)){
            listAdapter.makeItHome("", "");
            Settings.lokal = "";
            Settings.district = "";
        }
        else{
            listAdapter.makeItHome(lokalHome, districtHome);
            Settings.lokal = lokalHome;
            Settings.district = districtHome;
        }

    }

    /**
     * Flips the row's fav flag between 0 and 1 and passes the changed item to the adapter.
     */
    public void onMakeItFavLocale(View v) {
        selectedLokalPosition = (int) v.getTag();
        Lokal item = (Lokal) listAdapter.getGroup(selectedLokalPosition);
        if (item.fav == 0)
            item.fav = 1;
        else
            item.fav = 0;
        listAdapter.makeItFav(item);
    }

    private void showChat() {
    }

    /**
     * Chat needs a home locale first and a user id second; when the id is missing, the
     * registration screen opens instead.
     */
    public void onViewOnline(View v){
        if(Utility.IsNullOrEmpty(Settings.lokal)){
            showMsg("Please click the HOME icon on which locale you are registered before you can chat.");
        }
        else if(Utility.IsNullOrEmpty(Settings.userId)){
            showRegistration(v);
        }
        else{
            selectedLokalPosition = (int) v.getTag();
            Lokal item = (Lokal) listAdapter.getGroup(selectedLokalPosition);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            Bundle b = new Bundle();
            b.putString("lokal", item.name);
            b.putString("district", item.district);
            intent.putExtras(b);
            startActivityForResult(intent, 0);
        }
    }

    public void showRegistration(View v){
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
    }

    public void onViewMap(View v) {
        selectedLokalPosition = (int) v.getTag();
        Lokal item = (Lokal) listAdapter.getGroup(selectedLokalPosition);
        // An empty latitude or one that parses to 0 counts as having no location.
        if(Utility.IsNullOrEmpty(item.lat) || Double.parseDouble(item.lat) == 0){
            showMsg("Unable to view in map, location not found.");
        }
        else{
            Intent intent = new Intent(getActivity(), MapActivity.class);
            Bundle b = new Bundle();
            b.putString("lokalName", item.name);
            b.putString("lat", item.lat);
            b.putString("lon", item.lon);
            intent.putExtras(b);
            startActivityForResult(intent, 0);
        }


    }

    /**
     * Expands only the first group, and only if the list has any groups.
     */
    private void expandFirst() {
        int count = listAdapter.getGroupCount();
        if (count > 0) {
            myList.expandGroup(0);
        }
    }

    private void setAdapter() {
        myList = (ExpandableListView) findViewById(R.id.expandableList);
        listAdapter = new MainListAdapter(getActivity());
        try {
            myList.setAdapter(listAdapter);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    public void onSearch(View v) {
        doSearch();
    }

    public void onShowFilter(View v) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Every activity here is started with request code 0, so any screen that finishes with
     * RESULT_OK refreshes the label and search.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            displayFilter();
            doSearch();
        }
    }

    /**
     * Returns true only when hasFilter allowed a new search. A non-empty display time is swapped
     * for its 24-hour form before it goes to the adapter, and the name and day are trimmed and
     * lowercased.
     */
    private boolean doSearch() {
        boolean hasSearch = false;
        if (hasFilter()) {
            String filterTime = Config.filterTime.trim();
            if(!Utility.IsNullOrEmpty(filterTime))
                filterTime = Config.filterTime_24hr.trim();
            listAdapter.filterData(Config.filterName.trim().toLowerCase(),
                    Config.filterDay.trim().toLowerCase(), filterTime);
            expandFirst();
            hasSearch = true;
        }
        return hasSearch;
    }

    // True only when some criterion is long enough and the criteria changed since the last search.
    private Boolean hasFilter() {
        // For example, name "ab" with an empty day and time gives "ab": it is stored and the
        // search runs, but the same criteria a second time return false. The name length is
        // checked untrimmed, while day and time are trimmed.
        String sNewFilter = Config.filterName + Config.filterDay + Config.filterTime;
        Boolean hasFilter = true;

        if ((Config.filterName.length() < 2 && Config.filterDay.trim().length() < 2 && Config.filterTime
                .trim().length() < 2) || sNewFilter.equalsIgnoreCase(filter))
            hasFilter = false;
        else
            filter = sNewFilter;

        return hasFilter;
    }

    View previousView;
}
