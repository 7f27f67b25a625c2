/*
 * List adapter for a lokal chat. It keeps messages in memory ordered by creation time and draws
 * sent and received ones with different layouts plus a status line. It writes new or confirmed
 * messages through DBAdapter before refreshing the list. filterLokalMessages appends what
 * DBAdapter returns for a lokal and district, passing the newest loaded creation time. add and
 * updateSentMessage keep the database and the in-memory list in step.
 */
package com.welnonor.incdirectory.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.entities.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatAdapter extends BaseAdapter {
    /**
     * Re-sorted ascending by getCreatedOn after each add or load, so the last element is the
     * newest.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    Boolean isHeaderLoaded;
    private Context context;

    public ChatAdapter(Context context) {
        this.context = context;
        // Initialises DBAdapter with this context, since add, filterLokalMessages and
        // updateSentMessage all go through it.
        DBAdapter.initiate(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Message message = getItem(pos);

        // always inflate a fresh view, since sent and received messages use different layouts
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        boolean sentByMe = message.isSentByMe();
        if (sentByMe) {
            view = inflater.inflate(R.layout.layout_chat_item_sent, null);
        } else {
            view = inflater.inflate(R.layout.layout_chat_item_receive, null);

            // The sender name is set only for received messages.
            TextView lblMessageSender = view.findViewById(R.id.lblMessageSender);
            lblMessageSender.setText(message.getSender());
        }

        TextView lblMessageContent = view.findViewById(R.id.lblMessageContent);
        lblMessageContent.setText(message.content);

        TextView lblMessageStatus = view.findViewById(R.id.lblMessageStatus);

        // Status line: the send time once sent; otherwise "sending" while in flight, or "failed"
        // when neither holds.
        if (message.isSent()) {
            lblMessageStatus.setText(message.sentOn(context));
        } else {
            if (message.isSending()) {
                lblMessageStatus.setText(R.string.sending_text);
            } else {
                lblMessageStatus.setText(R.string.failed_text);
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returns null on an empty list; otherwise the trimmed creation value of the last and newest
     * message.
     */
    public String getLastCreatedOn() {
        String retValue;

        if (messages == null || messages.size() == 0) {
            retValue = null;
        } else {
            Message msg = messages.get(messages.size() - 1);
            retValue = msg.getCreatedOnVal().trim();
        }

        return retValue;
    }

    public void filterLokalMessages(String lokal, String district) {
        lokal = lokal.trim();
        district = district.trim();

        String lastCreatedOn = getLastCreatedOn();

        // Appends without clearing the list, then re-sorts. lastCreatedOn is the newest loaded
        // time, or null when the list is empty.
        messages.addAll(DBAdapter.searchMessages(lokal, district, "", "", lastCreatedOn));

        sort();

        notifyDataSetChanged();
    }

    public void add(Message message) {
        try {
            // A database failure is swallowed here, and the message is still added to the list.
            DBAdapter.addMessage(message);
        } catch (Exception ex) {
            ex.getMessage();
        }

        messages.add(message);

        sort();

        notifyDataSetChanged(); // update adapter
    }

    private void sort() {
        // sort
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                // The order depends on the natural ordering of the getCreatedOn values.
                return o1.getCreatedOn().compareTo(o2.getCreatedOn());
            }
        });
    }

    public void updateSentMessage(Message message, String createdOn) {
        try {
            // The database is updated first; if that throws, the in-memory message keeps its old
            // status and time.
            DBAdapter.updateSentMessage(message.messageid, createdOn);

            // Status 1 is the same value ChatService gives to messages fetched from the server.
            message.statusid = 1;
            message.setCreatedOn(createdOn);

            notifyDataSetChanged(); // update adapter
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
