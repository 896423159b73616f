/*
 * Checks PortfolioStore together with WatchlistStore, and NoteStore's add, read, update and
 * delete, on the app context Robolectric creates. addStock and contains act on the watchlist named
 * by the static MyApplication.watchlistCode, so the test switches that value to reach watchlist 2.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telderix.mobile.sei.MyApplication;

import java.util.Arrays;
import java.util.List;

import model.Note;
import model.WatchlistStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void watchlistsAndTheirStocks() {
        // MyApplication's start created the default watchlist and selected it
        assertEquals("1", MyApplication.watchlistCode);
        PortfolioStore store = new PortfolioStore(MyApplication.getAppContext());
        store.addStock("AAA.NS", "Aaa");
        store.addStock("BBB.BO", "Bbb");
        // Adding AAA.NS a second time leaves one entry, so the list holds two symbols in the order
        // they were added.
        store.addStock("AAA.NS", "Aaa");
        assertEquals(Arrays.asList("AAA.NS", "BBB.BO"), store.getSymbols("1"));

        WatchlistStore.add("Banks");
        WatchlistStore.update("2", "My banks");
        assertEquals(Arrays.asList("1|My Watchlist", "2|My banks"), store.getPortfolios());
        MyApplication.watchlistCode = "2";
        store.addStock("CCC.NS", "Ccc");
        // With watchlist 2 selected, contains no longer sees AAA.NS, which is in watchlist 1.
        assertFalse(store.contains("AAA.NS"));
        MyApplication.watchlistCode = "1";
        store.remove("AAA.NS");
        assertFalse(store.contains("AAA.NS"));
        assertTrue(store.contains("BBB.BO"));
        assertEquals(Arrays.asList("CCC.NS"), store.getSymbols("2"));

        // The assertions below show that watchlist 1 survives its own delete. Deleting the
        // selected watchlist 2 drops its stocks and resets watchlistCode to "1".
        WatchlistStore.delete(1);
        MyApplication.watchlistCode = "2";
        WatchlistStore.delete(2);
        assertEquals(Arrays.asList("1|My Watchlist"), WatchlistStore.getAll());
        assertEquals("1", MyApplication.watchlistCode);
        assertTrue(store.getSymbols("2").isEmpty());
    }

    @Test
    public void notesRoundTrip() {
        NoteStore store = new NoteStore(MyApplication.getAppContext());
        store.open();
        store.addNote("AAA.NS", "first");
        store.addNote("BBB.NS", "other");
        // Only the note for AAA.NS comes back; the BBB.NS note is filtered out.
        List<Note> notes = store.getNotes("AAA.NS");
        assertEquals(1, notes.size());
        store.updateNote(notes.get(0).id, "changed");
        assertEquals("changed", store.getNotes("AAA.NS").get(0).content);
        store.deleteNote(notes.get(0).id);
        assertTrue(store.getNotes("AAA.NS").isEmpty());
        store.close();
    }
}
