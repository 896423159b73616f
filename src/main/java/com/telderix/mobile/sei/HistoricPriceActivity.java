/*
 * Shows the recent daily prices of one stock. onCreate sets up the ad, the title and an empty
 * list, then starts a background fetch with request code "15" and the ticker. The fetched Quote
 * goes to the adapter in onDataLoaded. That method and onCreateOptionsMenu share the loaded flag
 * and refreshItem, so the action-bar progress item ends up hidden whichever of the two runs last.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import app.adapter.HistoricPriceAdapter;
import app.listener.DataCallback;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

/**
 * Recent daily prices of one stock ("stock" extra, the ticker; "name" is the title), newest
 * first.
 */
public class HistoricPriceActivity extends AppCompatActivity implements DataCallback {

	private HistoricPriceAdapter adapter;
	/**
	 * Set once data arrive, so a menu created after the fetch hides its progress item at once.
	 */
	private boolean loaded = false;
	private MenuItem refreshItem;
	private TextView emptyText;

	@Override
	public void onDataLoaded(ApiResult apiResult) {
		loaded = true;
		// The empty view gets its no-record text only here, so until the fetch ends it keeps the
		// layout's own text.
		emptyText.setText(R.string.no_price_record);
		adapter.setStock(apiResult.quote);

		// Null when data arrive before the options menu exists; onCreateOptionsMenu then reads
		// loaded instead.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_historic_price);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String stock = extras.getString("stock");

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle(extras.getString("name"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emptyText = (TextView) findViewById(R.id.historic_price_text_empty);
		ListView listView = (ListView) findViewById(R.id.historic_price_list_view);
		listView.setEmptyView(emptyText);

		// An empty Quote with an empty price list gives the adapter something to show before the
		// fetch completes.
		Quote stockData = new Quote();
		stockData.historicPrices = new ArrayList<Quote>();
		adapter = new HistoricPriceAdapter(this, stockData);
		listView.setAdapter(adapter);

		// This activity is passed as the task's DataCallback. The thread-pool executor lets the
		// task run alongside other AsyncTasks instead of queueing behind them.
		new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "15", stock);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.historic_price, menu);

		refreshItem = menu.findItem(R.id.action_refresh);
		if (loaded) {
			refreshItem.setVisible(false);
		} else {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
	}
}
