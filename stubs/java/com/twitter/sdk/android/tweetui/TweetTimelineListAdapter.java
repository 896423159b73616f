// Stand-in for Twitter Kit's TweetTimelineListAdapter (tweet-ui, served by no registry): a list of
// the newest page of a timeline, one CompactTweetView a row.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {

    protected Context context;
    private final Timeline<Tweet> timeline;
    private List<Tweet> items = new ArrayList<>();

    /** Starts loading the timeline's newest page. */
    public TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        this.context = context;
        this.timeline = timeline;
        refresh(null);
    }

    /** Loads the newest page again in place of the rows; then tells callback, if any. */
    public void refresh(final Callback<TimelineResult<Tweet>> callback) {
        timeline.previous(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                items = result.data.items;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.failure(exception);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Tweet getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return new CompactTweetView(context, getItem(position));
        }
        ((BaseTweetView) convertView).setTweet(getItem(position));
        return convertView;
    }
}
