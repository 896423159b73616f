/*
 * Downloads an RSS feed over HTTP and turns its item elements into Headline objects, which are
 * stored on the ApiResult returned by MyApplication.getDataStore(). fetchNews parses a given feed
 * URL and keeps feed order. fetchNewsByQuery builds a news search feed URL from a stock symbol for
 * the last three months and sorts the items newest first. Both go through parseRssFeed, which logs
 * failures instead of throwing and returns whatever items it collected. The two date formats are
 * static and shared by every call.
 */
package app.market;

import android.util.Log;

import model.ApiResult;
import model.Headline;

import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeedFetcher {
    private static final String TAG = "NewsFeedFetcher";

    private static SimpleDateFormat rfcDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Only quote.headlines of the returned object is replaced. It is set to the parsed list,
     * possibly empty, because parseRssFeed does not throw.
     */
    public static ApiResult fetchNews(String rssfeed) {
        List<Headline> newsList = new ArrayList<Headline>();
        ApiResult result = MyApplication.getDataStore();
        result.quote.headlines = newsList;

        newsList = parseRssFeed(rssfeed);

        result.quote.headlines = newsList;
        return result;
    }

    /**
     * Walks the pull-parser events with two pieces of state, insideItem and the current newsItem.
     * title, link, description and pubDate are read only inside an item, so channel-level elements
     * of the same name are ignored. The connection waits up to 10 s to connect and 15 s per read.
     */
    private static List<Headline> parseRssFeed(String rssfeed) {
        List<Headline> newsList = new ArrayList<Headline>();
        HttpURLConnection conn = null;
        try {

            URL url = new URL(rssfeed);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);

            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            // A null encoding lets the parser work out the character encoding from the stream
            // itself.
            parser.setInput(in, null);
            Headline newsItem = null;
            boolean insideItem = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("item")) {
                        insideItem = true;
                        // Each item start begins a fresh Headline, so fields from the previous
                        // item never carry over.
                        newsItem = new Headline();
                    } else if (parser.getName().equalsIgnoreCase("title")) {
                        if (insideItem) {
                            newsItem.title = parser.nextText();
                        }
                    } else if (parser.getName().equalsIgnoreCase("link")) {
                        if (insideItem) {
                            newsItem.link = parser.nextText();
                        }
                    } else if (parser.getName().equalsIgnoreCase("description")) {
                        if (insideItem) {
                            newsItem.summary = parser.nextText();
                        }
                    } else if (parser.getName().equalsIgnoreCase("pubDate")) {
                        if (insideItem) {
                            newsItem.pubDateText = parser.nextText();
                            try {
                                // The pattern has no zone field, so a trailing "GMT" is removed
                                // and the text trimmed before parsing. The result is read in the
                                // default time zone. On a parse failure pubDate stays null, and
                                // pubDateText keeps the stripped text.
                                newsItem.pubDateText = newsItem.pubDateText.replace("GMT", "");
                                newsItem.pubDate = rfcDateFormat.parse(newsItem.pubDateText.trim());
                            } catch (Exception ex) {
                                Log.d(TAG, "e:" + ex.getMessage());
                            }
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
                    // Closing an item ends field capture until the next item starts.
                    insideItem = false;
                    // Items without a title, or whose title contains "deprecated", are dropped.
                    if (newsItem.title != null && !newsItem.title.contains("deprecated")) {
                        newsList.add(newsItem);
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Items added before the failure stay in the returned list.
            Log.e(TAG, "err=" + e.getMessage(), e);
        } finally {
            // The connection is released on both the success and the failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return newsList;
    }

    /**
     * Converts the symbol with QuoteFetcher.toExchangeSymbol, so "ABC.NS" becomes "NSE:ABC" in the
     * query. It then bounds the search from three calendar months ago to now, with both dates
     * written as yyyy-MM-dd.
     */
    public static ApiResult fetchNewsByQuery(String query) {
        List<Headline> newsList = new ArrayList<Headline>();
        ApiResult result = MyApplication.getDataStore();
        result.quote.headlines = newsList;

        String rssfeed = "https://news.google.com/news?q=" + QuoteFetcher.toExchangeSymbol(query) + "&output=rss";
        Calendar to = Calendar.getInstance();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -3);

        rssfeed = rssfeed + "&startdate=" + dayDateFormat.format(from.getTime());
        rssfeed = rssfeed + "&endDate=" + dayDateFormat.format(to.getTime());
        rssfeed = rssfeed + "&output=rss";

        Log.d(TAG, "news url=" + rssfeed);

        newsList = parseRssFeed(rssfeed);

        // The list is sorted in place, and that same list is stored on the result.
        result.quote.headlines = sortByDateDesc(newsList);
        return result;
    }

    /**
     * Sorts in place, newest first, and returns the same list. Items whose date did not parse go
     * last.
     */
    private static List<Headline> sortByDateDesc(List<Headline> newsList) {
        Collections.sort(newsList, new Comparator<Headline>() {
            @Override
            public int compare(Headline v1, Headline v2) {
                if (v1.pubDate == null || v2.pubDate == null) {
                    // If only v1 lacks a date this gives 1-0=1, which puts v1 after v2. If only v2
                    // lacks one it gives -1. If both lack one it gives 0.
                    return (v1.pubDate == null ? 1 : 0) - (v2.pubDate == null ? 1 : 0);
                }
                // The arguments are swapped relative to natural order, so a later date compares as
                // smaller and sorts first.
                return v2.pubDate.compareTo(v1.pubDate);
            }
        });
        return newsList;
    }


}
