/*
 * Searches stock symbols and lists the matches. A submitted query runs SymbolLookup in a
 * background SearchTask, whose onPostExecute passes the matches to showResults and so to the
 * adapter. The "search_type" extra decides at creation whether rows show the add button or, when
 * tapped, open AddTrxActivity. No search runs while the user types; only a submit starts one.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SearchAdapter;
import app.market.SymbolLookup;
import model.ApiResult;
import model.Quote;

/**
 * Searches stock symbols and lists the matches. Its "+" adds a match to the current watchlist.
 * Started with the extra search_type "A" (from the holdings), a tapped match opens a new
 * transaction for that stock instead, in the portfolio selected there.
 */
public class SearchActivity extends AppCompatActivity {

    private SearchAdapter searchAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ListView listView = (ListView) findViewById(R.id.search_listview);
        emptyView = (TextView) findViewById(R.id.search_empty);
        listView.setEmptyView(emptyView);

        searchAdapter = new SearchAdapter(this, new ArrayList<Quote>());

        Bundle extras = getIntent().getExtras();
        // Without extras, or with any other search_type, the adapter keeps its add button and rows
        // get no click listener.
        if (extras != null && "A".equals(extras.getString("search_type"))) {
            searchAdapter.setShowAddButton(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The quote is read from the adapter at tap time, so it is the row as shown
                    // after the latest search.
                    Quote stock = searchAdapter.getItem(position);
                    Intent intent = new Intent(SearchActivity.this, AddTrxActivity.class);
                    intent.putExtra("price", stock.lastPrice);
                    intent.putExtra("name", stock.name);
                    intent.putExtra("number", stock.symbol);
                    // The portfolio code is read when the row is tapped, not when the screen
                    // opened.
                    intent.putExtra("portfolio", MyApplication.selectedPortfolioCode);
                    startActivity(intent);
                }
            });
        }
        listView.setAdapter(searchAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The search field is open in the toolbar at once instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Leading and trailing spaces are trimmed before the lookup. Each submit starts
                // its own task, so earlier tasks still run and may also call showResults.
                new SearchTask(SearchActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so nothing is
                // fetched until the query is submitted.
                return false;
            }
        });
        return true;
    }

    void showResults(List<Quote> stocks) {
        // The none-found text is set only after a search, so before that the empty view keeps the
        // layout's own text. A null list is replaced by an empty one, which clears the rows.
        emptyView.setText(R.string.search_none);
        searchAdapter.setStocks(stocks == null ? new ArrayList<Quote>() : stocks);
    }

    /**
     * Looks the query up in the background and hands the matches to the screen.
     */
    private static class SearchTask extends AsyncTask<String, Void, ApiResult> {
        /**
         * Holds the screen that receives the matches; showResults runs on the main thread in
         * onPostExecute.
         */
        private final SearchActivity activity;

        SearchTask(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            // Runs off the main thread, since the lookup's work must not block the UI.
            return SymbolLookup.getQuoteForQuery(params[0]);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            activity.showResults(result.searchResults);
        }
    }
}
