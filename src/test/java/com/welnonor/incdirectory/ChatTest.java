/*
 * Tests the chat features against the stub server: opening a room from the locale list,
 * registering, the chat list and its filter, the chat room, and login failures. post() writes to
 * the stub's ws_chat.php directly, to create users and messages the app did not send. page()
 * supplies a server that answers with unframed text. A request's result reaches the app only when
 * idle() runs the main looper, so each assertion about a reply follows an idle.
 */
package com.welnonor.incdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.incdirectory.activities.ChatActivity;
import com.welnonor.incdirectory.activities.MainActivity;
import com.welnonor.incdirectory.activities.RegisterActivity;
import com.welnonor.incdirectory.common.ChatAdapter;
import com.welnonor.incdirectory.common.Config;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Opening chat, registering, the chat list and the chat room, against the stub server.
 */
public class ChatTest extends AppTestBase {

    @Test
    public void chatIconAsksForHomeThenRegistrationThenOpensTheRoom() {
        MainActivity activity = start();
        menu(activity, R.id.menu_download);
        // The name filter is set before searching, so the list holds the Central locale that the
        // later asserts name.
        Config.filterName = "central";
        menu(activity, R.id.menu_search);
        ExpandableListView list = activity.findViewById(R.id.expandableList);

        // With no home locale set, the chat icon only shows a toast.
        DirectoryTest.row(list, 1).findViewById(R.id.imgViewOnOnline).performClick();
        assertEquals("Please click the HOME icon on which locale you are registered before you can chat.", toast());

        // Once this locale is home but no user id is set, the chat icon starts registration.
        DirectoryTest.row(list, 1).findViewById(R.id.imgHome).performClick();
        DirectoryTest.row(list, 1).findViewById(R.id.imgViewOnOnline).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting a user id directly skips registration, so the room opens with the locale and
        // district as extras.
        Settings.userId = "u-1";
        DirectoryTest.row(list, 1).findViewById(R.id.imgViewOnOnline).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Central", intent.getStringExtra("lokal"));
        assertEquals("North Metro", intent.getStringExtra("district"));
    }

