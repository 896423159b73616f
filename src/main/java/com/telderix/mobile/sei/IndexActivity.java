package com.telderix.mobile.sei;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.adapter.CountryFlagAdapter;
import app.adapter.IndexAdapter;
import app.listener.DataCallback;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

/**
 * Lists the index quotes of the group chosen in the toolbar spinner (QuoteSourceRouter codes:
 * "w" world indices, "c" the market table, the rest regional groups). Reached from drawer entry 4.
 * A swipe-to-refresh or a new spinner selection refetches the list.
 */
public class IndexActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, DataCallback {
    private CountryFlagAdapter indexAdapter;
    private IndexAdapter tableAdapter;
    private ListView list;
    private SwipeRefreshLayout swipeRefresh;
    private FirebaseAnalytics analytics;
    private String[] groupCodes;
    private String[] groupNames;
    private int selectedGroup = 0;

    /**
     * The market table comes back in marketTable and is shown with IndexAdapter's flags by index
     * code; the other groups come back in indices, the world indices with CountryFlagAdapter's
     * flags by country and the regional groups, whose rows carry no country, with none.
     */
    @Override
    public void onDataLoaded(ApiResult result) {
        boolean table = "c".equals(groupCodes[selectedGroup]);
        List<Quote> quotes = table ? result.marketTable : result.indices;
        if (quotes == null) quotes = new ArrayList<Quote>();
        if (table) {
            tableAdapter.setIndices(quotes);
            list.setAdapter(tableAdapter);
        } else {
            indexAdapter.setShowFlags("w".equals(groupCodes[selectedGroup]));
            indexAdapter.setIndices(quotes);
            list.setAdapter(indexAdapter);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Not used for index activity
    }

    @Override
    public void onRefresh() {
        loadIndices();
    }

    /** A fetch still running for an earlier pick is cancelled, so only the newest one sets the list. */
    public void loadIndices() {
        swipeRefresh.setRefreshing(true);
        if (fetchTask != null) fetchTask.cancel(false);
        fetchTask = new AsyncFetchTask(this);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "4", groupCodes[selectedGroup]);
    }

    private AsyncFetchTask fetchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        analytics = FirebaseAnalytics.getInstance(this);

        // Parallel arrays: one spinner position indexes both.
        groupNames = getResources().getStringArray(R.array.index_group_options);
        groupCodes = getResources().getStringArray(R.array.index_group_code);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                R.array.index_group_options, android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        Spinner groupSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        groupSpinner.setAdapter(spinnerAdapter);
        // The spinner's initial selection also calls this, which makes the first load.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selected, int position, long id) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, groupNames[position]);
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);

                selectedGroup = position;
                loadIndices();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.index_swipe_container);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setProgressViewOffset(false, -200, 16);

        indexAdapter = new CountryFlagAdapter(this, new ArrayList<Quote>());
        tableAdapter = new IndexAdapter(this, new ArrayList<Quote>());
        list = (ListView) findViewById(R.id.index_list_view);
        list.setAdapter(indexAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
