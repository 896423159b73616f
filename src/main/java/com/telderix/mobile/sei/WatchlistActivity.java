/*
 * Lists watchlist entries from WatchlistStore and edits them through a dialog fragment. Tapping an
 * entry opens AddWatchlistDialog with that entry so it can be renamed; the add menu item opens the
 * dialog empty to create one. On OK the dialog writes to the store, calls refreshWatchlist on the
 * host activity to reread the list, and sets two MyApplication flags.
 */
package com.telderix.mobile.sei;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.adapter.WatchlistAdapter;

import model.WatchlistStore;

public class WatchlistActivity extends AppCompatActivity {

    private WatchlistAdapter listAdapter;

    /**
     * Rereads every entry from the store and hands the new list to the adapter; the dialog calls
     * this after each save.
     */
    public void refreshWatchlist() {

        List<String> items = WatchlistStore.getAll();

        listAdapter.setItems(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ListView mListView = (ListView) findViewById(R.id.watchlist_listview);

        List<String> items = WatchlistStore.getAll();

        listAdapter = new WatchlistAdapter(this, items);
        mListView.setAdapter(listAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The dialog splits entries on "|" and reads index 1, so a tapped entry must
                // contain one.
                String item = (String)listAdapter.getItem(position);

                FragmentManager fm = getSupportFragmentManager();
                AddWatchlistDialog textDialog = new AddWatchlistDialog();
                textDialog.setItem(item);

                textDialog.show(fm, "watchlist_item");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_watchlist, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_add) {

            FragmentManager fm = getSupportFragmentManager();
            AddWatchlistDialog textDialog = new AddWatchlistDialog();

            textDialog.show(fm, "watchlist_item");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Add-or-edit dialog. It can only be attached to a WatchlistActivity, since onAttach casts its
     * context to that type.
     */
    public static class AddWatchlistDialog extends DialogFragment implements Button.OnClickListener {

        private Button okButton;
        private Button cancelButton;
        private EditText nameInput;

        private WatchlistActivity activity;

        public final String tag = AddWatchlistDialog.class.getName();

        /**
         * Null means add. Otherwise it holds the entry being edited, whose text before the first
         * "|" is its code and whose next part is its name.
         */
        private String originalItem = null;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Kept so that OK can refresh the host's list.
            activity = (WatchlistActivity) context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.dialog_watchlist_item, null, false);

            nameInput = (EditText) view.findViewById(R.id.watchlist_dialog_name);
            okButton = (Button) view.findViewById(R.id.watchlist_dialog_ok);
            cancelButton = (Button) view.findViewById(R.id.watchlist_dialog_cancel);

            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);

            getDialog().setTitle("Watchlist");

            // The -1 limit keeps trailing empty parts, so "A|" still gives an empty name at index
            // 1.
            if (originalItem != null && !originalItem.isEmpty()) {

                String[] values = originalItem.split("\\|", -1);
                nameInput.setText(values[1]);
            }

            return view;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.watchlist_dialog_cancel:

                    this.dismiss();

                    break;

                case R.id.watchlist_dialog_ok:

                    String name = nameInput.getText().toString();

                    // A new entry is stored only when the name is not empty, while an edit passes
                    // the name to update even when it is empty.
                    if (originalItem == null) {
                        if (!name.isEmpty())
                            WatchlistStore.add(name);
                    } else {

                        String[] values = originalItem.split("\\|", -1);
                        String watchlistCode = values[0];

                        WatchlistStore.update(watchlistCode, name);
                    }

                    //update parent view
                    activity.refreshWatchlist();
                    this.dismiss();

                    // Both flags are set on each OK path, even when nothing was added.
                    MyApplication.refreshNeeded = MyApplication.portfolioListChanged = true;

                    break;
            }

        }

        /**
         * Must be called before show, since onCreateView reads the item to prefill the name.
         */
        public void setItem(String item) {
            this.originalItem = item;
        }

    }

}
