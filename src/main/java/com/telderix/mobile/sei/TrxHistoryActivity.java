/*
 * Shows the transaction history of one stock, with a summary of cost, average price, quantity,
 * realized gain or loss and dividend. onCreate first fills the summary from pre-formatted strings
 * in the intent extras. Each onResume then starts an AsyncFetchTask, and its onDataLoaded replaces
 * those strings with the fetched holding and its records. Swiping a record right deletes it from
 * TrxDatabase at once and shows a snackbar whose undo, handled by onClick, writes it back. Each
 * database change sets MyApplication.holdingsChanged, and loaded tells onCreateOptionsMenu whether
 * to show a progress view.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TrxHistoryAdapter;
import app.drive.StockUtils;
import app.listener.DataCallback;

import db.TrxDatabase;

import model.ApiResult;
import model.Holding;
import model.HoldingRecord;

import task.AsyncFetchTask;

/**
 * Acts as the fetch callback and as the click listener for the snackbar's undo action.
 */
public class TrxHistoryActivity extends AppCompatActivity implements DataCallback, View.OnClickListener  {

    @Override
    public void onBitmapLoaded(Bitmap bitmap){
        // not in use
    }

    /**
     * Opens a TrxDatabase on the application context for this one delete and closes it again. The
     * flag is raised only after the delete call returns.
     */
    private void deleteTrx(Long id){

        TrxDatabase db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
        db.delete(id);
        db.close();
        MyApplication.holdingsChanged = true;
    }

    /**
     * Writes back a record that was swiped away. For example, a price of 2 is inserted as 2000 and
     * a brokerage of 5 as 500, then both are divided back, so the same object shown in the list
     * keeps 2 and 5.
     */
    private void saveTrx(HoldingRecord trx){

        TrxDatabase db = new TrxDatabase(MyApplication.getAppContext());
        db.open();
        // The store takes the values scaled as AddTrxActivity saves them; the list keeps them as read.
        trx.price *= 1000; trx.brokerage *= 100; trx.amount *= 100;
        db.insert(trx);
        trx.price /= 1000; trx.brokerage /= 100; trx.amount /= 100;
        db.close();
        MyApplication.holdingsChanged = true;
    }

    /**
     * Must run after setContentView and before any fetch result arrives, since onDataLoaded writes
     * to these views. It shows the extras' strings, which stay until a result replaces them.
     */
    private void bindSummaryViews(){

        costText = (TextView)findViewById(R.id.trx_list_text_cost);
        averagePriceText = (TextView)findViewById(R.id.trx_list_text_average_price);
        quantityText = (TextView)findViewById(R.id.trx_list_text_quantity);
        realizedGainLossText = (TextView)findViewById(R.id.trx_list_text_realized_gainloss);
        stockCodeText = (TextView)findViewById(R.id.trx_list_text_stock_code);
        dividendText = (TextView)findViewById(R.id.trx_list_text_dividend_amount);

        costText.setText(investedValue);
        averagePriceText.setText(avgPrice);
        quantityText.setText(onHand);
        realizedGainLossText.setText(realizedGainLoss);
        stockCodeText.setText(stockCode);
        dividendText.setText(totalDividend);
    }

