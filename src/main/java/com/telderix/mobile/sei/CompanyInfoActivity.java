/*
 * Shows a company's background text and homepage for the stock named in the launching intent's
 * "stock" and "name" extras. onCreate reuses the quote in MyApplication's data store when its
 * background is non-empty. Otherwise it starts an AsyncFetchTask with itself as the DataCallback,
 * so the result comes through onDataLoaded. The loaded flag tells onCreateOptionsMenu whether to
 * show a progress view on the refresh item. The homepage button does nothing until a quote is
 * present.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.listener.DataCallback;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

/**
 * To display company background information
 */
public class CompanyInfoActivity extends AppCompatActivity implements DataCallback {

	private TextView backgroundText;
	private Button homepageButton;
	private Quote companyInfo;
	/**
	 * The menu can be built before or after the data arrives, so both onCreateOptionsMenu and
	 * onDataLoaded consult or set this flag.
	 */
	private boolean loaded = false;
	/**
	 * Stays null until onCreateOptionsMenu runs.
	 */
	private MenuItem refreshItem;
	private FirebaseAnalytics analytics;

	@Override
	public void onDataLoaded(ApiResult apiResult) {

		loaded = true;

		companyInfo = apiResult.quote;

		this.backgroundText.setText(companyInfo.background);
		this.homepageButton.setText(companyInfo.homepage);

		// Null when data arrives before the menu exists; onCreateOptionsMenu then sees loaded as
		// true and hides the item itself.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap iconBmp) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_company_info);

		AdView mAdView = (AdView) findViewById(R.id.company_info_adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Expects the launcher to supply extras, because getExtras returns null when there are
		// none.
		String stock = extras.getString("stock");
		String name = extras.getString("name");

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle(name);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		backgroundText = (TextView) findViewById(R.id.company_info_text_background);

		homepageButton = (Button) findViewById(R.id.company_info_btn_homepage);
		homepageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the fetch returns, companyInfo is null, so a tap is ignored; a null or
				// empty homepage is ignored as well.
				if (companyInfo!=null && companyInfo.homepage!=null && !companyInfo.homepage.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(companyInfo.homepage));
					startActivity(intent);
				}
			}
		});

		// Reuse the data held by MyApplication if it is already loaded
		ApiResult dataStore = MyApplication.getDataStore();
		// A null or empty background means the store lacks this company's details, so a fetch is
		// needed.
		if(dataStore.quote.background==null || dataStore.quote.background.isEmpty()) {
			loaded = false;
			// Need to load data
			AsyncFetchTask fetchTask = new AsyncFetchTask(CompanyInfoActivity.this);
			// Passes "7" and the stock symbol as the task's two parameters.
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "7", stock);
		} else {
			loaded = true;
			// Keeps a reference to the store's quote object, so later reads see the same object
			// the store holds.
			companyInfo = dataStore.quote;
			this.backgroundText.setText(companyInfo.background);
			this.homepageButton.setText(companyInfo.homepage);

		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "company_background");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.company_info, menu);

		refreshItem = menu.findItem(R.id.action_refresh);
		// While loading, the item shows an indeterminate progress view; once loaded, it is hidden.
		if(!loaded) {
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

}
