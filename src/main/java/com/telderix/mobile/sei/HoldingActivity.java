/*
 * Keeps a list of portfolio holdings and a bottom-sheet summary in step with the portfolio chosen
 * in the toolbar spinner. Picking an entry stores its code and name in MyApplication and calls
 * reloadData, which starts an AsyncFetchTask that receives the zero-holding filter flag. The
 * result comes back in onDataLoaded, which stores the ApiResult, refills the summary views and
 * replaces the list held by HoldingAdapter. onResume rebuilds the spinner or refetches when
 * MyApplication's change flags are set, and clears those flags. The filter flag persists in the
 * "holding" preferences under FILTER_REC, and tapping the summary cycles through six totals.
 */
package com.telderix.mobile.sei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HoldingAdapter;
import app.drive.StockUtils;
import app.listener.DataCallback;
import db.PortfolioStore;
import model.ApiResult;
import model.Holding;
import task.AsyncFetchTask;

/**
 * Lists the holdings of the portfolio picked in the toolbar spinner, with a swipe-to-refresh list
 * and a bottom sheet of portfolio totals. Fetch results come back through
 * DataCallback.onDataLoaded.
 */
public class HoldingActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,DataCallback {

  /**
   * Replaced by each onDataLoaded result. Before the chart screen opens, this list is put in
   * MyApplication's data store, which is where the chart screen reads it.
   */
  private List<Holding> holdings;
  private ApiResult apiResult;
  private HoldingAdapter     holdingAdapter;
  private SwipeRefreshLayout refreshLayout;
  private FirebaseAnalytics  analytics;
  private FloatingActionButton addFab;
  private Menu          menu;
  private Spinner       spinner;
  /**
   * Parallel to displayNames: index i of both arrays comes from the same store row and matches
   * spinner position i.
   */
  private String[]      optionCodes;
  private String[]      displayNames;
  private int selectedIndex;

  /**
   * Static, so it is shared by every instance. It is false while a fetch is in flight and true
   * once onDataLoaded has run.
   */
  static boolean dataLoaded = false;

