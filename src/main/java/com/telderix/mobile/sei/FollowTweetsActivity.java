/*
 * Shows tweets from the account chosen in a toolbar spinner, using the Twitter kit's UserTimeline.
 * The resource arrays twitter_code and twitter_option line up by index, so a spinner position
 * picks both a screen name and an analytics label. Each selection calls loadTweets, which builds a
 * new timeline and adapter and asks for tweets. The answer is dropped if a later load has already
 * replaced that adapter. A swipe asks the current adapter to refresh and puts the returned tweets
 * into it. The firstAttempt flag is shared by all loads.
 */
package com.telderix.mobile.sei;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.twitter.sdk.android.core.models.Tweet;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TweetListAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

public class FollowTweetsActivity extends AppCompatActivity {

	private TweetListAdapter adapter;
	private UserTimeline timeline;
	private SwipeRefreshLayout swipeContainer;
	private TextView emptyText;
	private ListView listView;
	Spinner spinner = null;
	/**
	 * Screen names, indexed by spinner position; they must stay in the same order as
	 * twitterOptions.
	 */
	private String[] twitterCodes;
	/**
	 * Labels used for the spinner and as the analytics item id, parallel to twitterCodes.
	 */
	private String[] twitterOptions;
	private FirebaseAnalytics analytics;

	/**
	 * Set false by the first failed load and never set back, so over the activity's life only one
	 * failed load is retried.
	 */
	private boolean firstAttempt = true;

	private void loadTweets(final int index) {

		// The indicator stays on until a callback for this load stops it, or a newer load takes
		// over.
		swipeContainer.setRefreshing(true);
		timeline = new UserTimeline.Builder().screenName(
				twitterCodes[index]).build();
		adapter = new TweetListAdapter(this, timeline);
		// The new adapter replaces the old one in the list right away, so the old account's rows
		// disappear before the new ones arrive.
		listView.setAdapter(adapter);
		// The adapter of this load. Once another load has replaced it, this load's answer is
		// dropped, so it neither fills the newer list nor retries the older option.
		final TweetListAdapter loadAdapter = adapter;

		// Handles both outcomes. success copies the loaded tweets into the adapter; failure retries once, then
		// reports the error.
		Callback<TimelineResult<Tweet>> timelineCallback = new Callback<TimelineResult<Tweet>>() {
			@Override
			public void success(Result<TimelineResult<Tweet>> result) {
				// A stale answer returns before touching the shared views, so it cannot stop the
				// indicator of the newer load.
				if (loadAdapter != adapter) return;

				// Set only after a successful answer, so "No Tweet" never shows while a load is
				// still pending.
				emptyText.setText("No Tweet");

				List<Tweet> tweets = new ArrayList<Tweet>();
				// With a null result the adapter keeps its current contents, but the indicator is
				// still stopped.
				if(result != null) {
					for(Tweet t : result.data.items) {
						tweets.add(t);
					}
					adapter.setTweets(tweets);
				}
				swipeContainer.setRefreshing(false);
			}

			@Override
			public void failure(TwitterException e) {
				if (loadAdapter != adapter) return;
				// Retry once before reporting the error
				if (firstAttempt) {
					firstAttempt = false;
					// Calls loadTweets again with the same index, which builds a fresh adapter;
					// this load's loadAdapter is then stale and its later answers are dropped.
					loadTweets(index);
				} else {
					swipeContainer.setRefreshing(false);
					emptyText.setText("Unexpected error. Please try again.");
				}
			}

		};
		timeline.previous(null, timelineCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_tweets);

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.tweets_swipe_container);

		emptyText = (TextView) findViewById(R.id.list_empty);
		listView = (ListView) findViewById(R.id.tweets_list_view);

		// Blank while the first load runs, so the empty view shows nothing instead of a message.
		emptyText.setText("");
		listView.setEmptyView(emptyText);

		swipeContainer.setColorSchemeResources(android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark,
				android.R.color.holo_red_dark);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

		twitterCodes = getResources().getStringArray(R.array.twitter_code);
		twitterOptions = getResources().getStringArray(R.array.twitter_option);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The spinner in the toolbar takes the place of the title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Uses the action bar's themed context so the spinner's text matches the toolbar theme.
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(),
				R.array.twitter_option, android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

		// create a failure callback
		Callback<TimelineResult<Tweet>> refreshCallback = new Callback<TimelineResult<Tweet>>() {
			@Override
			public void success(Result<TimelineResult<Tweet>> result) {
				swipeContainer.setRefreshing(false);
			}

			@Override
			public void failure(TwitterException e) {
				swipeContainer.setRefreshing(false);
				Toast.makeText(FollowTweetsActivity.this, "Error", Toast.LENGTH_LONG).show();
			}
		};

		spinner = (Spinner) findViewById(R.id.toolbar_spinner);
		spinner.setAdapter(spinnerAdapter);

		// A Spinner reports its initial selection as well, so this listener also starts the first
		// load.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
									   View selectedItemView, int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "general_news");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, twitterOptions[position]);
				analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				// Clears any earlier "No Tweet" or error text before the new account loads.
				emptyText.setText("");

				loadTweets(position);

			}

			/**
			 * Called when no selection is made.
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// do nothing
			}
		});

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeContainer.setRefreshing(true);
				// Refreshes whichever adapter the latest selection installed.
				FollowTweetsActivity.this.adapter.refresh(new Callback<TimelineResult<Tweet>>() {
					@Override
					public void success(Result<TimelineResult<Tweet>> result) {
						FollowTweetsActivity.this.adapter.setTweets(result.data.items);
						swipeContainer.setRefreshing(false);
					}

					@Override
					public void failure(TwitterException e) {
						swipeContainer.setRefreshing(false);
					}
				});
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {

			return super.onOptionsItemSelected(item);
		}
	}

}
