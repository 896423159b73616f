/*
 * Shows the officers of a stock in a portrait-only list. It first reuses officers cached in
 * MyApplication's shared ApiResult. If that list is null or empty, it shows an empty adapter,
 * starts a background fetch, and onDataLoaded hands the fetched quote to the adapter. loaded tells
 * onCreateOptionsMenu whether to put progress in the refresh item, and onDataLoaded clears the
 * item when the result arrives.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OfficerAdapter;
import app.listener.DataCallback;

import model.ApiResult;
import model.Officer;
import model.Quote;

import task.AsyncFetchTask;

public class OfficerActivity extends AppCompatActivity implements DataCallback {

    private OfficerAdapter adapter;
    private TextView emptyView;
    private MenuItem refreshItem;
    private boolean loaded;
    /**
     * Holds either the cached quote or an empty placeholder; onDataLoaded works on a local of the
     * same name instead.
     */
    private Quote quote;
    private FirebaseAnalytics analytics;

    // End of variables

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onDataLoaded(ApiResult result) {
        // Set only after a result arrives, so the empty view keeps its layout text while loading.
        emptyView.setText("Sorry, information not available.");

        loaded = true;
        // data fetched.. populate our ui with data.
        Quote quote = result.quote;
        // The adapter is updated only when the result has an officer list; otherwise the list
        // stays empty and shows the message above.
        if (quote.officers != null) {
            adapter.setStock(quote);
        }
        if (refreshItem != null) {
            // Hides the progress item if the menu was already created; if not, onCreateOptionsMenu
            // sees loaded and hides it there.
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer);
        // Fixed to portrait, so the activity is not recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String stockCode = bundle.getString("stock");
        String stockName = bundle.getString("name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(stockName);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        emptyView = (TextView) findViewById(R.id.officers_text_empty);
        ListView detailsList = (ListView) findViewById(R.id.officers_list_view);
        detailsList.setEmptyView(emptyView);

        // Reads the shared cache filled by other screens; its quote must be non-null for the
        // officers check below.
        quote = MyApplication.getDataStore().quote;

        // try to reuse previously fetched data
        if ((quote.officers != null) && (quote.officers.size() > 0)) {
            // Cached data counts as loaded, so no fetch starts and the menu hides the refresh
            // item.
            loaded = true;
            adapter = new OfficerAdapter(this, MyApplication.getDataStore().quote);
            detailsList.setAdapter(adapter);
        } else {
            List<Officer> dataList = new ArrayList<>();
            // A placeholder quote with an empty officer list gives the adapter something to show
            // until the fetch returns.
            quote = new Quote();
            quote.officers = dataList;
            adapter = new OfficerAdapter(this, quote);
            detailsList.setAdapter(adapter);

            loaded = false;
            // The fetch is keyed by stockCode, and its result arrives in onDataLoaded.
            new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "12", stockCode);
        }

        Bundle params;
        params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stock_info");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "officer");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);

        // Looked up on every menu creation so onDataLoaded can hide the current item.
        refreshItem = menu.findItem(R.id.action_refresh);
        // Shows progress in the refresh action until onDataLoaded hides it.
        if (! loaded) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
            // In this branch refreshItem comes from the menu just inflated; hiding it removes the
            // refresh action once data is present.
            if (refreshItem != null) {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Finishes instead of navigating up, returning to the screen that opened this one.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
