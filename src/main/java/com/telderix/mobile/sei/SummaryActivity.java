/*
 * Shows a list of quotes for one screener picked from a toolbar spinner, and lets a quote be added
 * to the portfolio from a context menu. A spinner pick or a pull-to-refresh calls loadSummary,
 * which starts an AsyncFetchTask with the selected screener code. The task reports back through
 * onDataLoaded, which fills the QuoteAdapter and stops the refresh spinner. selectedIndex links
 * the spinner to screenerCodes, and summaryTask holds the latest fetch so a newer pick can cancel
 * it.
 */
package com.telderix.mobile.sei;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.QuoteAdapter;
import app.listener.DataCallback;

import db.PortfolioStore;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;

/**
 * Serves as its own pull-to-refresh listener and as the DataCallback that each AsyncFetchTask it
 * starts reports to.
 */
public class SummaryActivity extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

    private String[] screenerCodes;
    private QuoteAdapter adapter;

    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;

    private String[] screenerNames;
    private Spinner toolbarSpinner;
    private Menu optionsMenu;

    private FirebaseAnalytics analytics;

    private List<Quote> items;

    private MenuItem pendingMenuItem = null;
    /**
     * Runs when a fetch finishes. The busy message is set first and cleared only for a non-empty
     * list, so a null or empty result.quotes leaves it showing while the adapter still receives
     * that same value.
     */
    @Override
    public void onDataLoaded(ApiResult result){

        loaded = true;

        items = result.quotes;

        emptyView.setText("System busy or no record found.");
        if (items != null && items.size() > 0)
            emptyView.setText("");


        adapter.setQuotes(items);
        swipeRefresh.setRefreshing(false);
        // Each result schedules its own adapter.clearPrices() call 1500 ms later, on the looper of
        // the thread running onDataLoaded; a newer result does not cancel a call still pending
        // from an earlier one.
        new Handler().postDelayed(new Runnable() {
            public void run() { adapter.clearPrices(); }
        }, 1500);
    }

    /* bitmap loader */
    @Override
    public void onBitmapLoaded(Bitmap bitmap){
        // not in use
    }

    /**
     * Starts a fetch for screenerCodes[selectedIndex], passing "3" as the first argument, and
     * shows the refresh spinner until onDataLoaded turns it off. selectedIndex must already be
     * set, as the spinner listener does before calling here.
     */
    public void loadSummary(){

        loaded = false;
        swipeRefresh.setRefreshing(true);

        // get summary quotes. A fetch still running for an earlier pick is cancelled, so its
        // result cannot replace this one's.
        if (summaryTask != null) summaryTask.cancel(false);
        summaryTask = new AsyncFetchTask(this);
        summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {"3", screenerCodes[selectedIndex] });
    }

    /**
     * Latest fetch started by loadSummary; null until the first one.
     */
    private AsyncFetchTask summaryTask;

    /**
     * Handles the list's context menu. For pop_add_portfolio the quote's symbol is passed as both
     * arguments of addStock. For any other id the default message is still shown, and true is
     * returned in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item){

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Quote quote = adapter.getQuote(info.position);
        String message = "portfolio added";

        switch(item.getItemId()){

            case R.id.pop_add_portfolio: // pop up menu: add portfolio

                PortfolioStore store = new PortfolioStore(this);
                store.addStock(quote.symbol, quote.symbol);

                // Set after the store write, so code reading MyApplication.refreshNeeded sees
                // it only once the stock is saved.
                MyApplication.refreshNeeded = true;
                message = quote.symbol + " added.";
                break;
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        return true;
    }

    /**
     * False from the start of loadSummary until onDataLoaded runs.
     */
    boolean loaded = false;

    /**
     * Index shared by screenerCodes and screenerNames; it stays 0 until the spinner reports a
     * pick.
     */
    private int selectedIndex = 0;

    /**
     * No fetch starts here directly; loading begins when the spinner's listener reports a
     * selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary);

        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);


        // These are two parallel resource arrays. The code at index i is fetched for the option
        // name at index i, so both arrays must have the same length.
        screenerCodes = getResources().getStringArray(R.array.summary_dropdown_code);
        screenerNames = getResources().getStringArray(R.array.summary_dropdown_options);

        ArrayAdapter<CharSequence> spinnerAdapter =
                ArrayAdapter.createFromResource(
                        getSupportActionBar().getThemedContext(),
                        R.array.summary_dropdown_options,
                        android.R.layout.simple_spinner_dropdown_item);

        // createFromResource already set the layout of the closed spinner; this call replaces only
        // the layout of the open dropdown.
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        toolbarSpinner = (Spinner) findViewById(R.id.toolbar_spinner);
        toolbarSpinner.setAdapter(spinnerAdapter);
        toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // log open screen event
                Bundle bundle = new Bundle();
                // position indexes both screenerNames and screenerCodes, so both arrays must follow the
                // spinner's order.
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, screenerNames[position]);
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);

                selectedIndex = position;
                loadSummary();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.summary_swipe_container);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        swipeRefresh.setOnRefreshListener(this);
        // Offsets are in pixels: the refresh indicator starts 200 above the top and comes to rest
        // 16 below it.
        swipeRefresh.setProgressViewOffset(false, -200, 16);

        emptyView = (TextView)this.findViewById(R.id.summary_empty);

        // Starts empty so the list can be drawn before the first result arrives.
        items = new ArrayList<Quote>();
        adapter = new QuoteAdapter(items);

        RecyclerView summaryList = (RecyclerView)findViewById(R.id.summary_list_view);
        summaryList.setHasFixedSize(true);
        summaryList.setLayoutManager(new LinearLayoutManager(this));
        summaryList.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        summaryList.addItemDecoration(decoration);
    }

    /**
     * Inflates the add-to-portfolio menu only when the long-pressed view is the summary list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.summary_list_view) {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup_menu_add_portfolio, menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.summary, menu);
        return true;
    }

    /**
     * The up button returns to the parent screen; action_settings is consumed without doing
     * anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:

                NavUtils.navigateUpFromSameTask(this); // go back to home
                return true;

            case R.id.action_settings:

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate, so the spinner exists. Selecting a saved position that differs from the
     * current one fires onItemSelected, which loads that screener.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("selected_navigation_item") && toolbarSpinner != null) {
            toolbarSpinner.setSelection(
                    savedInstanceState.getInt("selected_navigation_item"));
        }
    }

    /**
     * Saves the spinner position under the same key that onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (toolbarSpinner != null) {
            outState.putInt("selected_navigation_item",
                    toolbarSpinner.getSelectedItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    /* pull to refresh implementation */

    @Override
    public void onRefresh() {
        // A pull reloads the screener that is already selected.
        loadSummary();
    }
}
