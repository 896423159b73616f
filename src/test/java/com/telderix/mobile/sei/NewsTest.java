/*
 * Robolectric tests for the news screens, run against a stub server that is started once before
 * any test. Each test uses open to build an activity with string extras. It then uses waitFor to
 * pump the main looper while background loading fills a list, and checks the loaded items and the
 * intents the screen starts. A headline tap leads to WebContentActivity, which the second test
 * drives by itself.
 */
package com.telderix.mobile.sei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.twitter.sdk.android.core.models.Tweet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.adapter.TweetListAdapter;
import model.Headline;
import model.StockMessage;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built, so that every fetch the screens
        // make has a server to answer it.
        StubServer.start();
    }

    /** Runs the main looper while background work goes on, until done holds (20 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 000 ms from now, and the loop below stops at whichever comes first:
        // the condition holding or the deadline passing.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives background threads time to run, and the idle then runs whatever they
            // posted to the main thread, such as adapter updates.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // This fails only when the loop ended on the deadline with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The extras are read as key/value pairs, so ("url", u) becomes one extra. An odd count throws
     * at extras[i + 1]. setup() takes the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Every caller's source shows its headlines; a tap opens the story's page. */
    @Test
    public void headlinesOfEachSourceOpenTheirStory() throws Exception {
        // Each row is key/value pairs, so index 5 is always the value of "name". The second row
        // leaves that value empty and adds a "type" extra.
        String[][] callers = {
                {"source", "google", "stock", "KAVERI.NS", "name", "Kaveri Cement"},
                {"source", "google", "stock", "", "name", "", "type", "19"},
                {"source", "yahoo", "stock", "KAVERI.NS", "name", "Kaveri Cement"},
                {"source", "yahoo_currency", "stock", "", "name", "Currencies News"},
                {"source", "yahoo_commodity", "stock", "", "name", "Commodities News"}};
        for (String[] extras : callers) {
            HeadlineActivity activity = open(HeadlineActivity.class, extras);
            ListView list = activity.findViewById(R.id.headline_list_view);
            waitFor(() -> list.getAdapter().getCount() > 0);
            // Only the row with an empty name skips the title check.
            if (!extras[5].isEmpty()) {
                assertEquals(extras[5], activity.getTitle().toString());
            }
            // The first item is read before the click so its link can be matched against the
            // started intent's "url" extra.
            Headline first = (Headline) list.getAdapter().getItem(0);
            list.performItemClick(null, 0, 0);
            // Robolectric records started activities instead of launching them, and this returns
            // the one the click recorded.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebContentActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(first.link, started.getStringExtra("url"));
            assertTrue(first.link.startsWith("https://finance.yahoo.com/news/"));
        }
    }

    /** The page of the url extra loads; its progress goes once it has finished. */
    @Test
    public void webContentLoadsItsUrl() throws Exception {
        String url = "https://finance.yahoo.com/news/x-1.html";
        WebContentActivity activity = open(WebContentActivity.class, "url", url);
        // Runs the work posted during setup so the load call has been made before the shadow is
        // asked for it.
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.web_content_webView);
        View progress = activity.findViewById(R.id.web_content_progressBar);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Robolectric's WebView loads nothing, so the test calls the page-finished callback itself
        // to reach the state after loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Once loading is done, the refresh item carries no action view.
        assertNull(toolbar.getMenu().findItem(R.id.action_refresh).getActionView());
        CompanyTest.noItemShows(toolbar.getMenu());
    }

    /** A stock's StockTwits messages; scrolling to the end adds the older ones, none twice. */
    @Test
    public void marketPulsePagesOnScroll() throws Exception {
        MarketPulseActivity activity = open(MarketPulseActivity.class, "stock", "KAVERI.NS", "name", "Kaveri Cement");
        ListView list = activity.findViewById(R.id.market_pulse_list_view);
        // The first page holds exactly 30 messages.
        waitFor(() -> list.getAdapter().getCount() == 30);

        for (int i = 0; i < 30; i++) {
            // Thirty half-height scrolls move the list to its end, and reaching the end is what
            // asks for the older messages.
            list.scrollListBy(list.getHeight() / 2);
        }
        waitFor(() -> list.getAdapter().getCount() > 30);
        Set<String> bodies = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StockMessage m = (StockMessage) list.getAdapter().getItem(i);
            // Body plus published time is the key. add returns false on a repeat, which fails the
            // test with the body as its message.
            assertTrue(m.body, bodies.add(m.body + m.published));
        }
        // 36 keys means the second load added 6 messages not already shown.
        assertEquals(36, bodies.size());
    }

    /** The first spinner account's tweets; pull to refresh shows what it loaded. */
    @Test
    public void followTweetsLoadsAndRefreshes() throws Exception {
        FollowTweetsActivity activity = open(FollowTweetsActivity.class);
        ListView list = activity.findViewById(R.id.tweets_list_view);
        // The adapter stays null until the first load sets it, so the null check comes first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The account at index 0 of twitter_code is the one the spinner starts on.
        String account = activity.getResources().getStringArray(R.array.twitter_code)[0];
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(account, ((Tweet) list.getAdapter().getItem(i)).user.screenName);
        }

        TweetListAdapter adapter = (TweetListAdapter) list.getAdapter();
        // Emptying the adapter first means that a count above zero afterwards can only come from
        // the refresh.
        adapter.setTweets(new ArrayList<>());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.tweets_swipe_container);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read and
        // called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh is complete only when rows are back and the spinner has stopped.
        waitFor(() -> adapter.getCount() > 0 && !swipe.isRefreshing());
    }

    /** Tweets naming the stock's cashtag. */
    @Test
    public void stockTweetsAreAboutTheStock() throws Exception {
        StockTweetsActivity activity = open(StockTweetsActivity.class, "stock", "KAVERI.NS", "name", "Kaveri Cement");
        ListView list = activity.findViewById(R.id.tweets_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The title comes from the "name" extra.
        assertEquals("Kaveri Cement", activity.getTitle().toString());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Tweet) list.getAdapter().getItem(i)).text.contains("$KAVERI"));
        }
    }
}
