/*
 * Drives QuoteDetailActivity under Robolectric against StubServer and checks the quote panel, the
 * chart for each period, the watchlist star, the recent-price list and the add-transaction button.
 * Each test opens the screen through open(), which builds the activity from an intent with code,
 * number and where extras. It then polls with await() until the last-price text and a chart view
 * both exist, because the data arrives from background work. await() idles the main looper between
 * polls so that posted results reach the views. The server is started once for the class, before
 * any test runs.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.achartengine.GraphicalView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import db.PortfolioStore;
import stubserver.StubServer;

/** The quote screen against the stand-in server: panel, chart, watchlist star, recent prices, new transaction. */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailTest {

    /**
     * Runs once before all tests of the class, so every activity built below sends its web
     * requests to StubServer.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Polls every 50 ms for up to 20 seconds, idling the main looper each round so callbacks
     * posted from background threads run. The condition is checked before the first sleep, so a
     * condition that is already true returns at once; the assertion fails the test once the
     * deadline passes.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static QuoteDetailActivity open(String code) throws Exception {
        // The same code goes into both code and number;
        // fabOpensANewTransactionForThisStockAtItsPrice later reads the number back from the
        // started intent.
        Intent intent = new Intent().putExtra("code", code).putExtra("number", code).putExtra("where", "p");
        QuoteDetailActivity activity = Robolectric.buildActivity(QuoteDetailActivity.class, intent).setup().get();
        // Waits until the last-price text is non-empty and the chart container holds a view, so
        // each test starts only after both are on screen.
        await(() -> text(activity, R.id.quote_detail_text_last).length() > 0 && chart(activity) != null);
        return activity;
    }

    private static String text(QuoteDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GraphicalView chart(QuoteDetailActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.quote_detail_chart_layout);
        // Gives null while the container is empty or has more than one child, which await() treats
        // as not ready. A period change yields a different GraphicalView object, which
        // chartIsDrawnForEachPeriod detects by identity.
        return layout.getChildCount() == 1 ? (GraphicalView) layout.getChildAt(0) : null;
    }

    private static MenuItem item(QuoteDetailActivity activity, int id) {
        // The star and recent-price actions are reached through the toolbar's menu, not an options
        // menu.
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(id);
    }

    @Test
    public void quotePanelIsFilledColouredAndRefreshedAndBseNumberLookedUp() throws Exception {
        QuoteDetailActivity activity = open("KAVERI.BO");
        assertEquals("Kaveri Cement Limited", text(activity, R.id.quote_detail_text_company_name));
        double change = Double.parseDouble(text(activity, R.id.quote_detail_text_change));
        // The expected colour follows the sign of the change text: positive is green, negative is
        // red and zero is orange. The assertion therefore holds whatever change StubServer
        // returns.
        int colour = ContextCompat.getColor(activity, change > 0 ? R.color.price_green
                : change < 0 ? R.color.price_red : R.color.price_orange);
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.quote_detail_panel).getBackground()).getColor());

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_container_quote_detail);
        // onRefresh() is called directly, as a swipe would call it. The spinner must be on right
        // afterwards and off once the reload finishes.
        activity.onRefresh();
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());

        // the T button waits for the BSE scrip number, then opens the technical chart with it
        activity.findViewById(R.id.quote_detail_btn_chart_5Y).performClick();
        // The 5Y click sets the period that the T button passes on as 5, and waiting for the
        // progress bar to hide makes sure that chart load is done.
        await(() -> activity.findViewById(R.id.quote_detail_progress_bar).getVisibility() == View.INVISIBLE);
        // The click is repeated inside the poll because the scrip number arrives asynchronously.
        // Each round takes the next started intent, and the wait ends only when one carries the
        // number, the code and period 5.
        await(() -> {
            activity.findViewById(R.id.quote_detail_btn_chart_T).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && "540101".equals(next.getStringExtra("stock"))
                    && "KAVERI.BO".equals(next.getStringExtra("code")) && next.getIntExtra("period", -1) == 5;
        });
    }

    /** Draws the chart and returns its x-axis labels (the texts drawn under the plot). */
    private static String labels(GraphicalView view) {
        // An unattached view has no size, so it is measured and laid out at a fixed 800 by 500
        // before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 500);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's ShadowCanvas records the paths and texts drawn, so the chart is checked
        // without reading pixels. At least four path draws are taken as showing both price and
        // volume.
        ShadowCanvas drawn = shadowOf(canvas);
        assertTrue("price and volume drawn", drawn.getPathPaintHistoryCount() >= 4);
        StringBuilder sb = new StringBuilder();
        // Each drawn text is followed by '|', so two labels 10:00 and 11:00 give "10:00|11:00|"
        // for the period regexes to match.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) sb.append(drawn.getDrawnTextEvent(i).text).append('|');
        return sb.toString();
    }

    @Test
    public void chartIsDrawnForEachPeriod() throws Exception {
        QuoteDetailActivity activity = open("KAVERI.NS");
        GraphicalView oneDay = chart(activity);
        // The 1-day chart must begin with six HH:MM labels, each followed by the separator; the
        // trailing .* ignores whatever comes after them.
        assertTrue(labels(oneDay).matches("(\\d\\d:\\d\\d\\|){6}.*"));

        activity.findViewById(R.id.quote_detail_btn_chart_5Y).performClick();
        // Waiting for a different chart object keeps the next assertion from reading the old 1-day
        // chart.
        await(() -> chart(activity) != oneDay);
        // The 5-year chart must begin with six four-digit labels instead.
        assertTrue(labels(chart(activity)).matches("(\\d{4}\\|){6}.*"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quote_detail_progress_bar).getVisibility());
    }

    @Test
    public void starAddsToAndRemovesFromTheCurrentWatchlist() throws Exception {
        QuoteDetailActivity activity = open("KAVERI.NS");
        // The store is built on the activity's context, so it reads the same data the star writes.
        PortfolioStore store = new PortfolioStore(activity);
        assertFalse(store.contains("KAVERI.NS"));

        // performIdentifierAction returns true when the menu item was handled.
        assertTrue(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_favourite, 0));
        assertTrue(store.contains("KAVERI.NS"));
        assertEquals("Kaveri Cement Limited added to Watchlist", ShadowToast.getTextOfLatestToast());
        // The icon is identified by the resource id it was created from, which Robolectric's
        // drawable shadow keeps.
        assertEquals(R.drawable.btn_rating_star_on_mtrl_alpha,
                shadowOf(item(activity, R.id.action_favourite).getIcon()).getCreatedFromResId());

        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_favourite, 0);
        // A second press removes the stock and turns the star icon back off.
        assertFalse(store.contains("KAVERI.NS"));
        assertEquals(R.drawable.btn_rating_star_off_normal_holo_light,
                shadowOf(item(activity, R.id.action_favourite).getIcon()).getCreatedFromResId());

        // a code the service doesn't know: the star is ignored
        Intent unknown = new Intent().putExtra("code", "NOSUCH.NS").putExtra("number", "NOSUCH.NS").putExtra("where", "p");
        // Built without open(), because open() waits for a last price that an unknown code may
        // never get. This activity instead waits for the refresh to end and for a chart view to
        // exist.
        QuoteDetailActivity none = Robolectric.buildActivity(QuoteDetailActivity.class, unknown).setup().get();
        SwipeRefreshLayout refresh = none.findViewById(R.id.swipe_container_quote_detail);
        await(() -> !refresh.isRefreshing() && chart(none) != null);
        // The press is still reported as handled, but the next check shows that nothing was
        // stored.
        assertTrue(((Toolbar) none.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_favourite, 0));
        assertTrue(store.getSymbols(null).isEmpty());
    }

    @Test
    public void recentPriceListsTheDailyPricesNewestFirst() throws Exception {
        QuoteDetailActivity quote = open("KAVERI.NS");
        ((Toolbar) quote.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.action_recent_price, 0);
        // Robolectric does not launch the started activity itself, so the intent is taken from the
        // shadow and used to build HistoricPriceActivity by hand.
        Intent intent = shadowOf(quote).getNextStartedActivity();
        assertEquals(HistoricPriceActivity.class.getName(), intent.getComponent().getClassName());

        HistoricPriceActivity activity = Robolectric.buildActivity(HistoricPriceActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.historic_price_list_view);
        // Waits for more than 100 rows of daily history from StubServer.
        await(() -> list.getAdapter().getCount() > 100);
        assertEquals("Kaveri Cement Limited", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle().toString());
        View row = list.getAdapter().getView(0, null, list);
        // The first row's range must read like "(12.500 - 13.250)": two numbers, each with three
        // decimals, inside parentheses.
        assertTrue(((TextView) row.findViewById(R.id.hist_text_range)).getText().toString().matches("\\(\\d+\\.\\d{3} - \\d+\\.\\d{3}\\)"));
        assertFalse(((TextView) row.findViewById(R.id.hist_text_open_close)).getText().toString().isEmpty());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy");
        // Rows are newest first, so the first row's date, parsed as dd MMM yyyy, must come after
        // the second row's.
        assertTrue(day.parse(((TextView) row.findViewById(R.id.hist_text_date)).getText().toString()).after(day.parse(
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.hist_text_date)).getText().toString())));
    }

    @Test
    public void fabOpensANewTransactionForThisStockAtItsPrice() throws Exception {
        QuoteDetailActivity activity = open("KAVERI.NS");
        activity.findViewById(R.id.quote_detail_fab_add).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTrxActivity.class.getName(), next.getComponent().getClassName());
        // The price extra must equal the shown last-price text, and the next line rules out both
        // being empty.
        assertEquals(text(activity, R.id.quote_detail_text_last), next.getStringExtra("price"));
        assertNotEquals("", next.getStringExtra("price"));
        assertEquals("KAVERI.NS", next.getStringExtra("number"));
        assertEquals("Kaveri Cement Limited", next.getStringExtra("name"));
    }
}
