/*
 * Hosts the main screens as fragments in one container, swapped from the options menu. It passes
 * the layouts' onClick handlers on to whichever fragment is showing. On creation it opens the
 * database, loads Settings and copies the data version into Config. A download chains two
 * HttpService requests: settings first, then locales from onGetUpdates, whose list onDownload
 * saves. Apart from onShowFilter and onLikeFB, every handler casts the current fragment to
 * LocaleFragment, so those handlers belong only in that fragment's layout.
 */
package com.welnonor.incdirectory.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.common.HttpService;
import com.welnonor.incdirectory.common.POST;
import com.welnonor.incdirectory.common.Utility;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Settings;
import com.welnonor.incdirectory.fragments.AboutFragment;
import com.welnonor.incdirectory.fragments.ChatListFragment;
import com.welnonor.incdirectory.fragments.LocaleFragment;
import com.welnonor.incdirectory.fragments.SettingsFragment;

import java.util.ArrayList;

/**
 * The start screen. It hosts one fragment at a time, chosen from the options menu, and hands the
 * android:onClick handlers of the fragments' layouts on to the fragment shown.
 */
public class MainActivity extends BaseActivity implements HttpService.IComplete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The database is opened before the settings are read from it.
        DBAdapter.initiate(getApplicationContext());
        DBAdapter.loadSettings();
        Config.dataVersion = Settings.dataVersion;
        // When the activity is recreated, the fragment manager restores the shown fragment itself.
        // Adding one here would replace it with the locale screen.
        if (savedInstanceState == null) {
            show(new LocaleFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search || id == R.id.menu_favorites) {
            // Search and favorites share the locale screen, and the flag is set before the
            // fragment is created.
            Config.isFav = id == R.id.menu_favorites;
            show(new LocaleFragment());
        } else if (id == R.id.menu_chat) {
            show(new ChatListFragment());
        } else if (id == R.id.menu_settings) {
            show(new SettingsFragment());
        } else if (id == R.id.menu_about) {
            show(new AboutFragment());
        } else if (id == R.id.menu_download) {
            // The settings come first; onGetUpdates then asks for the locales.
            Config.isLatestDataVersion = false;
            // Resetting the flag first means a true value seen in onDownload comes from this
            // download's answer.
            download(Utility.Action.DOWNLOAD_SETTINGS);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        // Uses replace with no back stack, so Back leaves the activity rather than returning to
        // the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void download(Utility.Action action) {
        POST param = new POST();
        param.Action = action;
        HttpService svc = new HttpService(this);
        svc.setOnComplete(this);
        svc.execute(param);
    }

    @Override
    public void onGetUpdates(Settings settings) {
        // The settings passed in are not read here. Any answer starts the locale download.
        download(Utility.Action.DOWNLOAD_LOCALES);
    }

    @Override
    public void onDownload(ArrayList<Lokal> lokals) {
        // The up-to-date case is checked first, so an empty list then means the download failed.
        if (Config.isLatestDataVersion) {
            showMsg("Your data is already the latest.");
        } else if (lokals.isEmpty()) {
            showMsg("Unable to download updates, please try again.");
        } else {
            DBAdapter.saveListFromDownload(lokals);
            // Copies the data version into Config after the save, as onCreate does at start.
            Config.dataVersion = Settings.dataVersion;
            showMsg("Downloaded " + lokals.size() + " locales.");
        }
    }

    public void onShowFilter(View v) {
        // The chat list has its own filter; any other fragment here is taken to be the locale
        // screen.
        if (current() instanceof ChatListFragment) {
            ((ChatListFragment) current()).onShowFilter(v);
        } else {
            locale().onShowFilter(v);
        }
    }

    public void onSearch(View v) {
        locale().onSearch(v);
    }

    public void onMakeItHome(View v) {
        locale().onMakeItHome(v);
    }

    public void onMakeItFavLocale(View v) {
        locale().onMakeItFavLocale(v);
    }

    public void onViewMap(View v) {
        locale().onViewMap(v);
    }

    public void onViewOnline(View v) {
        locale().onViewOnline(v);
    }

    public void onLikeFB(View v) {
        ((AboutFragment) current()).onLikeFB(v);
    }

    private LocaleFragment locale() {
        return (LocaleFragment) current();
    }
}
