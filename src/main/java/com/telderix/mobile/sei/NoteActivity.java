/*
 * Lists the notes kept for one stock in NoteStore and edits them through a dialog fragment. Each
 * read or write opens a fresh NoteStore, does one operation and closes it. Adding and editing go
 * through NoteDialogFragment, which writes to the store and then calls its host's refreshNotes to
 * reload the whole list. Deleting asks for confirmation in an AlertDialog and reloads the same
 * way. stockCode is a static field set from the "stock" extra in onCreate, so the static dialog
 * class can use it when inserting.
 */
package com.telderix.mobile.sei;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import app.adapter.NoteAdapter;

import db.NoteStore;

import model.Note;

public class NoteActivity extends AppCompatActivity {
    /**
     * Static so the static NoteDialogFragment can use it for inserts; it holds whatever value the
     * most recent onCreate stored.
     */
    static String stockCode;
    String stockName;

    private NoteAdapter adapter;
    private FirebaseAnalytics analytics;

    // end of variable decl

    private List<Note> loadNotes() {
        // Opened and closed around one query, so no store connection outlives the call.
        NoteStore store = new NoteStore(this);
        store.open();
        List<Note> notes = store.getNotes(stockCode);
        store.close();
        return notes;
    }

    /**
     * A null note opens the dialog to add; a note opens it to edit that note's content.
     */
    private void showNoteDialog(Note note) {
        // show add note dialog
        FragmentManager fm = getSupportFragmentManager();
        NoteDialogFragment noteDialog = new NoteDialogFragment();
        if (note != null) {
            noteDialog.setNote(note);
        }
        noteDialog.show(fm, "note_item");
    }

    /**
     * Reloads every note for stockCode from the store instead of patching the adapter; the dialog
     * and the delete confirmation both call it after writing.
     */
    public void refreshNotes() {
        List<Note> notes = loadNotes();
        adapter.setNotes(notes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Must be set before loadNotes below, which queries by it.
        stockCode = bundle.getString("stock");
        stockName = bundle.getString("name");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.note_list_fab_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("add_note", null);
                showNoteDialog(null);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.note_list);

        // set fixed size for performance optimization
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Read once for the initial adapter; later changes go through refreshNotes.
        List<Note> notes = loadNotes();

        // specify an adapter
        adapter = new NoteAdapter(notes, this);
        recyclerView.setAdapter(adapter);
        // The id of the clicked view decides the action: the delete button asks for confirmation,
        // and any other view opens the edit dialog.
        adapter.setClickListener(new NoteAdapter.NoteClickListener() {
            @Override
            public void onNoteClick(View v, final Note note) {
                if (v.getId() == R.id.note_item_btn_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
                    builder.setTitle("Remove Note");
                    builder.setMessage("Confirm remove this note?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove note
                                    NoteStore store = new NoteStore(NoteActivity.this);
                                    store.open();
                                    // Deletes by id only after "Yes", then reloads the list so the
                                    // row disappears.
                                    store.deleteNote(note.id);
                                    store.close();

                                    // refresh display
                                    refreshNotes();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the confirmation and leaves the note untouched.
                                    dialog.cancel();
                                }
                            });

                    // create the AlertDialog object and show it
                    builder.create().show();
                } else {
                    showNoteDialog(note);
                }
            }
        });

        // The add dialog opens automatically only when this stock has no notes at creation time,
        // and not again when the screen is recreated, which restores a dialog left open.
        if (adapter.getItemCount() == 0 && savedInstanceState == null) {
            // add a quick-note
            showNoteDialog(null);
        }

        Bundle params;
        params = new Bundle();
        // Logged on every onCreate, including after recreation, as a selection of the note content
        // for this stock.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "note");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Edit dialog for one note, or a blank dialog when no note is set. OK writes through NoteStore
     * and asks the host activity to reload.
     */
    public static class NoteDialogFragment extends DialogFragment implements View.OnClickListener {
        public final String TAG = NoteDialogFragment.class.getName();
        /**
         * Set in onAttach; refreshNotes is called on it after each save.
         */
        private NoteActivity activity;

        private EditText contentInput;
        private Button okButton, cancelButton;
        /**
         * Null means the dialog adds a note; otherwise OK updates this note's content.
         */
        private Note note = null;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast requires the dialog to be shown from a NoteActivity.
            activity = (NoteActivity) context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A dialog recreated after a rotation goes on editing the note it was opened for.
            if (savedInstanceState != null && savedInstanceState.containsKey("note_id")) {
                // The restored note carries only the saved id and content, which is all that
                // onClick and the input field use.
                note = new Note();
                note.id = savedInstanceState.getLong("note_id");
                note.content = savedInstanceState.getString("note_content");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Nothing is saved for a new note, so a restored add dialog stays an add dialog.
            if (note != null) {
                outState.putLong("note_id", note.id);
                outState.putString("note_content", note.content);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_note_item, null, false);

            contentInput = (EditText) view.findViewById(R.id.note_dialog_content);
            okButton = (Button) view.findViewById(R.id.note_dialog_ok);
            cancelButton = (Button) view.findViewById(R.id.note_dialog_cancel);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);

            // set the dialog's title
            getDialog().setTitle("Note");

            if (note != null) {
                // Prefilled only when editing; an add dialog starts blank.
                contentInput.setText(note.content);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Cancel saves nothing but still reaches the dismiss() call below. An unknown id returns
            // before it.
            if (id == R.id.note_dialog_cancel) {

            } else if (id == R.id.note_dialog_ok) {
                String content = contentInput.getText().toString();

                // save into db
                NoteStore store = new NoteStore(activity);
                store.open();

                // When adding, empty content inserts nothing but still refreshes and dismisses.
                // When editing, any content, even empty, is written.
                if (note == null) {
                    // insert new note
                    if (! content.isEmpty()) {
                        // Uses the static stockCode, so the note goes to the stock of the most
                        // recently created NoteActivity.
                        store.addNote(stockCode, content);
                    }
                } else {
                    // update existing note
                    store.updateNote(note.id, content);
                }
                store.close();

                // refresh
                activity.refreshNotes();
            } else {
                // Clicks from any other view leave the dialog open.
                return;
            }

            dismiss();
        }

        /**
         * Called before show; onSaveInstanceState keeps the note across recreation.
         */
        public void setNote(Note note) {
            this.note = note;
        }
    }
}
