/*
 * Backs up all user data to one JSON file in the app's external files directory and restores it
 * from that file. The file holds one object per preference file and one array of rows per table.
 * The two buttons share onClick, which runs exportTo or importFrom and shows either a summary of
 * counts or the exception's message. PREFS and TABLES name the JSON keys. TABLES must stay in the
 * same order as the helpers that databases() returns, because both are walked by one index.
 */
package com.telderix.mobile.sei;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import db.NoteStore;
import db.PortfolioStore;
import db.TrxDatabase;
import model.WatchlistStore;

/**
 * Exports the app's data to one backup file and imports it back, replacing the data on the
 * device: the watchlists and their stocks (WatchlistStore's and PortfolioStore's preferences),
 * the transactions (TrxDatabase) and the notes (NoteStore), each as its store keeps it.
 */
public class ImportExportActivity extends AppCompatActivity implements View.OnClickListener {

    /** The preferences of WatchlistStore and PortfolioStore. */
    private static final String[] PREFS = {"watchlists", "portfolio"};
    /** The tables of TrxDatabase and NoteStore. */
    private static final String[] TABLES = {"trx", "notes"};

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        messageView = (TextView) findViewById(R.id.import_export_message);
        // The intro shows the full backup path, so the user can see where the file is written and
        // where an import reads from.
        messageView.setText(getString(R.string.import_export_intro, backupFile().getPath()));
        ((Button) findViewById(R.id.import_export_btn_export)).setOnClickListener(this);
        ((Button) findViewById(R.id.import_export_btn_import)).setOnClickListener(this);
    }

    /**
     * Export and import both call this, so they always use the same file.
     */
    private File backupFile() {
        return new File(getExternalFilesDir(null), "sei_backup.json");
    }

    @Override
    public void onClick(View view) {
        // Any view other than the export button counts as import.
        boolean export = view.getId() == R.id.import_export_btn_export;
        File file = backupFile();
        try {
            String summary = export ? exportTo(file) : importFrom(file);
            messageView.setText(getString(export ? R.string.export_done : R.string.import_done, summary, file.getPath()));
        } catch (Exception e) {
            // Every failure is caught here, whether it is I/O, JSON or SQLite. The exception's
            // message goes into the failure text instead of crashing the screen.
            messageView.setText(getString(export ? R.string.export_failed : R.string.import_failed, e.getMessage()));
        }
    }

    /**
     * New helpers on each call; entry i serves TABLES[i], so "trx" goes with TrxDatabase and
     * "notes" with NoteStore.
     */
    private SQLiteOpenHelper[] databases() {
        return new SQLiteOpenHelper[]{new TrxDatabase(this), new NoteStore(this)};
    }

    private String exportTo(File file) throws JSONException, IOException {
        JSONObject backup = new JSONObject();
        for (String name : PREFS) {
            // getAll() takes each preference key with its value, so one JSON object per file
            // mirrors the preference file key for key.
            backup.put(name, new JSONObject(getSharedPreferences(name, MODE_PRIVATE).getAll()));
        }
        SQLiteOpenHelper[] helpers = databases();
        for (int i = 0; i < TABLES.length; i++) {
            JSONArray rows = new JSONArray();
            // Rows come out ordered by their id column, so each table is expected to have one.
            Cursor c = helpers[i].getReadableDatabase().query(TABLES[i], null, null, null, null, null, "id");
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int k = 0; k < c.getColumnCount(); k++) {
                    // Only integer, float and text cells are stored. A NULL (or blob) cell leaves
                    // its column out of the row object.
                    int type = c.getType(k);
                    if (type == Cursor.FIELD_TYPE_INTEGER) row.put(c.getColumnName(k), c.getLong(k));
                    else if (type == Cursor.FIELD_TYPE_FLOAT) row.put(c.getColumnName(k), c.getDouble(k));
                    else if (type == Cursor.FIELD_TYPE_STRING) row.put(c.getColumnName(k), c.getString(k));
                }
                rows.put(row);
            }
            c.close();
            // The helper is closed right after its table is read, because databases() made it just
            // for this export.
            helpers[i].close();
            backup.put(TABLES[i], rows);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(backup.toString().getBytes(StandardCharsets.UTF_8));
        }
        return summary(backup);
    }

    private String importFrom(File file) throws JSONException, IOException {
        // The whole file is read in one go. readFully throws if fewer than file.length() bytes
        // arrive.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        // Everything is read before anything changes, so a bad file leaves the data as it was.
        JSONObject backup = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        // A backup lacking any of the four keys throws here, before any store is touched.
        JSONObject[] prefs = {backup.getJSONObject(PREFS[0]), backup.getJSONObject(PREFS[1])};
        JSONArray[] tables = {backup.getJSONArray(TABLES[0]), backup.getJSONArray(TABLES[1])};

        for (int i = 0; i < PREFS.length; i++) {
            // clear() wipes the preference file before the backup's keys go in. Every value is
            // written back as a string, whatever type it had in the JSON.
            SharedPreferences.Editor editor = getSharedPreferences(PREFS[i], MODE_PRIVATE).edit().clear();
            for (Iterator<String> keys = prefs[i].keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, prefs[i].getString(key));
            }
            // commit() writes synchronously, so the preferences are in place before the tables and
            // WatchlistStore.init() run.
            editor.commit();
        }
        SQLiteOpenHelper[] helpers = databases();
        for (int i = 0; i < TABLES.length; i++) {
            SQLiteDatabase db = helpers[i].getWritableDatabase();
            // The delete and all inserts for one table share a transaction. If any insert throws,
            // that table rolls back to its old rows.
            db.beginTransaction();
            try {
                db.delete(TABLES[i], null, null);
                for (int r = 0; r < tables[i].length(); r++) {
                    JSONObject row = tables[i].getJSONObject(r);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = row.get(key);
                        // A JSON integer comes back as Integer or Long and is stored as a long.
                        // Any other number, such as a Double, is stored as a double, and
                        // everything else as its string form.
                        if (value instanceof Integer || value instanceof Long) values.put(key, ((Number) value).longValue());
                        else if (value instanceof Number) values.put(key, ((Number) value).doubleValue());
                        else values.put(key, String.valueOf(value));
                    }
                    // insertOrThrow raises on a failed insert instead of returning -1, so the
                    // transaction is never marked successful.
                    db.insertOrThrow(TABLES[i], null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                // Runs even on failure: it commits or rolls back the transaction, then closes the
                // helper.
                db.endTransaction();
                helpers[i].close();
            }
        }
        // The selected watchlist keeps its place when the backup holds it, else the default is.
        MyApplication.watchlistName = prefs[0].optString(String.valueOf(MyApplication.watchlistCode), null);
        WatchlistStore.init();
        MyApplication.refreshNeeded = MyApplication.portfolioListChanged = MyApplication.holdingsChanged = true;
        return summary(backup);
    }

    /**
     * Builds the result text from four counts: the watchlists (keys in the "watchlists" object),
     * the stocks, the transaction rows and the note rows. Stocks are summed through PortfolioStore
     * over each code in the "portfolio" object. For example, codes holding 3 and 5 symbols give 8.
     */
    private String summary(JSONObject backup) throws JSONException {
        int stocks = 0;
        PortfolioStore store = new PortfolioStore(this);
        // Counts come from PortfolioStore's current preferences. After an import, or right after
        // an export, these hold the same entries as the backup.
        for (Iterator<String> codes = backup.getJSONObject(PREFS[1]).keys(); codes.hasNext(); ) {
            stocks += store.getSymbols(codes.next()).size();
        }
        return getString(R.string.import_export_summary, backup.getJSONObject(PREFS[0]).length(), stocks,
                backup.getJSONArray(TABLES[0]).length(), backup.getJSONArray(TABLES[1]).length());
    }
}
