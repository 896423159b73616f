/*
 * Exercises the settings screen, backup export and import, the help screen and the bundled privacy
 * policy against the app's stores. Tests change static fields in MyApplication and the default
 * night mode, and reset() puts them back after each test. snapshot() turns each kind of stored
 * data into one string, so a round trip can be compared as a whole. StubServer is started once for
 * the class.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import db.NoteStore;
import db.PortfolioStore;
import db.TrxDatabase;
import model.HoldingRecord;
import model.Note;
import model.WatchlistStore;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, import/export, help and the privacy policy asset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Taken from MyApplication, the same context the stores are given in these tests.
     */
    private final Context ctx = MyApplication.getAppContext();

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @After
    public void reset() {
        // The night mode and MyApplication's flags are static, so without this reset a later test
        // would inherit this test's theme, change flag or watchlist choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        MyApplication.settingsChanged = false;
        MyApplication.watchlistCode = "1";
    }

    @Test
    public void themeSwitchSetsNightModeAndFlagsTheMainScreen() {
        MyPreferenceActivity activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // Idling the main looper lets the preference fragment attach and lay out its list before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        assertFalse(MyApplication.settingsChanged);

        // The first row of the preference list is the theme switch. Clicking it stores
        // screen_theme as true, switches to night mode and sets settingsChanged.
        fragment.getListView().getChildAt(0).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("screen_theme", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(MyApplication.settingsChanged);

        fragment.getListView().getChildAt(0).performClick();
        // A second click goes to MODE_NIGHT_NO, not back to UNSPECIFIED.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * Joins the watchlists, the symbols of watchlists 1 and 2, every field of transaction 1 and
     * the first AAA.NS note into one line, writing "-" for a missing record or note. With only the
     * default watchlist left, it reads "[1|My Watchlist] [][] - -".
     */
    private String snapshot() {
        PortfolioStore stocks = new PortfolioStore(ctx);
        TrxDatabase trx = new TrxDatabase(ctx);
        // Both databases are opened for reading and closed before the string is built; the values
        // are already copied out into r and saved.
        trx.open();
        HoldingRecord r = trx.getRecord(1L);
        NoteStore notes = new NoteStore(ctx);
        notes.open();
        List<Note> saved = notes.getNotes("AAA.NS");
        trx.close();
        notes.close();
        return WatchlistStore.getAll() + " " + stocks.getSymbols("1") + stocks.getSymbols("2") + " "
                + (r == null ? "-" : Arrays.asList(r.stockCode, r.stockName, r.date, r.type, r.quantity, r.price,
                r.brokerage, r.amount, r.note)) + " " + (saved.isEmpty() ? "-" : saved.get(0).content + saved.get(0).date.getTime());
    }

    @Test
    public void exportThenClearThenImportGivesTheSameDataBack() {
        WatchlistStore.add("Banks");
        PortfolioStore stocks = new PortfolioStore(ctx);
        stocks.addStock("AAA.NS", "Aaa Ltd");
        // Switching watchlistCode makes the next addStock put BBB.BO into watchlist 2.
        MyApplication.watchlistCode = "2";
        stocks.addStock("BBB.BO", "Bbb Ltd");
        TrxDatabase trx = new TrxDatabase(ctx);
        trx.open();
        HoldingRecord r = new HoldingRecord();
        r.stockCode = "AAA.NS";
        r.stockName = "AAA.NS";
        r.date = new Date(1700000000000L);
        r.type = "Buy";
        r.quantity = 10;
        // The numbers go into the record as given, with no scaling, so the round trip compares the
        // exact stored values.
        r.price = 123450;
        r.brokerage = 1025;
        r.amount = 1235525;
        r.note = "first lot";
        trx.insert(r);
        NoteStore notes = new NoteStore(ctx);
        notes.open();
        notes.addNote("AAA.NS", "watch results");
        String before = snapshot();

        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.import_export_message);
        activity.findViewById(R.id.import_export_btn_export).performClick();
        // The counts cover the default watchlist plus Banks and one stock in each watchlist.
        assertTrue(message.getText().toString(),
                message.getText().toString().startsWith("Exported 2 watchlists, 2 stocks, 1 transactions, 1 notes to "));

        WatchlistStore.delete(2);
        stocks.remove("AAA.NS");
        trx.delete(1L);
        notes.deleteNote(notes.getNotes("AAA.NS").get(0).id);
        // The clearing steps must leave only the default watchlist, with no stocks, transaction or
        // note.
        assertEquals("[1|My Watchlist] [][] - -", snapshot());

        activity.findViewById(R.id.import_export_btn_import).performClick();
        // Import reads the file that export just wrote; it must restore the exact snapshot and set
        // refreshNeeded.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Imported 2 watchlists"));
        assertEquals(before, snapshot());
        assertTrue(MyApplication.refreshNeeded);
    }

    @Test
    public void aBadBackupFileIsRefusedAndTheDataStays() throws Exception {
        WatchlistStore.add("Banks");
        ImportExportActivity activity = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.import_export_message);

        // The first import runs before this test writes any backup and must fail.
        activity.findViewById(R.id.import_export_btn_import).performClick();
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Import failed: "));

        // Valid JSON that holds only one watchlist and an empty portfolio is written under the
        // name and folder that import reads. Import must refuse it and leave both existing
        // watchlists in place.
        java.nio.file.Files.write(new java.io.File(activity.getExternalFilesDir(null), "sei_backup.json").toPath(),
                "{\"watchlists\":{\"1\":\"Only\"},\"portfolio\":{}}".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.import_export_btn_import).performClick();
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Import failed: "));
        assertEquals("[1|My Watchlist, 2|Banks]", WatchlistStore.getAll().toString());
    }

    @Test
    public void helpShowsItsTextAndThePrivacyPolicyShips() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help", activity.getSupportActionBar().getTitle().toString());
        assertTrue(((TextView) activity.findViewById(R.id.help_text)).getText().toString().contains("Import/Export"));

        try (InputStream in = ctx.getAssets().open("privacy_policy.html")) {
            // The \A delimiter makes the scanner's single token span the whole stream, so the
            // asset is read in full.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>Privacy Policy</h2>"));
        }
    }
}
