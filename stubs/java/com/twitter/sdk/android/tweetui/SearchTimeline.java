// Stand-in for Twitter Kit's SearchTimeline (tweet-ui, served by no registry): the tweets that match
// a search query, newest first.
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTimeline extends BaseTimeline {

    private final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    String url() {
        return API + "search/tweets.json?q=" + encode(query);
    }

    @Override
    JSONArray tweets(String body) throws JSONException {
        return new JSONObject(body).getJSONArray("statuses");
    }

    public static class Builder {

        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
