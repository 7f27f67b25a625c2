package com.welnonor.incdirectory.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.entities.Lokal;

import java.util.ArrayList;

/**
 * List adapter for chat lokals. Each row shows the lokal's title.
 */
public class ChatListAdapter extends BaseAdapter {
    public ArrayList<Lokal> lokals = new ArrayList<Lokal>();
    private Context context;

    public ChatListAdapter(Context context) {
        this.context = context;
        DBAdapter.initiate(context);
    }

    @Override
    public int getCount() {
        return lokals.size();
    }

    @Override
    public Lokal getItem(int i) {
        return lokals.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Lokal lokal = getItem(pos);

        // first check to see if this view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses a recycled row when one is given. All rows share one layout, so only the title
        // needs resetting.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_chat_list_lokal, null);
        }

        TextView lbl = view.findViewById(R.id.tvLokalName);
        lbl.setText(lokal.getTitle());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void filterChatLokals(String filter) {
        filter = filter.trim();

        // Replaces the list with the lokals that match the filter.
        lokals.clear();
        lokals.addAll(DBAdapter.searchChatLokals(filter));

        notifyDataSetChanged();
    }

    /**
     * Redraws the rows after lokals has been changed from outside.
     */
    public void reloadUI(){
        notifyDataSetChanged();
    }
}
