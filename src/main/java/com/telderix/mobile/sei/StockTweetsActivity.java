/*
 * Lists tweets about one stock through the Twitter kit's SearchTimeline. onCreate builds a search
 * timeline for the stock's cashtag, wraps it in a TweetListAdapter, and loads it through
 * onRefresh. A pull-down calls onRefresh again. onRefresh drives the swipe indicator and, through
 * the callback, puts the new tweets into the adapter or an error text into the empty view.
 */
package com.telderix.mobile.sei;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;

import app.adapter.TweetListAdapter;
import app.drive.StockUtils;

/**
 * Tweets about the stock of the "stock" extra (its cashtag, e.g. "$INFY" for INFY.NS), shown
 * like FollowTweetsActivity; the "name" extra is the title. Pull down to load them again.
 */
public class StockTweetsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TweetListAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_tweets);

        Bundle bundle = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras must be present: a missing bundle would fail here, before the list is built.
        setTitle(bundle.getString("name"));

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        swipeContainer = findViewById(R.id.tweets_swipe_container);
        swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        swipeContainer.setOnRefreshListener(this);

        emptyText = findViewById(R.id.list_empty);
        ListView listView = findViewById(R.id.tweets_list_view);
        listView.setEmptyView(emptyText);

        // The cashtag query is fixed at creation; every refresh reruns this same search.
        SearchTimeline timeline = new SearchTimeline.Builder()
                .query("$" + StockUtils.symbolCode(bundle.getString("stock"))).build();
        adapter = new TweetListAdapter(this, timeline);
        listView.setAdapter(adapter);
        // The first load reuses the pull-to-refresh path, so it shows the same indicator and
        // messages.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Set by hand because calling onRefresh directly does not show the indicator the way a
        // swipe does.
        swipeContainer.setRefreshing(true);
        adapter.refresh(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                // The empty text is set only once a load succeeds, so a search with no results
                // says so instead of showing the layout's text.
                emptyText.setText("No Tweet");
                adapter.setTweets(result.data.items);
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void failure(TwitterException e) {
                // The indicator is stopped on failure as well, or it would spin until the next
                // successful refresh. The error text is visible only while the list has no rows.
                swipeContainer.setRefreshing(false);
                emptyText.setText("Unexpected error. Please try again.");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
