/*
 * Base for the Robolectric tests, which each start from the state a new process would have. Before
 * each test it starts a StubServer from stubs/locales.json and points Config.serverUrl at it. It
 * nulls DBAdapter's static helper and context by reflection, and empties the filters, the favorite
 * flag and the user list. After each test it stops the stub server and any page server. The
 * helpers start MainActivity, run queued main-looper work, click menu items, read the latest toast
 * and find a view by its text.
 */
package com.welnonor.incdirectory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welnonor.incdirectory.activities.MainActivity;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.entities.UserList;
import com.welnonor.incdirectory.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Each test starts as a new process would: a fresh stub server, no open database, empty filters.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    private HttpServer page;

    @Before
    public void newProcess() throws Exception {
        server = new StubServer(new File("stubs/locales.json"));
        Config.serverUrl = server.url();
        // These private static fields outlive a test, so they are cleared by reflection.
        for (String name : new String[]{"myDBHelper", "context"}) {
            Field field = DBAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The chained assignment sets all four filter fields to the empty string.
        Config.filterName = Config.filterDay = Config.filterTime = Config.filterTime_24hr = "";
        Config.isFav = false;
        UserList.Users.clear();
        // AsyncTask work runs at execute(); its result is delivered when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so the port is freed.
        server.stop();
        if (page != null) {
            page.stop(0);
        }
    }

    /**
     * Starts a server that answers every request with 200 and this text, as a maintenance page
     * does, and returns its address for Config.serverUrl.
     */
    protected String page(String text) throws IOException {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which can differ from the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        page.start();
        return "http://127.0.0.1:" + page.getAddress().getPort();
    }

    protected MainActivity start() {
        // setup runs create, start and resume. The idle that follows delivers the results of
        // requests started during them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void menu(MainActivity activity, int id) {
        // Idles after the click so any request the item started has delivered its result before
        // the test asserts.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search that returns the first view whose text equals the given text exactly, or
     * null if none does.
     */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