  /**
   * Rereads the portfolio list on every call, so onResume can also use it when the list has
   * changed. The support action bar must already be set, because the adapter is built on its
   * themed context so the dropdown matches the toolbar.
   */
  private ArrayAdapter<String> buildSpinnerAdapter() {
    loadOptions();
    Context context = getSupportActionBar().getThemedContext();
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_spinner_dropdown_item, displayNames);
    adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    return adapter;
  }

  /**
   * Each stored row is split on '|' with limit -1, which keeps empty trailing fields: "P1|Growth"
   * gives code "P1" and name "Growth", and "P1|" gives an empty name. A row with no '|' yields one
   * part, so reading parts[1] throws ArrayIndexOutOfBoundsException. The store is closed right
   * after the read, before any parsing.
   */
  private void loadOptions() {
    PortfolioStore portfolioStore = new PortfolioStore(this);
    portfolioStore.open();
    List<String> options = portfolioStore.getPortfolios();
    portfolioStore.close();
    optionCodes = new String[options.size()];
    displayNames = new String[options.size()];
    int index = 0;
    for (String option : options) {
      String[] parts = option.split("\\|", -1);
      optionCodes[index] = parts[0];
      displayNames[index] = parts[1];
      index++;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_holding);

    Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    // Must come after setSupportActionBar, because building the spinner adapter calls
    // getSupportActionBar.
    setupSpinner();

    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    analytics = FirebaseAnalytics.getInstance(this);

    addFab = (FloatingActionButton) findViewById(R.id.holding_fab_add);
    addFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        analytics.logEvent("add_trx_from_holding", null);
        // Opens the search screen in mode "A". FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // SearchActivity in this task forward and finishes the activities above it, instead of
        // stacking a second one.
        Intent intent = new Intent(HoldingActivity.this, SearchActivity.class);
        intent.putExtra("search_type", "A");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });

    BottomSheetBehavior sheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_holding));
    sheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
        // Shrinks the add button as the sheet opens. slideOffset 0 (collapsed) keeps scale 1, 0.5
        // gives half size, and 1 (expanded) scales it to 0. Zero duration makes the scale follow
        // the drag without lag.
        addFab.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset)
                .setDuration(0).start();
      }

      @Override
      public void onStateChanged(View bottomSheet, int newState) {
      }
    });

    // The summary views must be bound before refreshSummary writes to them. On first creation
    // apiResult is still null, so refreshSummary changes nothing until a fetch returns.
    bindSummaryViews();
    refreshSummary();

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.holding_swipe_container);
    refreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark);
    refreshLayout.setOnRefreshListener(this);

    // Pixel offsets: the progress circle starts 200 above the top edge and comes to rest 16 below
    // it, and false means it is not scaled.
    refreshLayout.setProgressViewOffset(false, -200, 16);

    // This is replaced wholesale in onDataLoaded and handed to the adapter through
    // setHoldings.
    holdings = new ArrayList<Holding>();

    holdingAdapter = new HoldingAdapter(this, holdings);
    ListView listView = (ListView) findViewById(R.id.holding_list_view);
    listView.setAdapter(holdingAdapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position maps straight into the adapter, so the tapped Holding comes from the
        // list setHoldings last supplied. The detail screen gets preformatted strings, with "p"
        // appended to the average price.
        Holding holding = (Holding) holdingAdapter.getItem(position);

        Intent intent = new Intent(HoldingActivity.this, TrxHistoryActivity.class);
        intent.putExtra("stock", holding.symbol);
        intent.putExtra("code", holding.symbol);
        intent.putExtra("on_hand", StockUtils.quantityFormat.format(holding.quantity));
        intent.putExtra("avg_price", StockUtils.priceFormat.format(holding.averagePrice) + "p");
        intent.putExtra("invested_value", StockUtils.currencyFormat.format(holding.cost));
        intent.putExtra("realized_gainloss", StockUtils.currencyFormat.format(holding.realizedGainLoss));
        intent.putExtra("total_dividend", StockUtils.currencyFormat.format(holding.dividendReceived));
        startActivity(intent);
      }
    });

    SharedPreferences prefs = getSharedPreferences("holding", Context.MODE_PRIVATE);
    // Restores the filter saved by the filter menu action. The default, false, shows every
    // holding, and onCreateOptionsMenu picks the filter icon from this value.
    hideZeroHoldings = prefs.getBoolean("FILTER_REC", false);
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "holding");
    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
    getMenuInflater().inflate(R.menu.holding, menu);
    MenuItem filterItem = menu.findItem(R.id.action_filter);
    filterItem.setIcon(ContextCompat.getDrawable(this,
            hideZeroHoldings ? R.drawable.ic_menu_sort_by_size_on : R.drawable.ic_menu_sort_by_size));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    switch (item.getItemId()) {
      case R.id.action_manage :
        intent = new Intent(this, WatchlistActivity.class);
        startActivity(intent);
        return true;
      case R.id.action_chart :
        // The chart fragment in HoldingGraphActivity builds its rows from this data-store field,
        // so the current list must be stored before the chart starts.
        MyApplication.getDataStore().holdings = holdings;
        intent = new Intent(this, HoldingGraphActivity.class);
        startActivity(intent);
        return true;
      case R.id.action_filter :
        // The fetch applies the filter, receiving the flag as its second argument, so toggling
        // triggers a refetch instead of filtering the rows on screen. commit writes the preference
        // synchronously, so the next onCreate reads the new value.
        hideZeroHoldings = !hideZeroHoldings;
        String message = "";
        if (hideZeroHoldings) {
          item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_sort_by_size_on));
          message = "Hide zero holding records";
        } else {
          item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_menu_sort_by_size));
          message = "Show all holding records";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        fetchPortfolio("Y");
        SharedPreferences prefs = getSharedPreferences("holding", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FILTER_REC", hideZeroHoldings).commit();
        return true;
      case android.R.id.home :
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each flag is cleared before it is acted on, so one change causes one rebuild or one reload.
    if (MyApplication.portfolioListChanged) {
      MyApplication.portfolioListChanged = false;
      spinner.setAdapter(buildSpinnerAdapter());
    }
    // Either flag leads to a single reload, with refresh "N".
    if (MyApplication.holdingsChanged || MyApplication.dataChanged) {
      MyApplication.holdingsChanged = false;
      MyApplication.dataChanged = false;
      reloadData();
    }
  }

  @Override
  public void onRefresh() {
    fetchPortfolio("Y");
  }

  public void reloadData() {
    fetchPortfolio("N");
  }

  /**
   * Shows the refresh indicator, which only onDataLoaded hides. The second argument carries
   * the zero-holding filter as "Y"/"N". A pull-to-refresh passes "Y" as the last argument;
   * reloadData passes "N". A fetch still running for an earlier pick is cancelled, so only the
   * newest one sets the holdings.
   */
  public void fetchPortfolio(String refresh) {
    // Cleared here because this fetch already brings the holdings up to date, so onResume does not
    // start a second reload for the same change.
    MyApplication.holdingsChanged = false;
    dataLoaded = false;
    refreshLayout.setRefreshing(true);
    // Only the latest task is kept in the field. An older one is asked to cancel, without
    // interrupting its thread, before the new task replaces it.
    if (asyncFetch != null) asyncFetch.cancel(false);
    asyncFetch = new AsyncFetchTask(this);
    // Arguments in order: "5", the zero-holding filter as "Y" or "N", and the refresh flag. The
    // thread-pool executor lets this task run alongside other AsyncTasks instead of waiting behind
    // them on the serial executor.
    asyncFetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "5",
            hideZeroHoldings ? "Y" : "N", refresh);
  }

  /**
   * Null until the first fetch; after that, the most recently started task.
   */
  private AsyncFetchTask asyncFetch;

  @Override
  public void onDataLoaded(ApiResult apiResult) {
    dataLoaded   = true;
    this.apiResult = apiResult;
    // apiResult must be assigned before refreshSummary runs, since refreshSummary does nothing
    // while it is null.
    refreshSummary();
    holdings = this.apiResult.holdings;
    // The adapter's list is replaced rather than edited in place, so this field and the adapter
    // now point at the same new list.
    holdingAdapter.setHoldings(holdings);
    refreshLayout.setRefreshing(false);
  }
  /**
   * Which total the sheet header shows, from 0 to 5. cycleSummaryMode advances it and
   * updateSummaryLabel maps it to a label and value.
   */
  private int summaryMode = 0;
  private boolean hideZeroHoldings = false;
  private TextView labelView;
  private TextView valueView;
  private TextView marketValueView;
  private TextView unrealizedView;
  private TextView todayGainLossView;
  private TextView dividendView;
  private TextView investedView;

  /**
   * Adds "+" unless the text already contains "-": "12.50" becomes "+12.50" and "-3.00" stays as
   * it is. A formatted zero also gets "+", because the test is on the formatted string.
   */
  private String formatSigned(String value) {
    if (value.indexOf("-") > -1) {
      return value;
    }
    return "+" + value;
  }

  private void bindSummaryViews() {
    labelView         = (TextView) findViewById(R.id.holding_sheet_label);
    valueView         = (TextView) findViewById(R.id.holding_sheet_value);
    marketValueView   = (TextView) findViewById(R.id.holding_sheet_market_value);
    unrealizedView    = (TextView) findViewById(R.id.holding_sheet_unrealized_gainloss);
    todayGainLossView = (TextView) findViewById(R.id.holding_sheet_today_gainloss);
    dividendView      = (TextView) findViewById(R.id.holding_sheet_dividend);
    investedView      = (TextView) findViewById(R.id.holding_sheet_invested_amount);
  }
