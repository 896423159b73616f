// Stand-in for Twitter Kit's CompactTweetView (tweet-ui, served by no registry): a tweet as one list
// row.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends BaseTweetView {

    public CompactTweetView(Context context, Tweet tweet) {
        super(context, tweet, 0);
    }

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, tweet, styleResId);
    }
}
