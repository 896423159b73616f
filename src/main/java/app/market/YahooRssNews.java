/*
 * Reads headline items from RSS feeds with an XmlPullParser. parseRssFeed does the fetch and the
 * parse and returns a list of Headline objects. The two category fetchers first set
 * quote.headlines on the application's shared result store to an empty list, then replace it with
 * the parsed list.
 */
package app.market;

import android.util.Log;

import model.ApiResult;
import model.Headline;

import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetch headlines from yahoo RSS feeds
 */
public class YahooRssNews {
	
	private static final String LOG_TAG = "YahooRssNews";

	/**
	 * A list is assigned before the fetch, and parseRssFeed never returns null, so
	 * quote.headlines always holds a list.
	 */
	public static ApiResult fetchCommodityNews() {
		List<Headline> headlines = new ArrayList<Headline>();

		// Get result store object from application
		ApiResult apiResult = MyApplication.getDataStore();
		apiResult.quote.headlines = headlines;

		String url = "https://uk.finance.yahoo.com/news/category-commodities/?format=rss";
        headlines = parseRssFeed(url);

        apiResult.quote.headlines = headlines;
		return apiResult;
	}

    public static ApiResult fetchCurrencyNews() {
        // Follows the same steps as fetchCommodityNews, using the currencies feed.
        List<Headline> headlines = new ArrayList<Headline>();

        // Get result store object from application
        ApiResult apiResult = MyApplication.getDataStore();
        apiResult.quote.headlines = headlines;

        String url = "https://uk.finance.yahoo.com/news/category-currencies/?format=rss";
        headlines = parseRssFeed(url);

        apiResult.quote.headlines = headlines;
        return apiResult;
    }

	/**
	 * Any error is logged, and the items completed before it are still returned. The list may
	 * therefore be partial or empty, but it is never null.
	 */
	static List<Headline> parseRssFeed(String urlString) {
		List<Headline> headlines = new ArrayList<Headline>();
		HttpURLConnection conn = null;
		try {
			URL xmlUrl = new URL(urlString);
			conn = (HttpURLConnection) xmlUrl.openConnection();
			conn.setReadTimeout(15000); // milliseconds
			conn.setConnectTimeout(10000); // milliseconds

			BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());

			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();

			// A null encoding lets the parser work out the character encoding from the stream
			// itself.
			parser.setInput(inputStream, null);
			int eventType = parser.getEventType();
			boolean insideItem = false;

			Headline headline = null;
			while (eventType != XmlPullParser.END_DOCUMENT){
				String name = null;
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						// Tag names match case-insensitively. Each item start tag begins a new
						// Headline.
						if (name.equalsIgnoreCase("item")) {
							headline = new Headline();
							insideItem = true;
						} else if (name.equalsIgnoreCase("title")) {
							// insideItem keeps the channel-level title, link and description out
							// of any Headline. It also ensures headline is not null when these
							// fields are set.
							if (insideItem) {
								// nextText returns the element's text and moves the parser to that
								// element's end tag, so the END_TAG case never sees a title, link,
								// description or pubDate end.
								headline.title = parser.nextText();
							}
						} else if (name.equalsIgnoreCase("link")) {
							if (insideItem) {
								headline.link = parser.nextText();
							}
						} else if (name.equalsIgnoreCase("description")) {
							if (insideItem) {
								headline.summary = parser.nextText();
							}
						} else if (name.equalsIgnoreCase("pubDate")) {
							if (insideItem) {
								headline.pubDateText = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("item")) {
							// A Headline is added only when its item closes, so an item cut off by
							// an error is dropped.
							headlines.add(headline);
							insideItem = false;
						}
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
            Log.e(LOG_TAG, "err=" + ex.getMessage(), ex);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
        return headlines;
    }

}
