/*
 * Shows tweets as compact tweet views from a list supplied through setTweets. It overrides the
 * timeline adapter's count, item and view methods so they read that list rather than the timeline
 * given to the constructor. New rows use the dark tweet style in night mode, and recycled rows
 * only receive the new tweet.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.twitter.sdk.android.core.models.Tweet;

import com.telderix.mobile.sei.R;
import com.twitter.sdk.android.tweetui.BaseTweetView;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.drive.StockUtils;

public class TweetListAdapter extends TweetTimelineListAdapter {

    /**
     * Starts empty, so the list shows no rows until setTweets is called.
     */
    private List<Tweet> tweets = new ArrayList<>();

    public TweetListAdapter(Context context, Timeline<Tweet> timeline) {
        super(context, timeline);
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    public void setTweets(List<Tweet> update) {
        tweets = update;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tweet tweet = tweets.get(position);

        if (convertView == null) {
            // The style is chosen only when a view is created, so a recycled view keeps the style
            // it was built with.
            if (StockUtils.isNightMode()) {
                convertView = new CompactTweetView(context, tweet, R.style.tw__TweetDarkStyle);
            } else {
                convertView = new CompactTweetView(context, tweet);
            }
        } else {
            // Recycled views are cast as the tweet views this method created.
            BaseTweetView tweetView = (BaseTweetView) convertView;
            tweetView.setTweet(tweet);
        }

        return convertView;
    }
}
