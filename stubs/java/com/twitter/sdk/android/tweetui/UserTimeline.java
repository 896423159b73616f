// Stand-in for Twitter Kit's UserTimeline (tweet-ui, served by no registry): the tweets of one
// account, newest first.
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONException;

public class UserTimeline extends BaseTimeline {

    private final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    String url() {
        return API + "statuses/user_timeline.json?screen_name=" + encode(screenName);
    }

    @Override
    JSONArray tweets(String body) throws JSONException {
        return new JSONArray(body);
    }

    public static class Builder {

        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
