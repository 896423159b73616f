/*
 * Robolectric tests of the watchlist manager and the stock search screen. StubServer is started
 * once for the class. Each test resets the static MyApplication fields watchlistCode and
 * refreshNeeded, which the activities read and write and which would otherwise carry over between
 * tests. The watchlist test drives the "watchlist_item" dialog to add, refuse, rename and delete
 * lists, checking WatchlistStore after each step. The search tests submit a query through the
 * toolbar SearchView and poll until results show. They then add a match to the current watchlist
 * or, with search_type "A", start AddTrxActivity and save a transaction.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import db.PortfolioStore;
import model.WatchlistStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** WatchlistActivity and SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Runs once, before any test in the class builds an activity.
     */
    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @Before
    public void reset() {
        // "1" is the default watchlist, as the first stored entry "1|My Watchlist" in the
        // watchlist test shows.
        MyApplication.watchlistCode = "1";
        MyApplication.refreshNeeded = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the name into the open watchlist dialog and presses OK. */
    private static void saveDialog(WatchlistActivity activity, String name) {
        idle();
        // The dialog is found by tag; if none is showing this is null and getView throws
        // NullPointerException.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("watchlist_item");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.watchlist_dialog_name)).setText(name);
        view.findViewById(R.id.watchlist_dialog_ok).performClick();
        idle();
    }

    /**
     * The ListView creates child rows only once laid out, so it is measured and placed at 480x800
     * first. getChildAt counts visible children, so position only works for rows that fit on
     * screen.
     */
    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    @Test
    public void watchlistsAreAddedRenamedAndDeleted() {
        WatchlistActivity activity = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.watchlist_listview);
        // A fresh store holds just the default watchlist, and its delete button is disabled.
        assertEquals(1, list.getCount());
        // the default watchlist can't be deleted
        assertFalse(row(list, 0).findViewById(R.id.watchlist_item_btn_delete).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        saveDialog(activity, "Banks");
        // Entries read back as "code|name", and the new list gets the next code, 2.
        assertEquals(Arrays.asList("1|My Watchlist", "2|Banks"), WatchlistStore.getAll());
        assertEquals(2, list.getCount());
        // Adding a list sets the shared refreshNeeded flag.
        assertTrue(MyApplication.refreshNeeded);

        // an empty name adds nothing
        shadowOf(activity).clickMenuItem(R.id.action_add);
        saveDialog(activity, "");
        assertEquals(2, list.getCount());

        // tapping a row renames it; the current watchlist's name follows
        MyApplication.watchlistCode = "2";
        list.performItemClick(row(list, 1), 1, 1);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("watchlist_item");
        assertEquals("Banks", ((EditText) dialog.getView().findViewById(R.id.watchlist_dialog_name)).getText().toString());
        saveDialog(activity, "My banks");
        assertEquals(Arrays.asList("1|My Watchlist", "2|My banks"), WatchlistStore.getAll());
        assertEquals("My banks", ((TextView) row(list, 1).findViewById(R.id.watchlist_item_name)).getText().toString());
        assertEquals("My banks", MyApplication.watchlistName);

        // Cleared here so the later assertion shows that the delete itself set the flag again.
        MyApplication.refreshNeeded = false;
        row(list, 1).findViewById(R.id.watchlist_item_btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1|My Watchlist"), WatchlistStore.getAll());
        assertEquals(1, list.getCount());
        // Deleting the current watchlist falls back to the default code "1".
        assertEquals("1", MyApplication.watchlistCode);
        assertTrue(MyApplication.refreshNeeded);
    }

    /** Submits the query and waits for the results to show. */
    private static ListView search(SearchActivity activity, String query) throws InterruptedException {
        idle();
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would.
        searchView.setQuery(query, true);
        ListView list = activity.findViewById(R.id.search_listview);
        // Results arrive from background work, so the loop sleeps and drains the main looper for
        // up to 200 rounds of 50 ms, about 10 s. An empty list after that makes the caller's
        // assertions fail.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    @Test
    public void searchAddsAMatchToTheCurrentWatchlist() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search(activity, "kaveri");
        assertTrue(list.getCount() > 0);
        View first = row(list, 0);
        String symbol = ((TextView) first.findViewById(R.id.search_text_stock_code)).getText().toString();
        // The symbol is the failure message, so a mismatch shows what was found.
        assertTrue(symbol, symbol.startsWith("KAVERI."));
        assertTrue(((TextView) first.findViewById(R.id.search_text_company_name)).getText().toString().startsWith("Kaveri"));

        first.findViewById(R.id.search_btn_add).performClick();
        // The add button stores the symbol under the current watchlist code "1" set in reset.
        assertEquals(Arrays.asList(symbol), new PortfolioStore(activity).getSymbols("1"));
        assertTrue(MyApplication.refreshNeeded);
    }

    @Test
    public void searchFromHoldingsOpensANewTransaction() throws Exception {
        // The new list gets code 2, as in the watchlist test, and is then chosen as the selected
        // portfolio.
        WatchlistStore.add("Tech");
        MyApplication.selectedPortfolioCode = "2";
        // In search_type "A" the row's add button is hidden, and tapping a row starts a
        // transaction instead.
        Intent start = new Intent(MyApplication.getAppContext(), SearchActivity.class).putExtra("search_type", "A");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
        ListView list = search(activity, "kaveri");
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.search_btn_add).getVisibility());

        // The started intent carries the row's symbol as "number" and the company name as "name".
        list.performItemClick(first, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTrxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((TextView) first.findViewById(R.id.search_text_stock_code)).getText().toString(),
                intent.getStringExtra("number"));
        assertEquals(((TextView) first.findViewById(R.id.search_text_company_name)).getText().toString(),
                intent.getStringExtra("name"));

        AddTrxActivity buy = Robolectric.buildActivity(AddTrxActivity.class, intent).setup().get();
        // Quantity, price and brokerage are all set to 10; saving then records the symbol under
        // portfolio "2".
        for (int id : new int[]{R.id.add_trx_edit_quantity, R.id.add_trx_edit_price, R.id.add_trx_edit_brokerage}) {
            ((EditText) buy.findViewById(id)).setText("10");
        }
        buy.findViewById(R.id.add_trx_btn_save).performClick();
        assertEquals(Arrays.asList(intent.getStringExtra("number")), new PortfolioStore(buy).getSymbols("2"));
    }
}