    @Test
    public void registerStoresTheUserAndShowsEachProblem() throws Exception {
        start();
        // Registration uses the home locale held in Settings.
        Settings.lokal = "Central";
        Settings.district = "North Metro";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Register is refused before any id is fetched.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please click Get Unique ID.", toast());

        register.findViewById(R.id.btn_iemi).performClick();
        // Without the permission, the id button only requests READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device gives no id.
        register.findViewById(R.id.btn_iemi).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please click Get Unique ID.", toast());
        // Once the device reports an id, the button shows it as its own text.
        shadowOf((TelephonyManager) register.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        register.findViewById(R.id.btn_iemi).performClick();
        assertEquals("356938035643809", ((TextView) register.findViewById(R.id.btn_iemi)).getText().toString());

        register.findViewById(R.id.btnRegister).performClick();
        // An id alone is not enough: a name and a password are also required.
        assertEquals("Please enter your details!", toast());

        ((EditText) register.findViewById(R.id.name)).setText("Ana");
        ((EditText) register.findViewById(R.id.password)).setText("secret");
        register.findViewById(R.id.btnRegister).performClick();
        idle();
        // A success shows a toast, closes the screen and sets a 36-character user id, the text
        // length of a UUID.
        assertEquals("You have successfully registered.", toast());
        assertTrue(register.isFinishing());
        String userId = Settings.userId;
        assertEquals(36, userId.length());
        // Cleared and then reloaded, to prove the id and nickname were saved in the database and
        // not just in memory.
        Settings.userId = "";
        DBAdapter.loadSettings();
        assertEquals(userId, Settings.userId);
        assertEquals("Ana", Settings.nickname);

        // The server refuses a nickname that is taken; its answer has no data.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A new screen must fetch the id again before it can register.
        register.findViewById(R.id.btn_iemi).performClick();
        ((EditText) register.findViewById(R.id.name)).setText("ana");
        ((EditText) register.findViewById(R.id.password)).setText("other");
        register.findViewById(R.id.btnRegister).performClick();
        idle();
        // The toast is the JSON library's message for a missing data key, and the screen stays
        // open.
        assertEquals("No value for data", toast());
        assertFalse(register.isFinishing());

        // A reply without the querystart/queryend framing is an error, not a registration.
        Config.serverUrl = page("Down for maintenance");
        ((EditText) register.findViewById(R.id.name)).setText("Cy");
        register.findViewById(R.id.btnRegister).performClick();
        idle();
        // An unframed reply gives an error other than the missing-data one, and the stored user id
        // is unchanged.
        assertNotEquals("No value for data", toast());
        assertFalse(register.isFinishing());
        assertEquals(userId, Settings.userId);
    }

    @Test
    public void chatListShowsLocalesWithMessagesFilteredByTheText() {
        MainActivity activity = start();
        // Two stored messages in different locales give two rows in the chat list.
        DBAdapter.addMessage(message("m1", "Central", "North Metro", "2026-01-01 10:00:00"));
        DBAdapter.addMessage(message("m2", "Lakeside", "Bulacan", "2026-01-01 11:00:00"));
        menu(activity, R.id.menu_chat);
        ListView list = activity.findViewById(R.id.lvLokal);
        assertEquals(2, list.getAdapter().getCount());

        EditText filter = activity.findViewById(R.id.txtFilter);
        // The filter applies only when Filter is clicked and ignores case. "bula" matches the
        // district Bulacan and "north" matches North Metro, each leaving one row.
        filter.setText("bula");
        withText(activity.findViewById(R.id.container), "Filter").performClick();
        assertEquals(1, list.getAdapter().getCount());
        filter.setText("north");
        withText(activity.findViewById(R.id.container), "Filter").performClick();
        assertEquals(1, list.getAdapter().getCount());

        // The single remaining row opens the Central room.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Central", intent.getStringExtra("lokal"));
    }

    @Test
    public void chatRoomShowsMessagesInOrderAndSendsOrFails() throws Exception {
        start();
        // Ben registers and posts Welcome straight to the server, so the app can only see it by
        // reading.
        String other = register("Ben");
        post("function=send&messageid=s1&lokal=Central&district=North+Metro&content=Welcome&fromuserid=" + other);
        // Ana becomes the app's user, so Ben's message comes from someone else.
        Settings.userId = register("Ana");
        Settings.lokal = "Central";
        Settings.district = "North Metro";
        // A message stored before the room opens is listed alongside the ones read from the
        // server.
        DBAdapter.addMessage(message("old", "Central", "North Metro", "2020-01-01 08:00:00"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("lokal", "Central").putExtra("district", "North Metro")).setup().get();
        // This idle delivers both the login and the read.
        idle();
        assertTrue(Settings.isOnline);
        ListView list = chat.findViewById(R.id.lvMessages);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        // The stored 2020 message comes before the server's Welcome, in time order.
        assertEquals(2, adapter.getCount());
        assertEquals("old", adapter.getItem(0).messageid);
        assertEquals("Welcome", adapter.getItem(1).content);
        // The sender label shows Ben's nickname.
        assertEquals("Ben", status(list, 1, R.id.lblMessageSender));

        EditText text = chat.findViewById(R.id.txtMessage);
        text.setText("   ");
        chat.findViewById(R.id.btnSend).performClick();
        // Text of only spaces adds nothing.
        assertEquals(2, adapter.getCount());

        text.setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("", text.getText().toString());
        // Before the idle, the new row shows the sending text; after it, the message is sent and
        // the label has changed.
        assertEquals(chat.getString(R.string.sending_text), status(list, 2, R.id.lblMessageStatus));
        idle();
        assertTrue(adapter.getItem(2).isSent());
        assertFalse(status(list, 2, R.id.lblMessageStatus).equals(chat.getString(R.string.sending_text)));

        // With the server stopped, the send fails and row 3 shows the failed text.
        server.stop();
        text.setText("Anyone?");
        chat.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(chat.getString(R.string.failed_text), status(list, 3, R.id.lblMessageStatus));

        // A 200 reply without framing is also treated as a failed send.
        Config.serverUrl = page("Down for maintenance");
        text.setText("Still there?");
        chat.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(chat.getString(R.string.failed_text), status(list, 4, R.id.lblMessageStatus));
    }

    @Test
    public void loginFailsForAnUnknownUserOrAnUnframedReply() throws Exception {
        start();
        // An id the server does not know gets the server's error toast, and the user stays
        // offline.
        Settings.userId = "nobody";
        Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("lokal", "Central").putExtra("district", "North Metro")).setup();
        idle();
        assertEquals("Unknown user.", toast());
        assertFalse(Settings.isOnline);

        Config.serverUrl = page("Down for maintenance");
        // An unframed reply gives some other error and also leaves isOnline false.
        Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("lokal", "Central").putExtra("district", "North Metro")).setup();
        idle();
        assertNotEquals("Unknown user.", toast());
        assertFalse(Settings.isOnline);
    }

    private static String status(ListView list, int position, int id) {
        // Builds the row view fresh, with no view to reuse, and reads one label from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Message message(String id, String lokal, String district, String createdOn) {
        Message message = new Message();
        message.messageid = id;
        // The content is the same as the id, so each row can be told apart by its text.
        message.content = id;
        message.fromuserid = "someone";
        message.lokal = lokal;
        message.district = district;
        message.statusid = 1;
        message.setCreatedOn(createdOn);
        return message;
    }

    private String register(String nickname) throws Exception {
        String reply = post("function=register&imei=1&password=p&lokal=Central&district=North+Metro&nickname=" + nickname);
        // The reply wraps its JSON between querystart and queryend, and substring(10) skips the
        // 10-letter querystart. For example, "querystart{...}queryend" gives "{...}".
        return new JSONObject(reply.substring(10, reply.indexOf("queryend"))).getJSONObject("data").getString("userId");
    }

    private String post(String form) throws Exception {
        // setDoOutput makes the connection send a POST with the form as its body. Reading the
        // input stream throws if the server answers with an error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/ws_chat.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
