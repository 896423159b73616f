/*
 * Shows one stock's quote on a single screen, reading code, number and where from the launching
 * intent. refreshQuote starts two background fetches in parallel, and their callbacks land in
 * onDataLoaded, which fills the text views and colors the panel, and onChartData, which draws a
 * price and volume time chart. The period buttons set chartPeriod, which is read both by the chart
 * request and by the axis label format. The menu, the T button and the FAB open other screens and
 * pass the quote's symbol, the number or the code. For codes on the BO exchange, a separate Volley
 * request may replace number with a value matched from the response.
 */
package com.telderix.mobile.sei;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import db.PortfolioStore;

import util.RequestSingleton;
import app.drive.StockUtils;

import app.listener.DataCallback;
import app.listener.DataListener;

import market.QuotePatterns;

import model.ApiResult;
import model.Quote;

import task.AsyncFetchTask;
import task.QuoteTask;

public class QuoteDetailActivity extends AppCompatActivity implements DataCallback, DataListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = QuoteDetailActivity.class.getName();

    private Toolbar toolbar;

    /**
     * Toggled by the favourite menu item but also overwritten from the store in
     * updateFavouriteIcon, so the toggle flips whatever value was last read there.
     */
    private boolean favourite = false;
    private FirebaseAnalytics analytics;
    /**
     * Null until onCreateOptionsMenu runs; uiHandler and updateFavouriteIcon both check it so they
     * can run before the menu exists.
     */
    private Menu menu;

    private TextView companyNameText;
    private TextView openText;
    private TextView prevCloseText;
    private TextView lastText;
    private TextView changeText;
    private TextView changePercentText;
    private TextView volumeText;
    private TextView dayHighText;
    private TextView dayLowText;
    private TextView yearHighText;
    private TextView yearLowText;
    private TextView marketCapText;
    private TextView peText;
    private TextView epsText;
    private TextView lastTradedTimeText;

    private LinearLayout chartLayout;
    private ProgressBar progressBar;

    private Button oneDayButton;
    private Button fiveDayButton;
    private Button oneMonthButton;
    private Button sixMonthButton;
    private Button oneYearButton;
    private Button fiveYearButton;
    private Button chartButton;

    private FloatingActionButton addButton;

    private RelativeLayout panel;

    private boolean fromPortfolio = false;
    /**
     * Null until onDataLoaded receives a non-empty list; the menu handler and the FAB do nothing
     * while it is null.
     */
    private Quote quote;
    private String code;
    /**
     * Starts as the intent extra and may be replaced later by loadBseNumber; the company info,
     * officers and Google headlines screens and the T button use it instead of the symbol.
     */
    private String number;
    private String where;

    /**
     * Index set in onClick: 0 is 1D, 1 is 5D, 2 is 1M, 3 is 6M, 4 is 1Y and 5 is 5Y. It is sent as
     * text to QuoteTask, picks the label format, and 0 also pins the x axis end to 15:40.
     */
    private int chartPeriod = 0;

    /**
     * When true as the menu is built, seven data items start disabled and uiHandler turns them
     * back on.
     */
    private boolean restricted = false;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Any message, whatever its what field, re-enables the same seven items that
     * onCreateOptionsMenu disables; before the menu exists it does nothing.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (menu != null) {
                menu.findItem(R.id.action_company_info).setEnabled(true);
                menu.findItem(R.id.action_financial_statistics).setEnabled(true);
                menu.findItem(R.id.action_officers).setEnabled(true);
                menu.findItem(R.id.action_recent_price).setEnabled(true);
                menu.findItem(R.id.action_income_statement).setEnabled(true);
                menu.findItem(R.id.action_balance_sheet).setEnabled(true);
                menu.findItem(R.id.action_cash_flow).setEnabled(true);
            }
        }
    };

    /**
     * Converts the screen width from pixels to dp, because the adaptive banner size takes a width
     * in dp. Example: 1080 px at density 2.625 gives 411.43, which the int cast truncates to 411.
     */
    private AdSize buildAdSize() {
        // The screen width in dp is used as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get Ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, and code should be set because it feeds the
        // title, the exchange check and every fetch.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quote_detail);

        Bundle extras = getIntent().getExtras();
        code = extras.getString("code");
        number = extras.getString("number");
        where = extras.getString("where");

        // Only BO codes trigger the lookup, and its response arrives later on the main thread, so
        // number may still hold the extra's value (or null) when the user first taps.
        if (isBseCode(code)) {
            String codeBse = StockUtils.toBseCode(code);
            loadBseNumber(codeBse);
        }

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(code);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int primaryColor = ContextCompat.getColor(this, R.color.Grey);
        ColorDrawable cd = new ColorDrawable(primaryColor);
        getSupportActionBar().setBackgroundDrawable(cd);

        // Replaces the quote held in the application's data store with an empty Quote every time
        // this screen is created.
        MyApplication.getDataStore().quote = new Quote();

        // Google Mobile Ads
        ViewGroup adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // The banner is built in code and given its size before loadAd, since an ad view needs a
        // size before it can load.
        BaseAdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_id));
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(buildAdSize());
        adView.loadAd(adRequest);

        analytics = FirebaseAnalytics.getInstance(this);

        StockUtils.applyTheme(this);

        fromPortfolio = false;
        // Comparing from the literal side means a missing where extra just leaves fromPortfolio
        // false.
        if ("p".equals(where)) {
            fromPortfolio = true;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_quote_detail);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(this);

        // Offsets are in pixels: the spinner starts 200 px above the top and settles 16 px below
        // it.
        refreshLayout.setProgressViewOffset(false, -200, 16);

        addButton = (FloatingActionButton) findViewById(R.id.quote_detail_fab_add);
        oneDayButton = (Button) findViewById(R.id.quote_detail_btn_chart_1D);
        fiveDayButton = (Button) findViewById(R.id.quote_detail_btn_chart_5D);
        oneMonthButton = (Button) findViewById(R.id.quote_detail_btn_chart_1M);
        sixMonthButton = (Button) findViewById(R.id.quote_detail_btn_chart_6M);
        oneYearButton = (Button) findViewById(R.id.quote_detail_btn_chart_1Y);
        fiveYearButton = (Button) findViewById(R.id.quote_detail_btn_chart_5Y);
        chartButton = (Button) findViewById(R.id.quote_detail_btn_chart_T);

        // All seven buttons and the FAB share onClick, which tells them apart by view id.
        addButton.setOnClickListener(this);
        oneDayButton.setOnClickListener(this);
        oneMonthButton.setOnClickListener(this);
        sixMonthButton.setOnClickListener(this);
        oneYearButton.setOnClickListener(this);
        fiveYearButton.setOnClickListener(this);
        fiveDayButton.setOnClickListener(this);
        chartButton.setOnClickListener(this);

        // A neutral grey until showQuote picks green, red or orange from the loaded change.
        setStatusBarColor(ContextCompat.getColor(this, R.color.price_grey_dark));

        // Must run before refreshQuote, because the chart callback writes into chartLayout and
        // progressBar.
        bindViews();

        refreshQuote();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "quote_detail");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so uiHandler and updateFavouriteIcon can reach menu items after this call returns.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quote_detail, menu);

        // Sets the star from the store right away, so it shows the correct state before any quote
        // loads.
        updateFavouriteIcon();

        if (restricted) {
            menu.findItem(R.id.action_company_info).setEnabled(false);
            menu.findItem(R.id.action_financial_statistics).setEnabled(false);
            menu.findItem(R.id.action_officers).setEnabled(false);
            menu.findItem(R.id.action_recent_price).setEnabled(false);
            menu.findItem(R.id.action_income_statement).setEnabled(false);
            menu.findItem(R.id.action_balance_sheet).setEnabled(false);
            menu.findItem(R.id.action_cash_flow).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until a quote has loaded, every item is consumed without action, including the up arrow.
        if (quote == null) return true;

        Intent intent;

        // Most items pass quote.symbol as "stock"; company info, officers and Google headlines
        // pass number, and Yahoo headlines passes code.
        switch (item.getItemId()) {

            case R.id.action_note:
                intent = new Intent(this, NoteActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_dividends:
                intent = new Intent(this, DividendActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_market_pulse:
                intent = new Intent(this, MarketPulseActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_financial_statistics:
                intent = new Intent(this, FinStatisticActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_company_info:
                intent = new Intent(this, CompanyInfoActivity.class);
                intent.putExtra("stock", number);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_officers:
                intent = new Intent(this, OfficerActivity.class);
                intent.putExtra("stock", number);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_recent_price:
                intent = new Intent(this, HistoricPriceActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_headlines:
                intent = new Intent(this, HeadlineActivity.class);
                intent.putExtra("stock", code);
                intent.putExtra("name", quote.name);
                intent.putExtra("source", "yahoo");
                startActivity(intent);
                return true;

            case R.id.action_google_headlines:
                intent = new Intent(this, HeadlineActivity.class);
                intent.putExtra("stock", number);
                intent.putExtra("name", quote.name);
                intent.putExtra("source", "google");
                startActivity(intent);
                return true;

            case R.id.action_stock_tweets:
                intent = new Intent(this, StockTweetsActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                startActivity(intent);
                return true;

            case R.id.action_income_statement:
                intent = new Intent(this, StatementActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                intent.putExtra("type", "16"); // income statement
                startActivity(intent);
                return true;

            case R.id.action_balance_sheet:
                intent = new Intent(this, StatementActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                intent.putExtra("type", "17"); // balance sheet
                startActivity(intent);
                return true;

            case R.id.action_cash_flow:
                intent = new Intent(this, StatementActivity.class);
                intent.putExtra("stock", quote.symbol);
                intent.putExtra("name", quote.name);
                intent.putExtra("type", "18"); // cash flow
                startActivity(intent);
                return true;

            case R.id.action_favourite:
                // A quote the service didn't know comes back without a symbol: nothing to store.
                if (quote != null && quote.symbol != null) {
                    // The flag flips first, and that new value decides whether the symbol's key is
                    // added to the store or removed from it.
                    favourite = !favourite;
                    String toastMsg;
                    PortfolioStore store = new PortfolioStore(this);
                    if (favourite) {
                        store.addStock(StockUtils.toKey(quote.symbol), quote.name);
                        toastMsg = " added to Watchlist";
                    } else {
                        store.remove(StockUtils.toKey(quote.symbol));
                        toastMsg = " removed from Watchlist";
                    }
                    // Raises the application-wide refreshNeeded flag after the watchlist changes.
                    MyApplication.refreshNeeded = true;
                    // Re-reads membership from the store, keyed by code, so the icon and favourite
                    // follow the store rather than the flag flipped above.
                    updateFavouriteIcon();
                    Toast.makeText(this, quote.name + toastMsg, Toast.LENGTH_LONG).show();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        // Items not matched above fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 0.0 whenever change is null or not a plain number. Example: "-2.35" gives -2.35,
     * while "--" throws, is caught and gives 0.0, which showQuote turns into orange.
     */
    private double parsePriceChange() {
        double priceChange = 0.0;
        try {
            priceChange = Double.valueOf(quote.change);
        } catch (Exception e) {
            // Do nothing
        }
        return priceChange;
    }

    /**
     * Adds a GET request to the shared Volley queue. On success, the first match of numberPattern
     * in the body becomes number. No match or a network error leaves number as it was.
     */
    private void loadBseNumber(String codeBse) {

        String url = "http://www.bseindia.com/SiteCache/1D/GetQuoteData.aspx?Type=EQ&text=" + codeBse;

        StringRequest request = null;

        request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Matcher m = QuotePatterns.numberPattern.matcher(response);
                        if (m.find()) {
                            number = m.group();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Failures are ignored.
                    }
                });

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    private boolean isBseCode(String code) {
        // True only when StockUtils.getExchange(code) returns exactly "BO"; because equals is
        // called on the literal, a null exchange just gives false.
        if ("BO".equals(StockUtils.getExchange(code))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing here; this screen has no bitmap to show.
     */
    @Override
    public void onBitmapLoaded(Bitmap image) {
    }

    /**
     * Series of values keyed by date, one per chart scale.
     */
    private class PriceSeries extends XYSeries {

        public PriceSeries(String title, int scaleNumber) {
            super(title, scaleNumber);
        }

        @Override
        protected double getPadding() {
            return 1;
        }

        /**
         * The Date is stored as epoch milliseconds on the x axis, which is the form the time chart
         * built in drawChart reads.
         */
        public synchronized void addPoint(Date x, double y) {
            super.add(x.getTime(), y);
        }
    }

    /**
     * Builds price on scale 0 and volume on scale 1 over the same dates, sizes both y axes, styles
     * the chart for day or night mode, and then swaps the new chart view into chartLayout.
     */
    private void drawChart(ApiResult result) {
        PriceSeries priceSeries = new PriceSeries("", 0);
        PriceSeries volumeSeries = new PriceSeries("", 1);

        Quote chartQuote = result.quote;
        List<Float> closePrices = chartQuote.closes;
        List<Float> volumes = chartQuote.volumes;
        List<Date> dates = chartQuote.dates;

        // The loop runs by the size of closes. A shorter dates or volumes list, or a null value
        // that fails to unbox, throws and is caught. Since both adds share one try, a point whose
        // volume fails still keeps its price.
        for (int i = 0; i < closePrices.size(); i++) {
            try {
                priceSeries.addPoint(dates.get(i), closePrices.get(i));
                volumeSeries.addPoint(dates.get(i), volumes.get(i));
            } catch (Throwable e) {
                // Points that cannot be read are skipped.
            }
        }

        // 15:40 on the last day of the data
        Calendar calendar = Calendar.getInstance();
        // The date is taken from the last price point and then moved to 15:40 that same day.
        calendar.setTime(new Date((long) priceSeries.getMaxX()));
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 40);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Pads by a fifth of the spread. Example: max 110 and min 100 give extra 2, so yMax 112
        // and yMin 98.
        double extra = (priceSeries.getMaxY() - priceSeries.getMinY()) / 5.0;
        double yMax = priceSeries.getMaxY() + extra;
        double yMin = priceSeries.getMinY() - extra;

        // With equal highs and lows the spread and extra are 0, so the axis would have no height;
        // starting it at 0 instead means all closes at 50 draw on an axis from 0 to 50.
        if (yMin == yMax) yMin = 0;

        // The * 8 keeps the volume series low on the chart.
        double volumeAxisMax = volumeSeries.getMaxY() * 8;

        // Example: a peak volume of 1,000,000 sets the volume axis to 8,000,000, so the tallest
        // volume fill reaches only an eighth of the plot height.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(0, priceSeries);
        dataset.addSeries(1, volumeSeries);

        XYSeriesRenderer priceRenderer = new XYSeriesRenderer();
        priceRenderer.setLineWidth(1);
        priceRenderer.setColor(Color.DKGRAY);
        XYSeriesRenderer.FillOutsideLine priceFill = new XYSeriesRenderer.FillOutsideLine
                (XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        // Night mode uses a darker fill under the price line so it stays visible on a dark
        // background.
        String fillColor = StockUtils.isNightMode() ? "#757575" : "#C2CBCE";
        priceFill.setColor(Color.parseColor(fillColor));
        priceRenderer.addFillOutsideLine(priceFill);

        XYSeriesRenderer volumeRenderer = new XYSeriesRenderer();
        volumeRenderer.setColor(Color.DKGRAY);
        XYSeriesRenderer.FillOutsideLine volumeFill = new XYSeriesRenderer.FillOutsideLine
                (XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        volumeFill.setColor(Color.parseColor("#9D9D93"));
        volumeRenderer.addFillOutsideLine(volumeFill);
        volumeRenderer.setLineWidth(2);

        // Built for two scales; renderer indices 0 and 1 must match the series indices added to
        // the dataset above.
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer(2);
        multipleRenderer.addSeriesRenderer(0, priceRenderer);
        multipleRenderer.addSeriesRenderer(1, volumeRenderer);

        // Alpha 0 makes the margins transparent, so the layout's own background shows around the
        // plot.
        multipleRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        int color = Color.BLACK;
        if (StockUtils.isNightMode()) {
            color = Color.WHITE;
        }
        multipleRenderer.setPanEnabled(false, false);
        multipleRenderer.setAxesColor(color);
        multipleRenderer.setLabelsColor(color);
        multipleRenderer.setXLabelsColor(color);
        multipleRenderer.setYLabelsColor(0, color);
        // The volume axis labels are made transparent, so only price values show on the y axis.
        multipleRenderer.setYLabelsColor(1, Color.TRANSPARENT);

        multipleRenderer.setLabelsTextSize(StockUtils.toPixels(11));

        multipleRenderer.setXLabels(6);
        multipleRenderer.setYAxisMax(yMax, 0);
        multipleRenderer.setYAxisMin(yMin, 0);
        multipleRenderer.setYAxisMax(volumeAxisMax, 1);
        multipleRenderer.setYAxisMin(0.0, 1);

        multipleRenderer.setShowGrid(true);
        multipleRenderer.setShowLegend(false);

        // Only the 1D chart gets a fixed end of 15:40 on both scales, so an intraday chart leaves
        // room up to that time; the other periods end where the data ends.
        if (chartPeriod == 0) {
            multipleRenderer.setXAxisMax(calendar.getTimeInMillis(), 0);
            multipleRenderer.setXAxisMax(calendar.getTimeInMillis(), 1);
        }

        multipleRenderer.setInScroll(true);

        View chartView = ChartFactory.getTimeChartView(this, dataset, multipleRenderer, chartDateFormat());

        // The old chart view is removed before the new one is added, so the layout never holds
        // more than one chart.
        progressBar.setVisibility(View.INVISIBLE);
        chartLayout.removeAllViews();
        chartLayout.addView(chartView);
    }

    // 1D 5D 1M 6M 1Y 5Y
    private String chartDateFormat() {
        // The default covers 5Y (index 5) and any other index. Note that hh is 12-hour time, so
        // 15:40 shows as 03:40 on the 1D chart.
        String format = "yyyy";
        switch (chartPeriod) {
            case 0:
                format = "hh:mm";
                break;
            case 1:
            case 2:
                format = "dd MMM";
                break;
            case 3:
            case 4:
                format = "MMM, yy";
                break;
        }
        return format;
    }

    private void updateFavouriteIcon() {
        if (menu != null) {
            MenuItem favouriteIcon = menu.findItem(R.id.action_favourite);
            if (favouriteIcon != null) {
                PortfolioStore store = new PortfolioStore(this);
                // Membership is checked against code, and both favourite and the star icon follow
                // the result.
                favourite = store.contains(code);
                int icon = favourite ? R.drawable.btn_rating_star_on_mtrl_alpha :
                        R.drawable.btn_rating_star_off_normal_holo_light;
                favouriteIcon.setIcon(ContextCompat.getDrawable(this, icon));
            }
        }
    }

    @Override
    public void onChartData(ApiResult result) {
        drawChart(result);
    }

    @Override
    public void onDataLoaded(ApiResult result) {
        // Only the first quote is used. An empty list leaves the previous quote and views in
        // place, but the refresh spinner stops either way.
        if (result.quotes.size() > 0) {
            quote = result.quotes.get(0);
            showQuote();
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A swipe starts both the quote fetch and the chart fetch again.
        refreshQuote();
    }

    /**
     * Each tap starts a new task and cancels the one still running, so the chart of the newest
     * period is the one that stays visible.
     */
    public void loadChart() {
        progressBar.setVisibility(View.VISIBLE);
        // cancel(false) marks the old task cancelled without interrupting its background work. The
        // period goes in as text, so 6M is sent as "3".
        if (chartTask != null) chartTask.cancel(false);
        chartTask = new QuoteTask(this);
        chartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", code, "" + chartPeriod);
    }

    /**
     * The most recent chart task, shared by loadChart and refreshQuote so that either one can
     * cancel the other's earlier task.
     */
    private QuoteTask chartTask;

    /**
     * The quote fetch and the chart fetch run in parallel, so onDataLoaded and onChartData can
     * arrive in either order.
     */
    public void refreshQuote() {
        // Only onDataLoaded turns the spinner off; chart results never touch it.
        refreshLayout.setRefreshing(true);
        // A new quote fetch starts on each refresh, and earlier ones are not cancelled.
        new AsyncFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", code);
        if (chartTask != null) chartTask.cancel(false);
        chartTask = new QuoteTask(this);
        chartTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", code, "" + chartPeriod);
    }

    /**
     * Puts all seven buttons back to the unselected look: light background, or dark grey in night
     * mode, with grey text. onClick then highlights the chosen one.
     */
    private void resetChartButtons() {
        int buttonColor = Color.parseColor("#F1F3FB");
        int textColor = ContextCompat.getColor(this, android.R.color.darker_gray);

        boolean darkEnabled = StockUtils.isNightMode();

        if (darkEnabled) {
            buttonColor = Color.parseColor("#555555");
        }

        oneDayButton.setBackgroundColor(buttonColor);
        oneMonthButton.setBackgroundColor(buttonColor);
        sixMonthButton.setBackgroundColor(buttonColor);
        oneYearButton.setBackgroundColor(buttonColor);
        fiveYearButton.setBackgroundColor(buttonColor);
        fiveDayButton.setBackgroundColor(buttonColor);
        chartButton.setBackgroundColor(buttonColor);

        oneDayButton.setTextColor(textColor);
        oneMonthButton.setTextColor(textColor);
        sixMonthButton.setTextColor(textColor);
        oneYearButton.setTextColor(textColor);
        fiveYearButton.setTextColor(textColor);
        fiveDayButton.setTextColor(textColor);
        chartButton.setTextColor(textColor);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the T button and the FAB, which return before the highlight step.
        TextView button = null;

        int id = view.getId();
        // The T button and the FAB open another screen, so the highlighted period button is kept.
        if (id != R.id.quote_detail_btn_chart_T && id != R.id.quote_detail_fab_add) resetChartButtons();

        // Each period case logs its own analytics event, sets chartPeriod and paints its button
        // black. After the switch, that button's text turns white and the chart reloads. An
        // unknown id resets the buttons and reloads the current period.
        switch (view.getId()) {

            case R.id.quote_detail_btn_chart_1D:
                analytics.logEvent("view_chart_1D", null);
                chartPeriod = 0;
                oneDayButton.setBackgroundColor(Color.BLACK);
                button = oneDayButton;
                break;
            case R.id.quote_detail_btn_chart_5D:
                analytics.logEvent("view_chart_5D", null);
                chartPeriod = 1;
                fiveDayButton.setBackgroundColor(Color.BLACK);
                button = fiveDayButton;
                break;
            case R.id.quote_detail_btn_chart_1M:
                analytics.logEvent("view_chart_1M", null);
                chartPeriod = 2;
                oneMonthButton.setBackgroundColor(Color.BLACK);
                button = oneMonthButton;
                break;
            case R.id.quote_detail_btn_chart_6M:
                analytics.logEvent("view_chart_6M", null);
                chartPeriod = 3;
                sixMonthButton.setBackgroundColor(Color.BLACK);
                button = sixMonthButton;
                break;
            case R.id.quote_detail_btn_chart_1Y:
                analytics.logEvent("view_chart_1Y", null);
                chartPeriod = 4;
                oneYearButton.setBackgroundColor(Color.BLACK);
                button = oneYearButton;
                break;
            case R.id.quote_detail_btn_chart_5Y:
                analytics.logEvent("view_chart_5Y", null);
                chartPeriod = 5;
                fiveYearButton.setBackgroundColor(Color.BLACK);
                button = fiveYearButton;
                break;
            case R.id.quote_detail_btn_chart_T:
                // Does nothing until number is known, because ChartActivity gets number, code and
                // the current period.
                if (number != null) {
                    analytics.logEvent("add_trx_from_quote", null);
                    Intent intent = new Intent(this, ChartActivity.class);
                    intent.putExtra("stock", number);
                    intent.putExtra("code", code);
                    intent.putExtra("period", chartPeriod);
                    startActivity(intent);
                }
                return;
            case R.id.quote_detail_fab_add:
                // Passes the last price text, the name, and the symbol under the "number" key, and
                // only once a quote has loaded.
                if (quote != null) {
                    Intent intent = new Intent(this, AddTrxActivity.class);
                    intent.putExtra("price", quote.lastPrice);
                    intent.putExtra("name", quote.name);
                    intent.putExtra("number", quote.symbol);
                    startActivity(intent);
                }
                return;
            default:
                break;
        }

        if (button != null) {
            button.setTextColor(Color.WHITE);
        }

        loadChart();
    }

    private void setStatusBarColor(int androidStatusBarColor) {
        // The call works only on API 21 and up, and on older versions the bar keeps its color. The
        // system bar background flag must be set and translucency cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(androidStatusBarColor);
        }
    }

    /**
     * Caches every view that showQuote and drawChart write to; these fields are null until this
     * runs.
     */
    private void bindViews() {
        panel = (RelativeLayout) findViewById(R.id.quote_detail_panel);
        companyNameText = (TextView) findViewById(R.id.quote_detail_text_company_name);
        lastTradedTimeText = (TextView) findViewById(R.id.quote_detail_text_last_traded_time);
        openText = (TextView) findViewById(R.id.quote_detail_text_open);
        prevCloseText = (TextView) findViewById(R.id.quote_detail_text_prv_close);
        lastText = (TextView) findViewById(R.id.quote_detail_text_last);
        changeText = (TextView) findViewById(R.id.quote_detail_text_change);
        changePercentText = (TextView) findViewById(R.id.quote_detail_text_change_percent);
        volumeText = (TextView) findViewById(R.id.quote_detail_text_volume);
        dayHighText = (TextView) findViewById(R.id.quote_detail_text_day_high);
        dayLowText = (TextView) findViewById(R.id.quote_detail_text_day_low);
        yearHighText = (TextView) findViewById(R.id.quote_detail_text_year_high);
        yearLowText = (TextView) findViewById(R.id.quote_detail_text_year_low);
        marketCapText = (TextView) findViewById(R.id.quote_detail_text_mrkt_cap);
        peText = (TextView) findViewById(R.id.quote_detail_text_pe);
        epsText = (TextView) findViewById(R.id.quote_detail_text_eps);
        chartLayout = (LinearLayout) findViewById(R.id.quote_detail_chart_layout);
        progressBar = (ProgressBar) findViewById(R.id.quote_detail_progress_bar);
    }

    private void showQuote() {
        companyNameText.setText(quote.name);
        lastTradedTimeText.setText(quote.time);
        openText.setText(quote.open);
        prevCloseText.setText(quote.previousClose);
        lastText.setText(quote.lastPrice);
        // A change of exactly "--" is shown as "Close" instead of the raw text.
        changeText.setText("--".equals(quote.change) ? "Close" : quote.change);
        changePercentText.setText(quote.changePercent);
        volumeText.setText(quote.volume);
        dayHighText.setText(quote.dayHigh);
        dayLowText.setText(quote.dayLow);
        yearHighText.setText(quote.yearHigh);
        yearLowText.setText(quote.yearLow);
        marketCapText.setText(quote.marketCap);
        peText.setText(quote.peRatio);
        epsText.setText(quote.eps);

        getResources();
        // Orange is the default, used when the change parses to zero or cannot be parsed.
        int background = ContextCompat.getColor(this, R.color.price_orange);
        int statusBarColor = ContextCompat.getColor(this, R.color.price_orange_dark);

        double priceChangeDouble = parsePriceChange();
        // Example: a change of "1.20" turns the panel and toolbar green, "-0.50" turns them red,
        // and both get the matching darker status bar color.
        if (priceChangeDouble > 0) {
            background = ContextCompat.getColor(this, R.color.price_green);
            statusBarColor = ContextCompat.getColor(this, R.color.price_green_dark);
        } else if (priceChangeDouble < 0) {
            background = ContextCompat.getColor(this, R.color.price_red);
            statusBarColor = ContextCompat.getColor(this, R.color.price_red_dark);
        }
        panel.setBackgroundColor(background);
        toolbar.setBackgroundColor(background);

        setStatusBarColor(statusBarColor);
    }
}
