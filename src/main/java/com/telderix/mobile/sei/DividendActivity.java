/*
 * Shows the dividend records of the stock in the launching intent's extras, with the screen locked
 * to portrait. The list starts with a DividendAdapter over a new Quote with an empty dividend
 * list. Each onCreate starts an AsyncFetchTask with "13" and the stock, and does not consult the
 * shared data store. onDataLoaded gives the fetched quote to the adapter and sets the empty-view
 * text. The loaded flag decides whether the refresh item shows a progress view or is hidden.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.DividendAdapter;
import app.listener.DataCallback;

import java.util.ArrayList;
import java.util.List;

import model.ApiResult;
import model.DividendRecord;
import model.Quote;

import task.AsyncFetchTask;

/**
 * Display dividend records
 * 
 * @see DataCallback
 *
 */
public class DividendActivity extends AppCompatActivity implements DataCallback {

	/**
	 * A placeholder quote that holds only an empty dividend list, so the adapter has something to
	 * show before the fetch returns.
	 */
	private Quote stockData;
	private DividendAdapter adapter;
	/**
	 * Read by onCreateOptionsMenu, because the menu may be built before or after onDataLoaded
	 * runs.
	 */
	private boolean loaded = false;
	private MenuItem refreshItem;
	private TextView emptyText;
	private FirebaseAnalytics analytics;

	// Receive notification from Asynchronous task and retrieve output
	@Override
	public void onDataLoaded(ApiResult apiResult) {
		loaded = true;
		// Set only here, so the empty view stays blank while loading and shows this message only
		// if the fetched quote has no records.
		emptyText.setText("No dividend record found.");

		Quote loadedData = apiResult.quote;
		// Replaces the placeholder quote in the adapter with the fetched one.
		adapter.setQuote(loadedData);

		// Null if data arrives before the menu exists; onCreateOptionsMenu then hides the item
		// itself because loaded is already true.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dividend);

		// Lock down to portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Expects extras from the launcher, because getExtras returns null when the intent carries
		// none.
		String stock = extras.getString("stock");
		String name = extras.getString("name");

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle(name);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emptyText = (TextView) findViewById(R.id.dividend_text_empty);

		ListView listView = (ListView) findViewById(R.id.dividend_list_view);
		// The ListView shows emptyText in place of rows whenever the adapter has no items.
		listView.setEmptyView(emptyText);

		List<DividendRecord> dividends = new ArrayList<DividendRecord>();

		stockData = new Quote();
		stockData.dividends = dividends;
		adapter = new DividendAdapter(this, stockData);
		listView.setAdapter(adapter);

		// Set the ListView behaviour
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				DividendRecord record = (DividendRecord) adapter.getItem(position);

			}
		});

		// Reset before the fetch so a menu built while it runs shows the progress view.
		loaded = false;

		// Need to load data
		AsyncFetchTask fetchTask = new AsyncFetchTask(DividendActivity.this);
		// Passes "13" and the stock symbol as the task's two parameters.
		fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "13", stock);

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dividend");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dividend, menu);

		refreshItem = menu.findItem(R.id.action_refresh);
		// While loading, the item shows the progress view; once loaded, it is hidden.
		if (!loaded) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			refreshItem.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unused
	 * **/
	@Override
	public void onBitmapLoaded(Bitmap iconBmp) {
	}
}
