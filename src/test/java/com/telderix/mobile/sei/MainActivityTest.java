/*
 * Robolectric tests of the main screen. Before each test two stocks are stored through
 * PortfolioStore and the activity is built. loaded then polls until the quote RecyclerView shows
 * both rows, so every test starts from a loaded watchlist. The tests drive the screen through
 * clicks, menu items and drawer selections, waiting with Launch.settle between steps. Where the
 * view exposes no public trigger, they read the private listener fields of SwipeRefreshLayout and
 * ItemTouchHelper by reflection. StubServer is started once for the class.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import db.PortfolioStore;
import host.Launch;
import model.WatchlistStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause, resume or recreate the activity and then fetch the current
     * instance with get().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;
    private PortfolioStore store;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void start() throws Exception {
        store = new PortfolioStore(RuntimeEnvironment.getApplication());
        store.addStock("KAVERI.NS", "Kaveri Cement Limited");
        store.addStock("NILGIRI.NS", "Nilgiri Infotech Limited");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.main_list_view);
        loaded(2);
    }

    /**
     * Both counts must match, because the adapter can hold its items before the RecyclerView has
     * laid out that many children; the final assertion checks the laid-out count. The loop gives
     * up after 300 calls of Launch.settle(50).
     */
    private void loaded(int rows) throws Exception {
        for (int i = 0; i < 300 && (list.getAdapter().getItemCount() != rows || list.getChildCount() != rows); i++) {
            Launch.settle(50);
        }
        assertEquals(rows, list.getChildCount());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree, root included, that returns the first view of the given
     * type, or null if there is none. It is used to reach the WebView inside a dialog's decor
     * view.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void startShowsWatchlistQuotesIndicesAndDrawer() {
        assertEquals("My Watchlist", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getSubtitle());
        View row = list.getChildAt(0);
        // The symbol is split across two views: the part before the exchange suffix, and the ".NS"
        // suffix.
        assertEquals("KAVERI", text(row, R.id.quote_stock_code));
        assertEquals(".NS", text(row, R.id.quote_stock_code_suffix));
        assertEquals("Kaveri Cement Limited", text(row, R.id.quote_company_name));
        // The last price must have thousands separators and a decimal part, for example
        // "1,234.50".
        assertTrue(text(row, R.id.quote_last_traded).matches("[0-9,]+\\.[0-9]+"));
        String banner = text(activity.getWindow().getDecorView(), R.id.main_quote_delayed);
        // Either a text starting with "Indian markets" or the quote_delay string is accepted.
        assertTrue(banner, banner.startsWith("Indian markets") || banner.equals(activity.getString(R.string.quote_delay)));
        View top = activity.getWindow().getDecorView();
        assertEquals("BSE SENSEX", text(top, R.id.toolbar_index));
        // The toolbar starts on BSE SENSEX, and a tap on the key data area moves it to one of the
        // four other entries listed.
        activity.findViewById(R.id.toolbar_keydata).performClick();
        assertTrue(java.util.Arrays.asList("Nifty 50", "USD/INR", "Oil", "Gold").contains(text(top, R.id.toolbar_index)));
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer has 11 entries, and index 10 is the last.
        assertEquals(11, drawer.getAdapter().getCount());
        assertEquals("Rate App", drawer.getAdapter().getItem(10));
    }

    @Test
    public void errorToastShowsItsMessage() {
        MyApplication.showErrorToast("Network error");
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshFlashesChangedPricesThenClears() throws Exception {
        // The TextView is kept so the color can be read on the same row after the refresh.
        TextView price = list.getChildAt(0).findViewById(R.id.quote_last_traded);
        ((app.adapter.QuoteAdapter) list.getAdapter()).getQuote(0).lastPrice = "999.00";
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
        // Polls up to 100 times for the gained color. After a further settle of 1200 the color
        // must no longer be the gained one, so the flash is temporary.
        for (int i = 0; i < 100 && price.getCurrentTextColor() != ContextCompat.getColor(activity, R.color.price_gained); i++) {
            Launch.settle(20);
        }
        assertEquals(ContextCompat.getColor(activity, R.color.price_gained), price.getCurrentTextColor());
        Launch.settle(1200);
        assertNotEquals(ContextCompat.getColor(activity, R.color.price_gained),
                ((TextView) list.getChildAt(0).findViewById(R.id.quote_last_traded)).getCurrentTextColor());
    }

    @Test
    public void swipeRightRemovesAndUndoPutsBack() throws Exception {
        // The ItemTouchHelper is expected at decoration index 1. Its callback field is private, so
        // reflection fetches it and onSwiped is called as a finished right swipe would call it.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(1);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        Launch.settle(100);
        assertFalse(store.contains("KAVERI.NS"));
        assertEquals(1, list.getAdapter().getItemCount());
        // The Snackbar's action undoes the removal, restoring both the store entry and the row at
        // position 0.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Launch.settle(100);
        assertTrue(store.contains("KAVERI.NS"));
        assertEquals("KAVERI", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.quote_stock_code));
    }

    @Test
    public void watchlistDialogSwitchesListAndManageOpensWatchlists() throws Exception {
        // A second watchlist gives the chooser dialog two entries.
        WatchlistStore.add("Tech");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_watchlist));
        Launch.settle(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("watchlist");
        ListView lists = dialog.getView().findViewById(R.id.watchlist_dialog_listview);
        assertEquals(2, lists.getAdapter().getCount());
        // Selecting position 1 switches to the new, empty list, so loaded waits for zero rows.
        lists.performItemClick(null, 1, 1);
        loaded(0);
        assertEquals("Tech", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getSubtitle());
        assertEquals("2", MyApplication.watchlistCode);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_watchlist));
        Launch.settle(100);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("watchlist");
        dialog.getView().findViewById(R.id.watchlist_dialog_manage).performClick();
        assertEquals(WatchlistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackTwiceExits() {
        // Entry i of the array is the screen that drawer entry i is expected to start. The loop
        // starts at 1, and null marks entries checked separately below, such as 7, which shows a
        // dialog.
        Class<?>[] screens = {null, HoldingActivity.class, HeadlineActivity.class, CurrencyActivity.class, IndexActivity.class,
                ImportExportActivity.class, MyPreferenceActivity.class, null, HelpActivity.class};
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            activity.onNavigationDrawerItemSelected(i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Drawer entry 2 passes type "19" to HeadlineActivity.
            if (i == 2) assertEquals("19", started.getStringExtra("type"));
        }
        // Entry 7 shows the privacy policy from the app's assets in a WebView inside a dialog.
        activity.onNavigationDrawerItemSelected(7);
        AlertDialog policy = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        WebView page = find(policy.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // Entry 9 starts an ACTION_SEND intent with one address in EXTRA_EMAIL; entry 10 opens the
        // app's market page.
        activity.onNavigationDrawerItemSelected(9);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.onNavigationDrawerItemSelected(10);
        assertEquals("market://details?id=com.telderix.mobile.sei", shadowOf(activity).getNextStartedActivity().getDataString());

        // The first back press only shows a toast, and the second one finishes the activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeChangeRecreatesWithoutOpeningTheDrawerEntryAgain() throws Exception {
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer row 6 starts the preferences screen, the activity that must not start again after
        // the theme change.
        drawer.performItemClick(null, 6, 6);
        assertEquals(MyPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Mimics a return from preferences with changed settings. Resuming clears the flag, and no
        // activity may be started again by the drawer's earlier selection.
        MyApplication.settingsChanged = true;
        controller.pause().resume();
        Launch.settle(100);
        assertFalse(MyApplication.settingsChanged);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View top = controller.get().getWindow().getDecorView();
        // After the change the index text starts empty, so the loop waits for it. The extra settle
        // of 1000 checks that it stays on BSE SENSEX without a tap, and the tap afterwards must
        // still advance it.
        for (int i = 0; i < 200 && text(top, R.id.toolbar_index).isEmpty(); i++) Launch.settle(50);
        Launch.settle(1000);
        assertEquals("BSE SENSEX", text(top, R.id.toolbar_index));
        controller.get().findViewById(R.id.toolbar_keydata).performClick();
        assertNotEquals("BSE SENSEX", text(top, R.id.toolbar_index));
    }
}
