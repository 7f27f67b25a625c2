/*
 * Runs the chat room of one locale and district, taken from the intent extras, with the messages
 * listed by ChatAdapter. On creation it sends a login and then a read for messages newer than the
 * adapter's latest. The answers come back through the ChatService.IComplete callbacks. A sent
 * message is shown at once and queued in sending. onMessageSent takes the head of that queue and
 * marks it sent or failed, so each reply must belong to the oldest message still waiting.
 */
package com.welnonor.incdirectory.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.common.ChatAdapter;
import com.welnonor.incdirectory.common.ChatService;
import com.welnonor.incdirectory.common.DBAdapter;
import com.welnonor.incdirectory.common.POST;
import com.welnonor.incdirectory.common.Utility;
import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Settings;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The chat room of one locale (extras "lokal" and "district"). On opening it logs in and reads the
 * messages that are newer than the stored ones.
 */
public class ChatActivity extends BaseActivity implements ChatService.IComplete {
    private ChatAdapter adapter;
    private EditText txtMessage;
    private String lokal;
    private String district;
    /**
     * Messages on their way out, oldest first. The requests run one after another, so their
     * answers come back in this order.
     */
    private final ArrayList<Message> sending = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        lokal = getIntent().getStringExtra("lokal");
        district = getIntent().getStringExtra("district");
        setTitle(lokal + " (" + district + ")");

        adapter = new ChatAdapter(this);
        ((ListView) findViewById(R.id.lvMessages)).setAdapter(adapter);
        // Loads the messages already stored for this locale before any request is made, so
        // readMessages has a latest time to start from.
        adapter.filterLokalMessages(lokal, district);

        txtMessage = findViewById(R.id.txtMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns text of only spaces into an empty string, which send ignores.
                send(txtMessage.getText().toString().trim());
            }
        });

        // The read goes out right after the login and does not wait for onLogin.
        POST login = new POST();
        login.Login(Settings.userId);
        request(login);
        readMessages();
    }

    private void request(POST param) {
        // Each request gets its own ChatService, and this activity receives its callback.
        ChatService svc = new ChatService(this);
        svc.setOnComplete(this);
        svc.execute(param);
    }

    private void readMessages() {
        POST param = new POST();
        // Asks only for messages after the newest one the adapter holds. With only a stored
        // 2020-01-01 08:00:00 message, the read asks for anything later than that.
        param.ReadLokal(lokal, district, adapter.getLastCreatedOn());
        request(param);
    }

    /**
     * Gives the message a random UUID and the local time, shows it and clears the box before the
     * request goes out, so the user sees it while it is sending.
     */
    private void send(String content) {
        if (content.isEmpty()) {
            return;
        }
        Message message = new Message();
        message.messageid = UUID.randomUUID().toString();
        message.content = content;
        message.fromuserid = Settings.userId;
        message.lokal = lokal;
        message.district = district;
        // Status 0 is shown as the sending text until onMessageSent changes it.
        message.statusid = 0;
        message.setCreatedOn(Utility.getCurrentDate());
        adapter.add(message);
        txtMessage.setText("");

        // Queued before the request starts, so the reply always finds its message in the list.
        sending.add(message);
        POST param = new POST();
        param.Send(message);
        request(param);
    }

    @Override
    public void onMessageSent(String errorMessage, String messageId, String createdOn) {
        // Removes the oldest waiting message, relying on replies arriving in the order the
        // messages were sent.
        Message message = sending.remove(0);
        // Counts as sent only if there is no error text and the server returned a message id. The
        // server's createdOn is then handed to the adapter.
        if (Utility.IsNullOrEmpty(errorMessage) && !Utility.IsNullOrEmpty(messageId)) {
            adapter.updateSentMessage(message, createdOn);
        } else {
            // Status 2 is shown as failed. The message is already in the adapter, so a redraw is
            // enough.
            message.statusid = 2;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOnlineLokals(String errorMessage, ArrayList<Lokal> lokals) {
    }

    @Override
    public void onReadLokal(String errorMessage, ArrayList<Message> messages) {
        // The list is still refreshed after an error, from whatever is stored.
        if (!Utility.IsNullOrEmpty(errorMessage)) {
            showMsg(errorMessage);
        }
        // ChatService has stored the new messages; the adapter adds those newer than it shows.
        adapter.filterLokalMessages(lokal, district);
    }

    @Override
    public void onRegister(String errorMessage, String userId, String createdOn) {
    }

    @Override
    public void onLogin(String errorMessage, boolean isOnline) {
        // Kept for the whole app. An offline answer with no error text shows nothing.
        Settings.isOnline = isOnline;
        if (isOnline) {
            DBAdapter.login();
        } else if (!Utility.IsNullOrEmpty(errorMessage)) {
            showMsg(errorMessage);
        }
    }
}
