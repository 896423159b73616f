/*
 * Shows a list of headlines for one stock or market and opens a tapped headline in
 * WebContentActivity. onCreate sets up the toolbar, banner ad, title and list, then starts
 * HeadlineTask with the source, stock and type extras. The task picks a fetcher by source in the
 * background and passes the result to the adapter on the main thread. The adapter and the two
 * views are fields so that onPostExecute can still reach them after onCreate has returned.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HeadlineAdapter;
import app.market.NewsFeedFetcher;
import app.market.YahooChartNews;
import app.market.YahooRssNews;
import model.Headline;

/**
 * Headlines of the "source" extra: "google" for the "stock" extra, or the market news when the
 * "type" extra is "19" (the drawer); "yahoo" for the stock; "yahoo_currency" and
 * "yahoo_commodity" for those markets. The "name" extra is the title. A tapped headline opens
 * its story in WebContentActivity.
 */
public class HeadlineActivity extends AppCompatActivity {

    /** The drawer's news: Google News business stories. */
    private static final String MARKET_NEWS_URL = "https://news.google.com/news?topic=b&output=rss";

    /**
     * Starts with an empty list and is filled only when HeadlineTask finishes.
     */
    private HeadlineAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose tap arrives as android.R.id.home in onOptionsItemSelected and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // getExtras returns null when the intent carries no extras, and the getString calls below
        // would then throw, so the caller must always pass extras.
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }

        progressBar = findViewById(R.id.headline_progress);
        emptyText = findViewById(R.id.headline_text_empty);
        ListView listView = findViewById(R.id.headline_list_view);
        // While the adapter holds no rows, the empty view shows in place of the list; its no_news
        // text is set only after the fetch ends.
        listView.setEmptyView(emptyText);

        adapter = new HeadlineAdapter(this, new ArrayList<Headline>());
        // Links in a summary would take the row's tap; the row opens the story instead.
        adapter.setLinkMovementEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HeadlineActivity.this, WebContentActivity.class);
                // position indexes the adapter's current headlines, so the link comes from the
                // same list the row was drawn from.
                intent.putExtra("url", adapter.getHeadline(position).link);
                startActivity(intent);
            }
        });

        // The order source, stock, type matches params[0..2] in doInBackground.
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on the
        // serial default executor.
        new HeadlineTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                bundle.getString("source"), bundle.getString("stock"), bundle.getString("type"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Reads the headlines of (source, stock, type) in the background and shows them. */
    private class HeadlineTask extends AsyncTask<String, Void, List<Headline>> {

        @Override
        protected List<Headline> doInBackground(String... params) {
            // The checks run in order, so a yahoo source wins over the type, and type "19" counts
            // only when the source matches no yahoo value; for example, source "google" with type
            // "19" loads the market feed. Any other source, including null, falls through to a
            // query on the stock.
            String source = params[0], stock = params[1];
            if ("yahoo".equals(source)) {
                return YahooChartNews.fetchHeadlines(stock).quote.headlines;
            } else if ("yahoo_currency".equals(source)) {
                return YahooRssNews.fetchCurrencyNews().quote.headlines;
            } else if ("yahoo_commodity".equals(source)) {
                return YahooRssNews.fetchCommodityNews().quote.headlines;
            } else if ("19".equals(params[2])) {
                return NewsFeedFetcher.fetchNews(MARKET_NEWS_URL).quote.headlines;
            }
            return NewsFeedFetcher.fetchNewsByQuery(stock).quote.headlines;
        }

        @Override
        protected void onPostExecute(List<Headline> headlines) {
            // Runs on the main thread, so the views can be touched here; the progress bar is
            // hidden whatever list came back.
            progressBar.setVisibility(View.GONE);
            emptyText.setText(R.string.no_news);
            adapter.setHeadlines(headlines);
        }
    }
}
