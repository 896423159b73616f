/*
 * Shows a market-statistics screen whose data comes from two background tasks started together in
 * loadData. One task delivers stats to onDataLoaded and the other delivers a chart bitmap to
 * onBitmapLoaded. A refreshing flag, kept by setRefreshing, drives a progress spinner on the
 * refresh menu item. It is set when loading starts and cleared only by the stats callback. The
 * callbacks write to view fields that onCreate assigns, so onCreate must have run before any task
 * completes.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.listener.DataCallback;

import model.ApiResult;
import model.MarketStats;

import task.AsyncFetchTask;
import task.ChartTask;

public class KLSEActivity extends AppCompatActivity implements DataCallback {

    private Menu menu;
    /**
     * Remembers the last requested spinner state so onCreateOptionsMenu can apply it once the menu
     * exists.
     */
    private boolean refreshing;

    @Override
    public void onDataLoaded(ApiResult result) {
        MarketStats marketData = result.marketStats;

        // When the stats are missing, the views and the application data store keep their previous
        // values.
        if (marketData != null) {
            upText.setText(marketData.up);
            downText.setText(marketData.down);
            unchangedText.setText(marketData.unchanged);
            volumeText.setText(marketData.volume);

            // The result is shared through MyApplication only when it carried stats.
            MyApplication.setDataStore(result);
        }
        // Runs whether or not stats arrived, so an empty result still stops the spinner.
        setRefreshing(false);
    }

    /**
     * Only records the state until the options menu has been created, since menu stays null
     * before onCreateOptionsMenu.
     */
    public void setRefreshing(boolean value) {
        refreshing = value;
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_refresh);
            if (item != null) {
                // Setting an action view swaps the item's icon for the progress layout, and
                // clearing it with null brings the icon back.
                if (value) {
                    item.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    item.setActionView(null);
                }
            }
        }
    }

    private TextView upText;
    private TextView downText;
    private TextView unchangedText;
    private TextView volumeText;
    private ImageView chartView;
    private FirebaseAnalytics analytics;

    private void loadData() {
        setRefreshing(true);
        // Both tasks use the thread pool executor, so they run in parallel rather than one after
        // another on the default serial executor. Earlier tasks are not cancelled when refresh
        // starts new ones.
        new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "11", " ");
        new ChartTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", "1");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_klse);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        upText = findViewById(R.id.market_stat_up);
        downText = findViewById(R.id.market_stat_down);
        unchangedText = findViewById(R.id.market_stat_unchanged);
        volumeText = findViewById(R.id.market_stat_volume);
        chartView = findViewById(R.id.market_stat_chart);

        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen gets a fixed chart URL in the "url" extra rather than the bitmap
                // already shown here.
                Intent intent = new Intent(KLSEActivity.this, ImageViewActivity.class);
                intent.putExtra("url", "http://chart.finance.yahoo.com/z?t=1y&q=l&l=on&z=l&lang=en-US&region=US&s=%5EFTSE");
                startActivity(intent);
            }
        });

        // Called only after every view field is assigned, because the task callbacks write to
        // those views.
        loadData();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "market_overview");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only from here on, so the spinner requested by loadData() in onCreate
        // was skipped; it is switched on now if the stats have not arrived yet.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.klse, menu);
        setRefreshing(refreshing);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_refresh:
                loadData();
                return true;
            case R.id.action_settings:
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The chart result leaves the refreshing flag unchanged, so the spinner depends on the
        // stats task alone.
        chartView.setImageBitmap(bitmap);
    }
}
