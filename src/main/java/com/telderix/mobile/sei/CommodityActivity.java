/*
 * Shows commodity quotes for a type chosen in the toolbar spinner, with pull-to-refresh. Choosing
 * a type, swiping, or opening the screen calls loadCommodities. loadCommodities starts an
 * AsyncFetchTask with "22" and the code at the selected position, and the task reports back
 * through onDataLoaded, which hands the quotes to the list adapter and stops the refresh
 * indicator. The news menu item opens HeadlineActivity for commodity news.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.IndexAdapter;
import app.listener.DataCallback;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

public class CommodityActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener , DataCallback {
    private List<Quote> items;
    private IndexAdapter commodityAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ApiResult result;
    private FirebaseAnalytics analytics;
    Spinner typeSpinner = null;
    /**
     * Parallel resource arrays indexed by spinner position: names are logged to analytics, and
     * codes are sent to the fetch.
     */
    private String[] typeCodes;
    private String[] typeNames;
    /**
     * Starts at 0, so the first load in onCreate uses the first commodity type.
     */
    private int selectedType = 0;

    @Override
    public void onDataLoaded(ApiResult result) {
        this.result = result;
        this.items = this.result.quotes;
        this.commodityAdapter.setIndices(this.items);
        this.commodityAdapter.setShowFlags(false);
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        this.loadCommodities();
    }

    /**
     * Sends the code at the same position as the selected label. THREAD_POOL_EXECUTOR runs fetches
     * in parallel rather than queueing them behind other AsyncTasks. A fetch still running for an
     * earlier pick is cancelled, so only the newest one sets the list.
     */
    public void loadCommodities() {
        // Turned on here, so pull-to-refresh, spinner changes and the first load all show the
        // indicator.
        swipeRefresh.setRefreshing(true);

        if (fetchTask != null) fetchTask.cancel(false);
        fetchTask = new AsyncFetchTask(this);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "22", typeCodes[selectedType]);
    }

    /**
     * The most recent task, kept so the next load can cancel it.
     */
    private AsyncFetchTask fetchTask;

    @Override
    public void onBitmapLoaded(Bitmap image) {
        // Not used for commodity activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);

        // ToolBar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.setSupportActionBar(myToolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        //============= Banner ===============
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // ============= Banner ends ===========


        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        typeNames = getResources().getStringArray(R.array.commodities_type);
        typeCodes = getResources().getStringArray(R.array.commodities_type_code);

        // dropdown list of commodity types.
        ArrayAdapter<CharSequence> spinnerAdapter  = ArrayAdapter.createFromResource(this.getSupportActionBar().getThemedContext(),
                R.array.commodities_type, android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);


        typeSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        typeSpinner.setAdapter(spinnerAdapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selected, int position, long id) {

                // send Google Analytics data.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "commodity");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, typeNames[position]);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                selectedType = position;
                loadCommodities();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        this.swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.commodity_swipe_container);
        this.swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        this.swipeRefresh.setOnRefreshListener(this);
        // Sets where the refresh indicator starts and where it rests while refreshing.
        this.swipeRefresh.setProgressViewOffset(false, -200, 16);

        // An empty list lets the adapter attach to the ListView before the first result arrives.
        this.items = new ArrayList<Quote>();
        this.commodityAdapter = new IndexAdapter(this, this.items);
        ListView list = (ListView)findViewById(R.id.commodity_list_view);
        list.setAdapter(commodityAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Starts the first fetch directly instead of waiting for a spinner selection.
        this.loadCommodities();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commodity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logs a news selection, then opens HeadlineActivity with an empty stock and a commodity
        // news source.
        if (id == R.id.action_news) {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "market_news");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "commodity_news");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            Intent intent = new Intent(this, HeadlineActivity.class);
            intent.putExtra("stock", "");
            intent.putExtra("name", "Commodities News");
            intent.putExtra("source", "yahoo_commodity");
            this.startActivity(intent);
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
