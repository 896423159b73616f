/*
 * Robolectric tests of the market overview screens: indices by group, currency pairs, commodities,
 * category summaries, market statistics and an image viewer. Each test opens its activity with
 * open, which builds it from an intent with String extras. It then calls waitFor, which drains the
 * main looper and sleeps in turns until a condition over the views holds, because the screens fill
 * in after background work. Rows are read through the ListView adapter's getView, so those lists
 * need no layout. The summary RecyclerView is measured and laid out before its first holder is
 * clicked.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter.CountryFlagAdapter;
import app.adapter.IndexAdapter;
import app.adapter.QuoteAdapter;
import model.Quote;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper while background work goes on, until done holds (20 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s. The final assertion turns a timeout into a failure here, with the
        // condition checked one last time.
        long end = System.currentTimeMillis() + 20000;
        // The condition is tested before each round, so one that already holds returns without
        // running the looper.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Extras alternate key and value; an odd count throws on the missing value.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> column(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, whether
            // or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The flag ImageView is expected to hold a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private static Bitmap flag(ListView list, int position) {
        ImageView flag = list.getAdapter().getView(position, null, list).findViewById(R.id.index_image_view_flag);
        return ((BitmapDrawable) flag.getDrawable()).getBitmap();
    }

    /** World indices with their countries' flags; the market table from the spinner. */
    @Test
    public void indicesOfEachGroup() throws Exception {
        IndexActivity activity = open(IndexActivity.class);
        ListView list = activity.findViewById(R.id.index_list_view);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.index_swipe_container);
        // Waits for more than 20 rows and for the refresh indicator to stop, so the first group is
        // fully shown.
        waitFor(() -> list.getAdapter().getCount() > 20 && !swipe.isRefreshing());
        assertTrue(list.getAdapter() instanceof CountryFlagAdapter);
        assertTrue(column(list, R.id.index_text_name).contains("DAX PERFORMANCE-INDEX"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's item is a Quote, and the ^GDAXI row must carry the country "Germany".
            Quote q = (Quote) list.getAdapter().getItem(i);
            if (q.symbol.equals("^GDAXI")) assertEquals("Germany", q.country);
        }
        assertNotNull(flag(list, 0));

        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        // Index 1 switches the list to an IndexAdapter. The SENSEX row's flag must match the
        // in.png asset pixel for pixel through sameAs, and not match us.png.
        spinner.setSelection(1);
        waitFor(() -> list.getAdapter() instanceof IndexAdapter && list.getAdapter().getCount() > 0 && !swipe.isRefreshing());
        int sensex = column(list, R.id.index_text_name).indexOf("SENSEX");
        assertTrue(flag(list, sensex).sameAs(BitmapFactory.decodeStream(activity.getAssets().open("in.png"))));
        assertFalse(flag(list, sensex).sameAs(BitmapFactory.decodeStream(activity.getAssets().open("us.png"))));

        // Index 5 brings back a CountryFlagAdapter, whose first row hides its flag image.
        spinner.setSelection(5);
        waitFor(() -> list.getAdapter() instanceof CountryFlagAdapter && column(list, R.id.index_text_name).contains("FTSE techMARK Focus"));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.index_image_view_flag).getVisibility());
    }

    /** Currency pairs against the rupee, both ways; menu news opens the currency headlines. */
    @Test
    public void currencyPairsAndNews() throws Exception {
        CurrencyActivity activity = open(CurrencyActivity.class);
        ListView list = activity.findViewById(R.id.currency_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Exactly 12 pairs are listed.
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(column(list, R.id.currency_item_code).contains("USD - US Dollar"));
        // Each row shows both directions, for example "1 USD = 83.1 INR" and "1 INR = 0.0120 USD";
        // the rupee-based rate always has four decimals.
        assertTrue(column(list, R.id.currency_item_to).get(0).matches("1 [A-Z]{3} = [0-9.]+ INR"));
        assertTrue(column(list, R.id.currency_item_from).get(0).matches("1 INR = [0-9]+\\.[0-9]{4} [A-Z]{3}"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.currency_swipe_container);
        // onRefresh switches the indicator on at once, and waitFor then sees it stop with rows
        // reloaded.
        activity.onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() > 0);

        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The news menu item starts HeadlineActivity with "source" and "name" extras for currency
        // headlines.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_news));
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeadlineActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("yahoo_currency", news.getStringExtra("source"));
        assertEquals("Currencies News", news.getStringExtra("name"));
    }

    /** The quotes of the commodity type picked in the spinner; menu news opens its headlines. */
    @Test
    public void commoditiesOfTheChosenType() throws Exception {
        CommodityActivity activity = open(CommodityActivity.class);
        ListView list = activity.findViewById(R.id.commodity_list_view);
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        // The type is changed before any load finishes. The wait requires CL=F as the first row,
        // so the check only passes once the chosen type is shown rather than the first one.
        spinner.setSelection(1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.commodity_swipe_container);
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() > 0
                && ((Quote) list.getAdapter().getItem(0)).symbol.equals("CL=F"));
        // Five quotes are listed for this type.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(column(list, R.id.index_text_last).get(0).matches("[0-9,.]+"));

        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_news));
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals("yahoo_commodity", news.getStringExtra("source"));
    }

    /** The quotes of the category picked in the spinner; a tapped row opens its quote. */
    @Test
    public void summaryOfTheChosenCategory() throws Exception {
        SummaryActivity activity = open(SummaryActivity.class);
        RecyclerView list = activity.findViewById(R.id.summary_list_view);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.summary_swipe_container);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !swipe.isRefreshing());
        QuoteAdapter adapter = (QuoteAdapter) list.getAdapter();
        // Only the first quote of the default category is checked to have a positive change.
        assertTrue(Double.parseDouble(adapter.getQuote(0).change) > 0);

        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        spinner.setSelection(1);
        // For category 1, every quote must have a negative change, and the empty-state text stays
        // blank while rows exist.
        waitFor(() -> !swipe.isRefreshing() && Double.parseDouble(adapter.getQuote(0).change) < 0);
        for (int i = 0; i < adapter.getItemCount(); i++) assertTrue(Double.parseDouble(adapter.getQuote(i).change) < 0);
        assertEquals("", ((TextView) activity.findViewById(R.id.summary_empty)).getText().toString());

        // The RecyclerView is laid out at 480x800 so a holder exists at position 0. Clicking it
        // starts QuoteDetailActivity with that quote's symbol as "code".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent quote = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteDetailActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals(adapter.getQuote(0).symbol, quote.getStringExtra("code"));
    }

    /** Advances, declines, unchanged, turnover and the chart; tapping it opens the larger chart. */
    @Test
    public void marketStatisticsAndChart() throws Exception {
        KLSEActivity activity = open(KLSEActivity.class);
        TextView up = activity.findViewById(R.id.market_stat_up);
        ImageView chart = activity.findViewById(R.id.market_stat_chart);
        // Waits for both the statistic text and the chart image, since either can arrive first.
        waitFor(() -> up.getText().length() > 0 && chart.getDrawable() != null);
        for (int id : new int[] {R.id.market_stat_down, R.id.market_stat_unchanged, R.id.market_stat_volume}) {
            assertTrue(((TextView) activity.findViewById(id)).getText().length() > 0);
        }
        assertTrue(up.getText().toString().trim().matches("[0-9]+"));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // A null action view on the refresh item means the progress spinner is no longer shown.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_refresh).getActionView() == null);

        chart.performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // The chart URL passed to the viewer carries the symbol ^FTSE URL-encoded as %5EFTSE.
        assertTrue(image.getStringExtra("url").contains("&s=%5EFTSE"));
    }

    /** Stats that arrive before the menu exists leave no progress spinner behind. */
    @Test
    public void statisticsBeforeTheMenuStopTheSpinner() throws Exception {
        // Only create runs, so the statistics arrive before the options menu exists; start, resume
        // and visible come after the wait.
        ActivityController<KLSEActivity> controller = Robolectric.buildActivity(KLSEActivity.class).create();
        TextView up = controller.get().findViewById(R.id.market_stat_up);
        waitFor(() -> up.getText().length() > 0);
        controller.start().resume().visible();
        // One more drain lets the menu be created after the data, which is the order under test.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = controller.get().findViewById(R.id.my_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.action_refresh).getActionView());
    }

    /** The image of the url extra; the progress item goes when it has loaded. */
    @Test
    public void imageOfTheUrl() throws Exception {
        // The width check after loading shows that a real bitmap was decoded from the url extra.
        ImageViewActivity activity = open(ImageViewActivity.class, "url",
                "http://chart.finance.yahoo.com/z?t=1y&q=l&l=on&z=l&lang=en-US&region=US&s=%5EFTSE");
        ImageView image = activity.findViewById(R.id.image_imageview);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.action_refresh).getActionView());
    }
}
