package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import app.adapter.StatementAdapter;
import app.listener.DataCallback;

import model.ApiResult;
import model.FinancialRatio;

import task.AsyncFetchTask;

/**
 * Display a financial statement of a stock: the "type" extra "16" (income statement), "17"
 * (balance sheet) or "18" (cash flow) is also the request code. The toolbar spinner picks annual
 * or quarterly figures; each row is a line item with its values for four periods.
 */
public class StatementActivity extends AppCompatActivity implements DataCallback {

	private StatementAdapter adapter;
	private boolean loaded = false;
	private MenuItem refreshItem;
	private TextView emptyText;
	private String stock;
	private String type;

	@Override
	public void onDataLoaded(ApiResult apiResult) {
		loaded = true;
		emptyText.setText(R.string.no_statement_record);
		adapter.setItems(apiResult.quote.financialRows);

		if (refreshItem != null) {
			refreshItem.setActionView(null);
			refreshItem.setVisible(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_statement);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		stock = extras.getString("stock");
		type = extras.getString("type");

		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle(getResources().getStringArray(R.array.statement_titles)[Integer.parseInt(type) - 16]);
		toolbar.setSubtitle(extras.getString("name"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emptyText = (TextView) findViewById(R.id.statement_text_empty);
		ListView listView = (ListView) findViewById(R.id.statement_list_view);
		listView.setEmptyView(emptyText);
		adapter = new StatementAdapter(this, new ArrayList<FinancialRatio>());
		listView.setAdapter(adapter);

		final String[] periodCodes = getResources().getStringArray(R.array.statement_dropdown_code);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(), R.array.statement_dropdown_options,
				android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.toolbar_spinner);
		spinner.setAdapter(spinnerAdapter);
		// The spinner's first selection, made once it is laid out, starts the first fetch.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadStatement(periodCodes[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Fetches the statement for yearType "1" (quarterly) or "2" (annual), showing progress. A
	 * fetch still running for the other one is cancelled, so only the newest one fills the list.
	 */
	private void loadStatement(String yearType) {
		loaded = false;
		if (refreshItem != null) {
			refreshItem.setVisible(true);
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		if (fetchTask != null) fetchTask.cancel(false);
		fetchTask = new AsyncFetchTask(this);
		fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, stock, yearType);
	}

	private AsyncFetchTask fetchTask;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.company_info, menu);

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
