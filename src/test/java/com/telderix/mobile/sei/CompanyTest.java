/*
 * Opens each company screen through Robolectric against StubServer. The screens' AsyncTasks are
 * captured into fetches instead of running, so a test can check the loading state before any data
 * arrives. open then runs those fetches one at a time, idling the main looper after each so their
 * results are delivered. It checks that no menu item is visible after the load and again after a
 * menu rebuild. setUp resets the shared quote and tearDown undoes the executor override, because
 * both are shared across tests.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import model.FinancialRatio;
import model.Quote;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubserver.StubServer;

/** Company data screens against the stand-in server, as QuoteDetailActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
    /** The screens' fetches, held back until the refresh item has been checked. */
    private final List<Runnable> fetches = new ArrayList<>();

    /**
     * Started once for the whole class, before any screen issues a fetch.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // QuoteDetailActivity clears the shared quote before a stock's screens open
        MyApplication.getDataStore().quote = new Quote();
        // Every AsyncTask the screens start is added to fetches instead of running, until load()
        // runs them by hand.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
    }

    @After
    public void tearDown() {
        // Undoes the override so it does not carry into later tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * stock may be null, as one dividend test passes it, and type is null for every screen here
     * except StatementActivity.
     */
    private static Intent intent(Class<?> screen, String stock, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("stock", stock).putExtra("name", "Some Company").putExtra("type", type);
    }

    /**
     * Opens a screen with the extras QuoteDetailActivity sends; the refresh item shows progress
     * until the data is in. Then no menu item is left showing, nor when the menu is built anew.
     */
    private <T extends Activity> T open(Class<T> screen, String stock, String type) {
        // setup() takes the activity through create, start, resume and visible, so its fetches are
        // already queued when this returns.
        T activity = Robolectric.buildActivity(screen, intent(screen, stock, type)).setup().get();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        // Checked while every fetch is still held in fetches, before any data has arrived.
        assertNotNull(menu.findItem(R.id.action_refresh).getActionView());
        load();
        // The first pass checks right after the load and the second after one rebuild; the last
        // rebuild is only idled.
        for (int pass = 0; pass < 2; pass++) {
            noItemShows(menu);
            activity.invalidateOptionsMenu();
            idle();
        }
        return activity;
    }

    /** Once a screen has loaded, no item of its menu is left to tap. */
    static void noItemShows(Menu menu) {
        // The item's title is the failure message, so a failing run names the item still visible.
        for (int i = 0; i < menu.size(); i++) assertFalse(menu.getItem(i).getTitle().toString(), menu.getItem(i).isVisible());
    }

    private void load() {
        // A screen that queued no fetch fails here, so every screen under test must start at least
        // one.
        assertFalse(fetches.isEmpty());
        while (!fetches.isEmpty()) {
            // Runs tasks in queued order; a task queued while an earlier result is delivered is
            // picked up by this same loop.
            fetches.remove(0).run();
            idle();
        }
    }

    private static void idle() {
        // Runs everything posted to the main looper, including the onPostExecute of a fetch that
        // just ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The texts of list row pos, in view order. */
    private static List<String> row(ListView list, int pos) {
        List<String> texts = new ArrayList<>();
        // Builds a fresh row view from the adapter, with no view to reuse, the way the list itself
        // would show it.
        collect(list.getAdapter().getView(pos, null, list), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Only visible views count, and a hidden group hides its whole subtree, so the texts match
        // what a user sees.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    @Test
    public void companyInfoShowsSummaryAndOpensHomepage() {
        CompanyInfoActivity activity = open(CompanyInfoActivity.class, "KAVERI.NS", null);
        // The background text and homepage come from the KAVERI.NS profile served by StubServer.
        assertTrue(text(activity, R.id.company_info_text_background).startsWith("Kaveri Cement Limited manufactures"));
        assertEquals("https://www.kavericement.example", text(activity, R.id.company_info_btn_homepage));

        // A tap on the homepage button must start a view intent for exactly that address.
        activity.findViewById(R.id.company_info_btn_homepage).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.kavericement.example"), browser.getData());
    }

    @Test
    public void companyWithoutProfileOpensNoBrowser() {
        // ^NSEI has no profile, so the fallback text shows and a tap starts no activity.
        CompanyInfoActivity activity = open(CompanyInfoActivity.class, "^NSEI", null);
        assertEquals("No company info available!", text(activity, R.id.company_info_text_background));
        activity.findViewById(R.id.company_info_btn_homepage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void officersAreListedWithTheirPositions() {
        OfficerActivity activity = open(OfficerActivity.class, "KAVERI.NS", null);
        ListView officers = list(activity, R.id.officers_list_view);
        // Each officer is one row, whose visible texts are the name followed by the position.
        assertEquals(4, officers.getAdapter().getCount());
        assertEquals(List.of("Ravi Shankar Iyer", "Chairman & Managing Director"), row(officers, 0));
    }

    @Test
    public void noOfficersShowsSorry() {
        OfficerActivity activity = open(OfficerActivity.class, "^NSEI", null);
        // With no officers the list stays empty and the empty-text view is made visible.
        assertEquals(0, list(activity, R.id.officers_list_view).getAdapter().getCount());
        assertEquals("Sorry, information not available.", text(activity, R.id.officers_text_empty));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.officers_text_empty).getVisibility());
    }

    @Test
    public void ratiosFillEachOfTheThreeTabs() {
        FinStatisticActivity activity = open(FinStatisticActivity.class, "KAVERI.NS", null);
        // The tab strip's first child holds one title view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fin_stat_sliding_tabs)).getChildAt(0);
        assertEquals("VALUATION", ((TextView) tabs.getChildAt(0)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.fin_stat_viewpager);
        String[] headings = { "Valuation measures", "Fiscal year", "Stock price history" };
        // Expected row counts per tab, each including the heading, which is row 0.
        int[] rows = { 9, 22, 27 };
        for (int page = 0; page < 3; page++) {
            // a tap on the tab title turns the page
            tabs.getChildAt(page).performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
            View fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.fin_stat_viewpager + ":" + page).getView();
            ListView ratios = fragment.findViewById(R.id.fin_stat_list_view);
            assertEquals(rows[page], ratios.getAdapter().getCount());
            assertEquals(headings[page], row(ratios, 0).get(0));
        }

        // a code the service doesn't know, its fetch back before the first tab is made
        MyApplication.getDataStore().quote = new Quote();
        // Only create() runs here, then load(), so the data is back before start builds the first
        // tab.
        ActivityController<FinStatisticActivity> none = Robolectric.buildActivity(FinStatisticActivity.class,
                intent(FinStatisticActivity.class, "NOSUCH.NS", null)).create();
        load();
        // The first tab is built only now, after its data has already come back empty.
        none.start().resume().visible();
        idle();
        View first = none.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fin_stat_viewpager + ":0").getView();
        assertEquals("Information not available.", ((TextView) first.findViewById(R.id.fin_stat_text_empty)).getText().toString());
    }

    @Test
    public void statementShowsFourPeriodsAnnualThenQuarterly() {
        StatementActivity activity = open(StatementActivity.class, "KAVERI.NS", "16");
        assertEquals("Income statement", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        ListView rows = list(activity, R.id.statement_list_view);
        // Annual and quarterly both have 28 rows, since the lines stay the same and only their
        // values change.
        assertEquals(28, rows.getAdapter().getCount());
        List<String> annual = row(rows, 0);
        assertEquals("Revenue", annual.get(0));
        // A value row shows its title and four period values, five texts in all.
        assertEquals(5, annual.size());
        assertEquals(List.of("Operating expenses"), row(rows, 4)); // a heading has no values

        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(1);
        idle();
        load();
        List<String> quarterly = row(rows, 0);
        assertEquals(28, rows.getAdapter().getCount());
        // The quarterly fetch must replace the values rather than reload the annual ones.
        assertFalse(annual.equals(quarterly));

        StatementActivity cashFlow = open(StatementActivity.class, "KAVERI.NS", "18");
        assertEquals(23, list(cashFlow, R.id.statement_list_view).getAdapter().getCount());
        // Adapter items are FinancialRatio objects, so the title is read straight from the item.
        FinancialRatio netIncome = (FinancialRatio) list(cashFlow, R.id.statement_list_view).getAdapter().getItem(1);
        assertEquals("Net income", netIncome.title);
    }

    @Test
    public void dividendRecordsAreListed() {
        DividendActivity activity = open(DividendActivity.class, "KAVERI.NS", null);
        ListView dividends = list(activity, R.id.dividend_list_view);
        // Row 0 shows the record type, the amount and an "Annual:" label among its texts.
        assertEquals(5, dividends.getAdapter().getCount());
        List<String> newest = row(dividends, 0);
        assertEquals("FINAL", newest.get(0));
        assertEquals("10.00", newest.get(1));
        assertTrue(newest.contains("Annual:"));
    }

    @Test
    public void noDividendsShowsNoRecord() {
        // "HLCN" has no page; null is the stock of a quote the service didn't know
        for (String stock : new String[]{null, "HLCN"}) {
            DividendActivity activity = open(DividendActivity.class, stock, null);
            // Both cases must leave the list empty and show the same message.
            assertEquals(0, list(activity, R.id.dividend_list_view).getAdapter().getCount());
            assertEquals("No dividend record found.", text(activity, R.id.dividend_text_empty));
        }
    }
}
