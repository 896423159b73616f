/*
 * Lists currency quotes in a ListView through a CurrencyAdapter. onCreate and the swipe gesture
 * both go through loadCurrencies, which shows the refresh indicator and starts an AsyncFetchTask.
 * The task is given "20" and an empty stock string. onDataLoaded passes the returned quotes to the
 * adapter and stops the indicator. The options menu can close the screen or open HeadlineActivity
 * for currency news after logging an analytics event. The settings item is consumed without any
 * action.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.CurrencyAdapter;
import app.listener.DataCallback;

import java.util.ArrayList;
import java.util.List;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

/**
 * Display Currency Quotes
 */
public class CurrencyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
		DataCallback {

    /**
     * Static, so one value is shared by every instance of this activity; it is false while a fetch
     * is pending and true after one returns.
     */
    static boolean loaded = false;

    /**
     * The empty list the adapter starts with; fetched quotes reach the adapter through setItems.
     */
    private List<Quote> quotes;

    private CurrencyAdapter adapter;

    private SwipeRefreshLayout swipeContainer;

    private FirebaseAnalytics analytics;

    // Receive notification from Asynchronous tasks and retrieve output
    @Override
    public void onDataLoaded(ApiResult apiResult) {
        loaded = true;
        // Runs only after onCreate has created the adapter, since loadCurrencies is called there
        // after the adapter is set up.
        adapter.setItems(apiResult.quotes);
        swipeContainer.setRefreshing(false);
    }

    // Called when SwipeContainer is on Refresh mode
    @Override
    public void onRefresh() {
        loadCurrencies();
    }

    public void loadCurrencies() {
        loaded = false;
        // The indicator is turned on here, so it also shows on the first load, not only after a
        // swipe.
        swipeContainer.setRefreshing(true);

        AsyncFetchTask fetchTask = new AsyncFetchTask(CurrencyActivity.this);
        // The stock parameter is empty because the request is not tied to one stock.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "20", "");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_currency);

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

        // Set up the SwipeRefreshContainer
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.currency_swipe_container);

        // Set the colours of the refresh indicator
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark);

        // Setup the listener
        swipeContainer.setOnRefreshListener(this);
        // The indicator starts 200 pixels above the top and settles 16 pixels below it; false
        // means it is not scaled.
        swipeContainer.setProgressViewOffset(false, -200, 16);

        // Setup the CurrencyAdapter
        quotes = new ArrayList<>();
        adapter = new CurrencyAdapter(this, quotes);
        ListView listView = (ListView) findViewById(R.id.currency_list_view);
        listView.setAdapter(adapter);

        // Set the ListView behaviour
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Must run after the adapter is set up, because onDataLoaded writes into it.
        loadCurrencies();

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "currency");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_currency, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
            case R.id.action_news:
            {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "market_news");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "currency_news");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                Intent intent = new Intent(this, HeadlineActivity.class);
                // An empty "stock" extra tells HeadlineActivity that the news is not tied to a
                // single stock.
                intent.putExtra("stock", "");
                intent.putExtra("name", "Currencies News");
                intent.putExtra("source", "yahoo_currency");
                startActivity(intent);
                return true;
            }
            // Consumed so the menu system does nothing further for this item.
            case R.id.action_settings:
                return true;
			default:
				// Other items, such as any added to the menu resource later, fall back to the
				// framework's handling.
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Unused
	 * **/
	@Override
	public void onBitmapLoaded(Bitmap iconBmp) {
	}

}