/**
 * The listener indexes optionCodes and displayNames by position, which works because the same
 * loadOptions call that built the adapter filled both arrays. Each pick stores the code and name
 * in MyApplication, then reloads.
 */
private void setupSpinner() {
  spinner = (Spinner) findViewById(R.id.toolbar_spinner);
  spinner.setAdapter(buildSpinnerAdapter());

  spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      selectedIndex = position;
      MyApplication.selectedPortfolioCode = optionCodes[position];
      MyApplication.selectedPortfolioName = displayNames[position];
      reloadData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
      // do nothing
    }
  });
}
  /**
   * Fills the five detail rows and the header from the last result, and does nothing before the
   * first result arrives. The unrealized row shows the signed amount followed by the percent in
   * parentheses.
   */
  private void refreshSummary() {
    if (apiResult != null) {
      marketValueView.setText(StockUtils.amountFormat.format(apiResult.marketValue));
      unrealizedView.setText(formatSigned(StockUtils.amountFormat.format(apiResult.unrealizedGainLoss))
              + "(" + StockUtils.percentFormat.format(apiResult.unrealizedGainLossPercent) + ")");
      todayGainLossView.setText(formatSigned(StockUtils.amountFormat.format(apiResult.todayGainLoss)));
      dividendView.setText(StockUtils.amountFormat.format(apiResult.dividendReceived));
      investedView.setText(StockUtils.amountFormat.format(apiResult.investedAmount));
      updateSummaryLabel();
    }
  }

  /**
   * Required by DataCallback; this activity does nothing with it.
   */
  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
  }

  /**
   * Takes a View so it can serve as a click handler declared in a layout; all it does is advance
   * the summary mode.
   */
  public void onSwitchData(View v) {
    cycleSummaryMode();
  }

  public void cycleSummaryMode() {
    summaryMode++;
    // Wraps after the last mode: 4 goes to 5, then 5 would become 6 and is reset to 0, so modes
    // run from 0 to 5.
    summaryMode = summaryMode > 5 ? 0 : summaryMode;
    updateSummaryLabel();
    // The adapter's cycle advances on every tap, even while no result is loaded and the header
    // stays unchanged.
    holdingAdapter.advanceCycle();
  }

  /**
   * Modes 0 to 4 map to market value, unrealized amount, unrealized percent, today's change and
   * dividends, and the default branch covers mode 5, the invested amount. Gain and change values
   * go through formatSigned, the others do not. Nothing is written while apiResult is null.
   */
  private void updateSummaryLabel() {
    Resources res = getResources();
    if (apiResult != null) {
      switch (summaryMode) {
        case 0:
          labelView.setText(res.getString(R.string.port_market_value));
          valueView.setText(StockUtils.amountFormat.format(apiResult.marketValue));
          break;
        case 1:
          labelView.setText(res.getString(R.string.port_unrealized_gainloss));
          valueView.setText(formatSigned(StockUtils.amountFormat.format(apiResult.unrealizedGainLoss)));
          break;
        case 2:
          labelView.setText(res.getString(R.string.port_unrealized_gainloss_p));
          valueView.setText(formatSigned(StockUtils.percentFormat.format(apiResult.unrealizedGainLossPercent)));
          break;
        case 3:
          labelView.setText(res.getString(R.string.port_today_gainloss));
          valueView.setText(formatSigned(StockUtils.amountFormat.format(apiResult.todayGainLoss)));
          break;
        case 4:
          labelView.setText(res.getString(R.string.port_dividend_received));
          valueView.setText(StockUtils.amountFormat.format(apiResult.dividendReceived));
          break;
        default:
          labelView.setText(res.getString(R.string.port_invested_amount));
          valueView.setText(StockUtils.amountFormat.format(apiResult.investedAmount));
      }
    }
  }
}