    @Override
    public void onDataLoaded(ApiResult result) {

        // loaded is true once results have arrived and false while a fetch runs.
        // onCreateOptionsMenu uses it to choose between the progress view and a hidden refresh
        // item.
        loaded = true;

        // These four fields are blanked first. When no holding comes back they stay empty, and
        // the list and the dividend are cleared too; the code keeps its value.
        costText.setText("");
        averagePriceText.setText("");
        quantityText.setText("");
        realizedGainLossText.setText("");

        // Only the first holding is shown, and result.holdings itself must not be null. The code
        // view is set from the extras, not from the result.
        if (result.holdings.size() > 0) {

            Holding summary = result.holdings.get(0);
            // items is reassigned so that later swipes remove from the list just handed to
            // setRecords.
            items = summary.records;

            adapter.setRecords(items);
            costText.setText(StockUtils.amountFormat.format(summary.cost));
            averagePriceText.setText(StockUtils.priceFormat.format(summary.averagePrice));
            quantityText.setText(StockUtils.quantityFormat.format(summary.quantity));
            realizedGainLossText.setText(StockUtils.amountFormat.format(summary.realizedGainLoss));
            dividendText.setText(StockUtils.amountFormat.format(summary.dividendReceived));
            stockCodeText.setText(stockCode);
        } else {
            items = new ArrayList<HoldingRecord>();
            adapter.setRecords(items);
            dividendText.setText("");
        }

        // The menu may not exist yet when data arrives. In that case onCreateOptionsMenu sees
        // loaded as true and hides the item itself.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
            refreshItem.setVisible(false);
        }
    }

    private FloatingActionButton addFab;
    private TextView costText;
    private TextView averagePriceText;
    private TextView quantityText;
    private TextView realizedGainLossText;
    private TextView stockCodeText;
    private TextView dividendText;

    /**
     * Starts true; loadTrxHistory sets it false and onDataLoaded sets it back to true.
     */
    private boolean loaded = true;

    /**
     * Fetches the holding for stockNumber, passing "6" as the first argument. Each call starts a
     * new task and does not cancel one still running.
     */
    public void loadTrxHistory(){

        loaded = false;

        new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {"6", stockNumber });
    }

    private TrxHistoryAdapter adapter;
    private List<HoldingRecord> items;
    private RecyclerView recyclerView;
    private static final String TAG = TrxHistoryActivity.class.getName();
    /**
     * Null until the menu is created; onDataLoaded checks for that.
     */
    private MenuItem refreshItem;

    /* view trx */
    private String stockNumber = "";
    /**
     * stockCode is passed on to AddTrxActivity and QuoteDetailActivity and shown in the summary.
     * The fields below are ready-formatted strings from the extras, used by bindSummaryViews.
     */
    private String stockCode = "";
    private String onHand = "";
    private String avgPrice = "";
    private String investedValue = "";
    private String realizedGainLoss = "";
    private String totalDividend = "";

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trx_history);

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        /* extra parameter passed to this screen */
        Bundle bundle = getIntent().getExtras();
        // The extras must be present. stockNumber keys the fetch, and the remaining values only
        // fill the summary until the first result arrives.
        stockNumber = bundle.getString("stock");
        stockCode = bundle.getString("code");
        onHand = bundle.getString("on_hand");
        avgPrice = bundle.getString("avg_price");
        investedValue = bundle.getString("invested_value");
        realizedGainLoss = bundle.getString("realized_gainloss");
        totalDividend = bundle.getString("total_dividend");

        /* set up toolbar */
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* add fab */
        addFab = (FloatingActionButton)findViewById(R.id.trx_list_fab_add);
        // Opens the add-transaction screen for this stock; onResume reloads the list when it comes
        // back.
        addFab.setOnClickListener(  new View.OnClickListener() {

            public void onClick(View view) {

                Intent intent = new Intent(TrxHistoryActivity.this, AddTrxActivity.class);
                intent.putExtra("name", stockCode);
                intent.putExtra("number", stockNumber);
                startActivity(intent);
            }
        });

        /* set summary views */
        bindSummaryViews();

        /* set up transaction list */
        items = new ArrayList<HoldingRecord>();

        adapter = new TrxHistoryAdapter(items);

        recyclerView = (RecyclerView) findViewById(R.id.trx_list_list_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        // implement swipe to delete

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    // The record is read and deleted from the database before it leaves the list,
                    // since getRecord needs the position still filled. Each swipe overwrites
                    // selectedTrx and selectedPosition, so any snackbar's undo acts on the most
                    // recent swipe.
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                        //Remove swiped item from list and notify the RecyclerView
                        int position = viewHolder.getAdapterPosition();

                        selectedTrx = adapter.getRecord(position);
                        selectedPosition = position;

                        deleteTrx(selectedTrx.id);

                        items.remove(position);
                        recyclerView.getAdapter().notifyItemRemoved(position);

                        // The activity itself is the action listener, so undo reaches onClick.
                        Snackbar.make(findViewById(R.id.trx_hist_container), R.string.undo_delete, Snackbar.LENGTH_LONG)
                                .setAction(R.string.undo_action, TrxHistoryActivity.this).show();
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // log open screen event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "trx_history");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
    }

    /**
     * Hold the last swiped record and its former position for undo; both are unset until the first
     * swipe.
     */
    private HoldingRecord selectedTrx;
    private int selectedPosition;

    /**
     * Handles undo: re-inserts the record and puts it back into the adapter at the position it was
     * swiped from.
     */
    @Override
    public void onClick(View view) {

        saveTrx(selectedTrx);
        adapter.addRecord(selectedTrx,  selectedPosition);
    }

    /**
     * Data may already have arrived by the time the menu is built, so loaded decides the state: a
     * progress view while a fetch runs, otherwise the refresh item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trx_history, menu);

        refreshItem = menu.findItem(R.id.action_refresh);

        if (!loaded) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }else{
            refreshItem.setVisible(false);
        }
        return true;
    }

    /**
     * After starting the quote screen, the method goes on to the home check and then returns the
     * super result. The home button simply finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_view_quote){

            Intent intent = new Intent();
            intent.setClass(this, QuoteDetailActivity.class);
            intent.putExtra("code", stockCode);
            intent.putExtra("number", stockNumber);

            startActivity(intent);
        }

        // back button navigation
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every resume, which covers both the first start and the return from
     * AddTrxActivity.
     */
    @Override
    public void onResume() {

        super.onResume();

        loadTrxHistory();
    }
}
