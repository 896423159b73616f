/*
 * Fetches batches of messages for one stock in the background and lists them, with avatars drawn
 * through a cached image loader. onCreate builds the list, adapter and loader, then starts the
 * first fetch; the scroll listener starts each later fetch and pauses image loading during flings.
 * Each fetch clears loaded and puts a progress view in the refresh menu item. onDataLoaded appends
 * the batch, keeps its lastId for the next request and hides the item. Because the menu can be
 * created after the first fetch has started, onCreateOptionsMenu checks loaded again to show the
 * progress.
 */
package com.telderix.mobile.sei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import drive.ImageCache;
import drive.ImageLoader;
import app.drive.StockUtils;
import app.listener.DataCallback;
import listener.EndlessScrollListener;

import model.ApiResult;
import model.StockMessage;

import task.AsyncFetchTask;

/**
 * Shows the message feed for the stock passed in the "stock" and "name" extras. Batches are
 * appended as the list scrolls, and results arrive through onDataLoaded.
 */
public class MarketPulseActivity extends AppCompatActivity implements DataCallback {

    /**
     * Null until onCreateOptionsMenu runs, so setRefreshing leaves the menu alone before then.
     */
    private Menu optionsMenu;
    private MenuItem refreshItem;
    private TextView emptyView;
    private PulseAdapter adapter;
    private String stockCode, stockName;
    /**
     * False from the start of a fetch until its result arrives; setRefreshing and
     * onCreateOptionsMenu read it to decide whether to show progress.
     */
    private boolean loaded = false;
    private int page = 1;
    /**
     * Zero means no batch has arrived yet, so the first request sends an empty string; afterwards
     * it holds the lastId of the most recent result.
     */
    private long lastId = 0L;
    private ImageLoader imageLoader;

    // End of variables

    private void fetchPulses(int page) {
        // Cleared before setRefreshing, because setRefreshing(true) shows progress only while
        // loaded is false.
        loaded = false;
        setRefreshing(true);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing on the default serial executor. The request carries stockCode and, once a
        // result with lastId 870 has arrived, the string "870".
        new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                     "21", stockCode, (lastId > 0) ? (lastId + "") : "");
    }

    /**
     * True swaps the refresh item's view for an indeterminate progress layout, but only while no
     * result has arrived and the menu exists. False removes that view and hides the item.
     * onDataLoaded repeats the false branch inline.
     */
    private void setRefreshing(boolean isRefresh) {
        if (isRefresh) {
            if (! loaded) {
                if (optionsMenu != null) {
                    refreshItem = optionsMenu.findItem(R.id.action_refresh);
                    refreshItem.setVisible(true);
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                }
            }
        } else {
            if (refreshItem != null) {
                refreshItem.setActionView(null);
                refreshItem.setVisible(false);
            }
        }
    }

    /**
     * Left empty because avatars are drawn by imageLoader, not through this callback.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onDataLoaded(ApiResult result) {
        loaded = true;
        // The empty-view text is set only once a result has come in, so an empty list during the
        // first load keeps the layout's own text.
        emptyView.setText("No record found.");

        // Appends to the rows already shown, so earlier batches stay in place;
        // result.quote.messages must be non-null for addAll.
        adapter.addItems(result.quote.messages);
        // Kept after the rows are added; the next fetchPulses sends it.
        lastId = result.lastId;

        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_pulse);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The activity must be started with extras; a null bundle would fail on the next line.
        Bundle bundle = intent.getExtras();
        stockCode = bundle.getString("stock");
        stockName = bundle.getString("name");

        emptyView = (TextView) findViewById(R.id.market_pulse_text_empty);
        ListView lv = (ListView) findViewById(R.id.market_pulse_list_view);
        // The list shows emptyView whenever the adapter reports zero items, which includes the
        // time before the first batch.
        lv.setEmptyView(emptyView);

        // The adapter keeps this list and grows it through addItems.
        List<StockMessage> dataList = new ArrayList<>();
        adapter = new PulseAdapter(this, dataList);
        lv.setAdapter(adapter);

        // create an image loader and image cache
        ImageCache.Builder builder = new ImageCache.Builder(this, "thumbs");
        builder.setMemoryPercent(0.25f);
        /*
            1. create an image loader with the given image size
            2. set placeholder image
            3. set image cache
         */
        imageLoader = new ImageLoader(this, 40);
        imageLoader.setPlaceholder(R.drawable.empty_photo);
        imageLoader.setImageCache(getSupportFragmentManager(), builder);

        // The listener's page number is passed to fetchPulses; the request itself is positioned by
        // lastId.
        lv.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be loaded
                fetchPulses(page);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling pauses avatar loading unless StockUtils.isScrollingLocked() is true, in
                // which case the paused state is left unchanged. Any other scroll state resumes
                // loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (StockUtils.isScrollingLocked()) {
                        return;
                    }

                    // fling -> stop loading
                    imageLoader.setPaused(true);
                } else {
                    // not fling -> continue loading
                    imageLoader.setPaused(false);
                }
            }
        });

        // Fetch data
        fetchPulses(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that later setRefreshing calls can find the refresh item.
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_info, menu);

        // Covers a fetch from onCreate that started before this menu existed; once data has
        // arrived the item keeps its inflated state.
        if (! loaded) {
            setRefreshing(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        // The settings item is consumed but does nothing on this screen.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over a list it shares with the activity. Rows are display-only, and ids are
     * positions.
     */
    private class PulseAdapter extends BaseAdapter {
        private final String tag = PulseAdapter.class.getName();

        Context context;
        List<StockMessage> items;
        private LayoutInflater inflater;

        public PulseAdapter(Context context, List<StockMessage> dataList) {
            this.context = context;
            this.items = dataList;

            inflater = LayoutInflater.from(context);
        }

        public void addItems(List<StockMessage> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockMessage item = items.get(position);

            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, and cached views are kept on the row through a
                // ViewHolder tag.
                convertView = inflater.inflate(R.layout.market_pulse_item, null);
                holder = new ViewHolder();
                holder.userId = (TextView) convertView.findViewById(R.id.market_pulse_item_userid);
                holder.body = (TextView) convertView.findViewById(R.id.market_pulse_item_body);
                holder.published = (TextView) convertView.findViewById(R.id.market_pulse_item_published);
                holder.avatar = (ImageView) convertView.findViewById(R.id.market_pulse_item_avatar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.userId.setText(item.username);
            // The body is rendered as HTML markup. The user name and published text are shown as
            // they are.
            holder.body.setText(Html.fromHtml(item.body));
            holder.published.setText(item.published);
            holder.avatarUrl = item.avatarUrl;

            // Runs on every bind, including recycled rows, so the reused avatar view is always
            // asked for the current row's URL.
            imageLoader.loadImage(item.avatarUrl, holder.avatar);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so taps neither select nor highlight a row.
            return false;
        }

        private class ViewHolder {
            TextView userId;
            TextView body;
            TextView published;
            String avatarUrl;
            ImageView avatar;
        }
    }
}
