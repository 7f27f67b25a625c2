/*
 * Lists lokals for chat, filters them by the text in txtFilter, and opens a chat screen for the
 * tapped one. onCreateView must create the adapter before doSearch runs, because doSearch hands
 * the filter to that adapter, and txtFilter must be found first for the same reason.
 */
package com.welnonor.incdirectory.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welnonor.incdirectory.R;
import com.welnonor.incdirectory.activities.ChatActivity;
import com.welnonor.incdirectory.common.ChatListAdapter;
import com.welnonor.incdirectory.entities.Lokal;

public class ChatListFragment extends BaseFragment {

    private ListView lvLokal;
    private ChatListAdapter listAdapter;
    EditText txtFilter;

    public ChatListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CurrentView = inflater.inflate(R.layout.fragment_chat_list, container, false);

        setAdapter();
        lvLokal.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        txtFilter = (EditText) findViewById(R.id.txtFilter);
        doSearch();
        attachEvent();
        return CurrentView;
    }

    private void attachEvent() {
        lvLokal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                                    int position, long id) {
                // The cast relies on ChatListAdapter returning Lokal items.
                Lokal selectedLokal = (Lokal) adapter.getItemAtPosition(position);
                showChatWindow(selectedLokal);
            }
        });
    }

    private void showChatWindow(Lokal lokal) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        Bundle b = new Bundle();
        // ChatActivity receives only the name and the district, under the keys "lokal" and
        // "district", and not the id.
        b.putString("lokal", lokal.name);
        b.putString("district", lokal.district);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu handling to the host activity or to other fragments.
        return false;
    }

    private void setAdapter() {
        lvLokal = (ListView) findViewById(R.id.lvLokal);
        listAdapter = new ChatListAdapter(getActivity());
        try {
            lvLokal.setAdapter(listAdapter);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * It is public and takes a View so it can serve as a click handler; it reruns the same search.
     */
    public void onShowFilter(View v) {
        doSearch();
    }

    private boolean doSearch() {
        // Surrounding spaces are trimmed, so a filter made only of spaces becomes an empty string.
        String filter = txtFilter.getText().toString().trim();
        listAdapter.filterChatLokals(filter);
        return true;
    }
}
