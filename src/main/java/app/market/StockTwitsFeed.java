/*
 * Downloads one page of a symbol's message stream from the StockTwits API and turns it into
 * StockMessage objects with relative publish times. getMessages builds the URL, streams the JSON,
 * and stores the messages in r.quote.messages and the page cursor in r.lastId. The caller passes
 * that cursor back as since to page through older messages. relativeTime and readString serve the
 * parser, and both date formats are shared static state.
 */
package app.market;

import android.text.format.DateUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import app.drive.StockUtils;
import model.ApiResult;
import model.StockMessage;
import com.telderix.mobile.sei.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockTwitsFeed {
    private static final String tag = "StockTwitsFeed";
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    private static SimpleDateFormat shortFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

    /**
     * Returns the input string unchanged when it does not match isoFormat. The 'Z' is read as
     * UTC.
     */
    private static String relativeTime(String str, long gmtTime) {
        Date d;
        try {
            d = isoFormat.parse(str);
        } catch (Exception e) {
            return str;
        }
        long time = d.getTime();
        // Measures the span from the post time to gmtTime at minute resolution, so seconds are
        // never shown.
        return DateUtils.getRelativeTimeSpanString(time, gmtTime, DateUtils.MINUTE_IN_MILLIS)
                .toString();
    }
    private static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return "";
        } else {
            return reader.nextString();
        }
    }
    public static ApiResult getMessages(String symbol, String since) {
        ApiResult r = MyApplication.getDataStore();
        List<StockMessage> messages = new ArrayList<>();
        HttpURLConnection urlConnection = null;
        // Captured once before the request, so every message on the page is measured against the
        // same moment.
        long gtime = System.currentTimeMillis();
        // Stays 0 when the response has no cursor.max or the request fails, and that 0 goes to
        // r.lastId.
        long max = 0;
        try {
            String url = "https://api.stocktwits.com/api/2/streams/symbol/" + StockUtils.toStockTwitsSymbol(symbol)
                    + ".json";
            // since must not be null. An empty string means the newest messages; otherwise it is
            // the previous page's cursor.max, its oldest id, and the messages older than it come.
            if (!since.isEmpty()) {
                // Example: since "1000" requests max=999. A since that is not a number throws
                // here, and the catch below then leaves no messages and lastId 0.
                url += ("?max=" + (Long.parseLong(since) - 1));
            }
            BufferedInputStream in;
            urlConnection
                    = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            // connect to the url
            in = new BufferedInputStream(urlConnection.getInputStream());
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("cursor".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if ("max".equals(field)) {
                            max = reader.nextLong();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else if ("messages".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // A message is added even when fields are missing. Absent fields keep the
                        // StockMessage defaults, and a null field becomes "" through readString.
                        StockMessage message = new StockMessage();
                        while (reader.hasNext()) {
                            String field = reader.nextName();
                            if ("body".equals(field)) {
                                message.body = readString(reader);
                            } else if ("created_at".equals(field)) {
                                String s = readString(reader);
                                message.published = relativeTime(s, gtime);
                            } else if ("user".equals(field)) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String userField = reader.nextName();
                                    if ("username".equals(userField)) {
                                        message.username = readString(reader);
                                    } else if ("avatar_url_ssl".equals(userField)) {
                                        message.avatarUrl = readString(reader);
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        messages.add(message);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Throwable e) {
            Log.e(tag, "Err downloading. " +  e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        r.quote.messages = messages;
        r.lastId = max;
        return r;
    }

}
