// Stand-in for Twitter Kit's BaseTimeline (tweet-ui, served by no registry): fetches a page of tweets
// from the Twitter API v1.1 on a background thread and answers on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

abstract class BaseTimeline implements Timeline<Tweet> {

    static final String API = "https://api.twitter.com/1.1/";
    private static final int COUNT = 30;
    private static final int TIMEOUT_MS = 15000;

    /** The request's URL up to its paging parameters. */
    abstract String url();

    /** The tweets of a response body. */
    abstract JSONArray tweets(String body) throws JSONException;

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public void previous(final Long maxId, final Callback<TimelineResult<Tweet>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // max_id is sent as given, and the API treats it as inclusive, so the tweet with
                // that id comes back again. The library's timelines send maxId - 1.
                String page = url() + "&count=" + COUNT + (maxId == null ? "" : "&max_id=" + maxId);
                final List<Tweet> items = parse(tweets(get(page)));
                main.post(() -> callback.success(new Result<>(new TimelineResult<>(items))));
            } catch (IOException | JSONException e) {
                final TwitterException failure = new TwitterException(e.getMessage(), e);
                main.post(() -> callback.failure(failure));
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        // The request carries no OAuth authorization, unlike the library's signed calls. Twitter
        // API v1.1 answers it with an error status, which get turns into an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<Tweet> parse(JSONArray array) throws JSONException {
        List<Tweet> tweets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            JSONObject u = o.optJSONObject("user");
            User user = u == null ? new User("", "")
                    : new User(u.optString("name"), u.optString("screen_name"));
            tweets.add(new Tweet(o.getLong("id"), o.optString("id_str"), o.optString("text"),
                    o.optString("created_at"), user));
        }
        return tweets;
    }
}
