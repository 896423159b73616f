/*
 * Runs the stock watchlist screen: an activity with a toolbar, a navigation drawer, an add button
 * and a rotating strip of index values, plus a nested fragment that lists the quotes of the
 * current watchlist and a dialog for choosing a watchlist. MainFragment.refreshQuotes starts a
 * market status request and an AsyncFetchTask for MyApplication.watchlistCode. onDataLoaded then
 * moves the index symbols out of the fetched list into the activity's indexQuotes and passes the
 * rest to QuoteAdapter. Picking a watchlist in the dialog sets MyApplication.watchlistCode and
 * watchlistName, and refreshSubtitle reloads the fragment found by the tag "MY_FRAGMENT". Ads
 * start only once the consent information allows ad requests.
 */
package com.telderix.mobile.sei;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adapter.QuoteAdapter;
import listener.CallbackManager;
import app.listener.DataCallback;

import org.json.JSONObject;

import model.ApiResult;
import model.Quote;
import model.WatchlistStore;

import db.PortfolioStore;

import task.AsyncFetchTask;

import androidx.recyclerview.widget.DividerItemDecoration;
import util.RequestSingleton;

/**
 * Implements the drawer callback interface, so the drawer reports each tapped position to
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Static so the nested static MainFragment can read it; it is filled from string resources in
     * onCreate.
     */
    static String quoteDelay;
    static String dataNotAvailable;
    /**
     * Starts as quoteDelay in onCreate and is replaced when the market status response arrives;
     * onDataLoaded shows whatever it holds at that moment.
     */
    static String marketStatus;
    // Navigation Drawer - variables
    private Toolbar toolbar;
    private NavigationDrawerFragment navigationDrawerFragment;
    private FloatingActionButton addButton;
    /**
     * True only during the 2000 ms window after a first back press; a second press inside that
     * window exits.
     */
    private boolean exitPending = false;
    // Index - variables
    private LinearLayout keyDataLayout;
    private TextView indexView;
    private TextView indexLastView;
    private TextView indexChangeView;
    private View indexIndicatorView;
    /**
     * Position in indexQuotes of the next quote that updateIndexValue shows; onDataLoaded resets
     * it to 0 when it replaces the list.
     */
    private int indexCursor = 0;
    /**
     * Package-private because MainFragment.onDataLoaded assigns it directly with the filtered
     * index quotes.
     */
    List<Quote> indexQuotes = new ArrayList<>();
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private LayoutAnimationController fadeInLayoutAnimation;
    private LayoutAnimationController fadeOutLayoutAnimation;
    private com.google.android.ump.ConsentInformation consentInformation;
    /**
     * Guards the SDK start, because initAds can be reached from setupConsent and from the consent
     * form callback.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /*
    Formats the change value - adds + sign if required
    */
    private String signedChange(String change) {
        // A minus anywhere in the text leaves it unchanged; for example "12.5" becomes "+12.5",
        // while "-3.1" stays "-3.1".
        if (change.indexOf("-") > -1) {
            return change;
        }
        return "+" + change;
    }


    /*
    Initializes the ads SDK only once
    */
    private void initAds() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on to
        // initialize; every later call returns here.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    /**
     * Callback after the consent form flow ends; a null error means no failure was reported. In
     * both cases ads start if the updated consent now allows them.
     */
    private void handleConsentError(com.google.android.ump.FormError error) {
        if (error != null) {
            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Success listener of the consent info update: loads and shows the form only if one is
     * required, then reports to handleConsentError.
     */
    private void requestConsentInfo() {
        com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::handleConsentError);
    }

    /**
     * Failure listener of the consent info update; it only logs, and the canRequestAds check in
     * setupConsent decides whether ads start.
     */
    private static void logConsentError(com.google.android.ump.FormError error) {
        Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    /**
     * Shows the newly chosen watchlist name and reloads quotes in the list fragment; if that
     * fragment is not found or not added, only the subtitle changes.
     */
    private void refreshSubtitle() {
        toolbar.setSubtitle(MyApplication.watchlistName);
        MainFragment mainFrag = (MainFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        if (mainFrag != null) {
            if (mainFrag.isAdded()) {
                mainFrag.refreshQuotes();
            }
        }

    }

    /**
     * Removes every plus and minus sign, for example "-1.25%" becomes "1.25%", so the sign appears
     * only on the change value and not in the parentheses.
     */
    private String stripSigns(String input) {
        return input.replace("+", "").replace("-", "");
    }

    /**
     * Asks for a consent info update; on success requestConsentInfo may show the form. The
     * immediate canRequestAds check lets ads start from consent stored in an earlier session
     * without waiting for the asynchronous update.
     */
    private void setupConsent() {

        com.google.android.ump.ConsentRequestParameters params = new com.google.android.ump.ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Kept in a field because handleConsentError checks it after the form closes.
        consentInformation = com.google.android.ump.UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::requestConsentInfo,
                MainActivity::logConsentError
        );

        if (consentInformation.canRequestAds()) {
            initAds();
        }

    }

    /**
     * Shows the bundled privacy policy page inside a dialog with a single Close button.
     */
    private void showPrivacyPolicy() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");

        // Create a WebView and load the privacy policy
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        // Returning true after loading the URL in the same view keeps followed links inside the
        // dialog instead of handing them to an external app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        builder.setView(webView);

        // Add a close button
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Position 0 puts MainFragment into the container under the tag "MY_FRAGMENT", which
     * refreshSubtitle looks up. Positions 7, 9 and 10 act in place and return; the others build an
     * intent for the shared startActivity call at the end. Any other position returns early, so
     * that call never receives a null intent.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        Intent intent = null;

        switch (position) {
            case 0:
                fragmentManager.beginTransaction().replace(R.id.container, MainFragment.newInstance(0), "MY_FRAGMENT").commit();
                return;
            case 1:
                intent = new Intent(MainActivity.this, HoldingActivity.class);
                break;
            case 2:
                intent = new Intent(MainActivity.this, HeadlineActivity.class);
                // HeadlineActivity is opened with empty stock and name extras plus fixed type and
                // source values.
                intent.putExtra("stock", "");
                intent.putExtra("name", "");
                intent.putExtra("type", "19");
                intent.putExtra("source", "google");
                break;
            case 3:
                intent = new Intent(MainActivity.this, CurrencyActivity.class);
                break;
            case 4:
                intent = new Intent(MainActivity.this, IndexActivity.class);
                break;
            case 5:
                intent = new Intent(MainActivity.this, ImportExportActivity.class);
                break;
            case 6:
                intent = new Intent(MainActivity.this, MyPreferenceActivity.class);
                break;
            case 7:
                showPrivacyPolicy();
                return;
            case 8:
                intent = new Intent(MainActivity.this, HelpActivity.class);
                break;
            case 9:
                // send an email
                try {
                    String[] TO = {"feedback@apps.example"};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Comments(ISE)");
                    emailIntent.setType("plain/text");
                    startActivity(emailIntent);
                } catch (Exception e) {
                    return;

                }
                return;
            case 10:
                try {
                    // Opens this app's store listing through the market scheme; a failure, for
                    // example with no store app installed, is ignored.
                    Uri uri = Uri.parse("market://details?id=com.telderix.mobile.sei");
                    Intent play = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(play);
                } catch (Exception e) {
                    return;
                }
                return;
            default:
                return;
        }

        MainActivity.this.startActivity(intent);

    }


    @Override
    public void onBackPressed() {
        // The first press only arms exitPending and shows a toast; the posted Runnable disarms it
        // 2000 ms later, so only a second press inside that window reaches super and exits.
        if (exitPending) {
            super.onBackPressed();
        } else {
            this.exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Handle Light/Dark Theme
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // The night mode is set before super.onCreate so the activity is built with the chosen
        // theme from the start.
        if (sharedPreferences.getBoolean("screen_theme", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Consent is requested right after the layout is set, before the drawer and fragment are
        // wired.
        setupConsent();

        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // WatchlistStore.init runs before the subtitle reads MyApplication.watchlistName.
        WatchlistStore.init();

        toolbar.setSubtitle(MyApplication.watchlistName);

        keyDataLayout = findViewById(R.id.toolbar_keydata);
        indexView = findViewById(R.id.toolbar_index);
        indexLastView = findViewById(R.id.toolbar_index_last);
        indexChangeView = findViewById(R.id.toolbar_index_change);
        indexIndicatorView = findViewById(R.id.main_index_indi);
        // Tapping the index strip advances to the next index quote, the same step onDataLoaded
        // triggers after each load.
        keyDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIndexValue(null);
            }
        });
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Connects the drawer fragment to the DrawerLayout and the toolbar; onPostCreate later
        // syncs the toggle created here.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar);

        addButton = findViewById(R.id.main_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Read once per activity creation; a recreate after a settings change reads them again.
        quoteDelay = getResources().getString(R.string.quote_delay);
        dataNotAvailable = getResources().getString(R.string.data_not_available);
        marketStatus = quoteDelay;

        //Index - Fade-in animation
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // One second fade; fillAfter keeps the final alpha when the animation ends.
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);
        AnimationSet fadeInAnimationSet = new AnimationSet(true);
        fadeInAnimationSet.addAnimation(fadeInAnimation);
        // The 0.25 delay is a fraction of the 1000 ms duration, so each child in the strip starts
        // 250 ms after the one before.
        fadeInLayoutAnimation = new LayoutAnimationController(fadeInAnimationSet, 0.25f);

        // Index - Fade-out animation
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        AnimationSet fadeOutAnimationSet = new AnimationSet(true);
        fadeOutAnimationSet.addAnimation(fadeOutAnimation);
        // With a delay of 0.18, each child starts its fade-out 180 ms after the previous one.
        fadeOutLayoutAnimation = new LayoutAnimationController(fadeOutAnimationSet, 0.18f);

        Bundle bundle = new Bundle();
        bundle.putString("item_category", "stock_quote");
    }


    /**
     * The menu is inflated only while the drawer is closed, and the add button is shown then and
     * hidden while the drawer is open. The method returns true in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hide floating add button in drawer
        if (!navigationDrawerFragment.isDrawerOpen()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The watchlist action opens the chooser dialog and then still passes the item to super;
        // the settings action is consumed with no further effect.
        if (id == R.id.action_watchlist) {
            FragmentManager fm = getSupportFragmentManager();
            WatchlistDialogFragment watchlistDialogFragment = new WatchlistDialogFragment();
            watchlistDialogFragment.show(fm, "watchlist");
        } else if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration makes the toggle icon match the drawer's actual open or closed
        // state.
        navigationDrawerFragment.getDrawerToggle().syncState();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Either flag triggers a reload, but only refreshNeeded is reset here.
        if (MyApplication.refreshNeeded || MyApplication.quotesUpdated) {
            MyApplication.refreshNeeded = false;
            refreshSubtitle();
        }

        if (MyApplication.settingsChanged) {
            // Relaunch the activity;
            MyApplication.settingsChanged = false;
            // recreate runs onCreate again, so the theme preference and resource strings are
            // reapplied.
            MainActivity.this.recreate();
        }
    }


    /**
     * Shows the quote at indexCursor, then advances the cursor and wraps it. With three quotes the
     * strip shows items 0, 1, 2 and then 0 again. A null or empty list leaves the views unchanged.
     * CallbackManager.remove(this) runs in every case.
     */
    public void updateIndexValue(View view) {

        if (indexQuotes != null) {
            if (indexQuotes.size() > 0) {
                keyDataLayout.setLayoutAnimation(fadeOutLayoutAnimation);

                Quote quote = indexQuotes.get(indexCursor++);
                indexView.setText(quote.name);
                indexLastView.setText(quote.lastPrice);
                // A change of "--" shows the market-closed label instead of change and percent.
                if ("--".equals(quote.change))
                    indexChangeView.setText("Mrkt Close");
                else
                    indexChangeView.setText(signedChange(quote.change) + "(" + stripSigns(quote.changePercent) + ")");

                // Set the colour related to how index is changing
                int indicatorColor = androidx.core.content.ContextCompat.getColor(this, R.color.price_orange);
                try {
                    double changeValue = Double.parseDouble(quote.change);
                    if (changeValue > 0) {
                        indicatorColor = androidx.core.content.ContextCompat.getColor(this, R.color.price_green);
                    } else if (changeValue < 0) {
                        indicatorColor = androidx.core.content.ContextCompat.getColor(this, R.color.price_red);
                    }
                } catch (Exception ignored) {
                }

                indexIndicatorView.setBackgroundColor(indicatorColor);

                // Wraps after the last quote so the next tap starts again from the first.
                if (indexCursor >= indexQuotes.size()) {
                    indexCursor = 0;
                }

                keyDataLayout.setLayoutAnimation(fadeInLayoutAnimation);
            }
        }
        CallbackManager.remove(this);
    }


    /**
     * Lists the current watchlist's quotes with pull-to-refresh, right-swipe deletion with an undo
     * snackbar, and a banner ad. It also feeds the index quotes to the host activity.
     */
    public static class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DataCallback, View.OnClickListener {
        private static final String TAG = MainFragment.class.getName();
        private SwipeRefreshLayout swipeRefreshLayout;
        private QuoteAdapter adapter;
        private MainActivity mainActivity;
        private List<Quote> quotes;
        private ApiResult quoteResult;
        private TextView delayedQuoteView;
        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        /**
         * One Paint is reused for every swipe frame in onChildDraw.
         */
        private Paint paint = new Paint();
        /**
         * Only the most recent swipe is kept; a second swipe before undo overwrites it, so undo
         * restores only the last removed quote.
         */
        private Quote swipedQuote;
        private int swipedPosition;

        /**
         * Opens a new PortfolioStore per call; used by undo to put a swiped quote back.
         */
        private void storeWatchlistQuote(String code, String name) {
            PortfolioStore portfolioStore = new PortfolioStore(MyApplication.getAppContext());
            portfolioStore.addStock(code, name);
        }

        private void removeWatchlistQuote(String code) {
            PortfolioStore portfolioStore = new PortfolioStore(MyApplication.getAppContext());
            portfolioStore.remove(code);
        }

        /**
         * Renames known index symbols in place and returns the same object; quotes with any other
         * symbol keep their name.
         */
        private Quote normalizeQuoteName(Quote quote) {
            if (".DJI".equals(quote.symbol))
                quote.name = "Dow Jones";
            else if ("^BSESN".equals(quote.symbol))
                quote.name = "BSE SENSEX";
            else if ("^NSEI".equals(quote.symbol))
                quote.name = "Nifty 50";
            else if ("USDINR=X".equals(quote.symbol))
                quote.name = "USD/INR";
            else if ("BZ=F".equals(quote.symbol))
                quote.name = "Oil";
            else if ("GC=F".equals(quote.symbol))
                quote.name = "Gold";
            else if ("SENSEX".equals(quote.symbol))
                quote.name = "SENSEX";
            else if (".INX".equals(quote.symbol))
                quote.name = "S&P 500";
            else if (".IXIC".equals(quote.symbol))
                quote.name = "NASDAQ";
            else if ("NI225".equals(quote.symbol))
                quote.name = "NIKKEI 225";
            else if ("UKX".equals(quote.symbol))
                quote.name = "FTSE 100";
            else if ("^GSPC".equals(quote.symbol))
                quote.name = "S&P 500";
            else if ("^IXIC".equals(quote.symbol))
                quote.name = "NASDAQ";

            return quote;
        }

        /*
        Moves the index quotes out of the given list, BSE SENSEX first
        */
        private List<Quote> filterQuotes(List<Quote> quotes) {
            List<Quote> filteredQuotes = new ArrayList<>();
            Iterator<Quote> itr = quotes.iterator();
            Quote tempQuote;
            while (itr.hasNext()) {
                tempQuote = itr.next();
                //code should be more than 2 char long
                if (tempQuote.symbol.length() > 2) {
                    // Exact, case-sensitive match against the five listed symbols; the list is
                    // rebuilt for each quote.
                    if (Arrays.asList("^BSESN ^NSEI USDINR=X BZ=F GC=F".split(" ")).contains(tempQuote.symbol)) {

                        if ("^BSESN".equals(tempQuote.symbol))
                            filteredQuotes.add(0, normalizeQuoteName(tempQuote));
                        else
                            filteredQuotes.add(normalizeQuoteName(tempQuote));

                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the loop.
                        itr.remove(); // remove index from overall quotes list
                    }
                }
            }
            return filteredQuotes;
        }

        //Calculate the width
        private com.google.android.gms.ads.AdSize createAdSize() {
            // Converts the screen width from pixels to dp, truncating. For example, 1080 px at
            // density 2.75 gives 392.7, which becomes 392 dp for the adaptive banner.
            Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static MainFragment newInstance(int sectionNumber) {
            // The section number is stored in the arguments bundle under "section_number".
            MainFragment fragment = new MainFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        private void fetchMarketStatus() {
            // Sends a Volley GET through the shared RequestSingleton queue. On a response, the
            // status constant checked below maps to quoteDelay, and any other status uses the
            // response's message.
            String url = "https://in.finance.yahoo.com/_finance_doubledown/api/resource/finance.market-time?bkt=finance-IN-en-IN-def&device=desktop&feature=canvassOffnet%2CnewContentAttribution%2CrelatedVideoFeatureOff%2CvideoNativePlaylist&intl=in&lang=en-IN&partner=none&region=IN&site=finance&ver=0.102.134&returnMeta=true";

            // This request runs alongside the quote fetch and can finish before or after it. Both
            // write delayedQuoteView, and onDataLoaded shows whatever marketStatus holds at that
            // time.
            com.android.volley.toolbox.JsonObjectRequest jsObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(
                    com.android.volley.Request.Method.GET,
                    url,
                    null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                marketStatus = "YFT_MARKET_WILL_CLOSE".equals(response.getJSONObject("data").getString("status")) ? quoteDelay : response.getJSONObject("data").getString("message");

                                delayedQuoteView.setText(marketStatus);
                            } catch (Throwable t) {
                                Log.e(TAG, "Mrkt Er:" + t.getMessage());
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            // A network error is only logged; marketStatus keeps its previous
                            // value.
                            Log.e(TAG, "Market state err:" + error.getMessage());
                        }
                    });
            RequestSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsObjectRequest);
        }

        @Override
        public void onDataLoaded(ApiResult quoteResult) {

            // The copy made next keeps quoteResult.quotes itself intact.
            this.quoteResult = quoteResult;
            // A copy: filterQuotes takes the indices out of it, while the result is the shared
            // data store that another load may hand back too.
            quotes = new ArrayList<>(quoteResult.quotes);

            //Status of market
            if (quotes.size() > 0) {
                // Display status of market
                delayedQuoteView.setText(marketStatus);
                // The blue banner marks a load with data; the red one in the else branch marks an
                // empty result.
                delayedQuoteView.setBackgroundColor(Color.parseColor("#2196F3"));

                //Update index
                mainActivity.indexQuotes = filterQuotes(quotes);
                mainActivity.indexCursor = 0;
                mainActivity.updateIndexValue(null);
            } else {
                delayedQuoteView.setText(dataNotAvailable);
                delayedQuoteView.setBackgroundColor(Color.parseColor("#F44336"));
            }

            // Stores the full result, indices included, because filtering removed them only from
            // the copy.
            MyApplication.setDataStore(quoteResult);
            adapter.setQuotes(quotes);

            // Stops the refresh icon from rotating
            swipeRefreshLayout.setRefreshing(false);

            //Removes the previous price change value
            final Handler handler = new Handler();
            // The adapter's clearPrices runs one second after the list is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.clearPrices();
                }
            }, 1000);
        }

        @Override
        public void onRefresh() {
            refreshQuotes();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            try {
                // The host must be MainActivity, since onDataLoaded writes its index fields
                // directly.
                mainActivity = (MainActivity) context;
            } catch (ClassCastException e) {
                // Rethrows with a message naming the context, so a wrong host fails at attach
                // time.
                throw new ClassCastException(context.toString() + " must be MainActivity");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            // The adapter starts on an empty list until the first onDataLoaded supplies quotes.
            quotes = new ArrayList<>();

            // Construct QuoteAdapter with quotes data
            adapter = new QuoteAdapter(quotes);

            // Get a handle to the RecyclerView.
            delayedQuoteView = rootView.findViewById(R.id.main_quote_delayed);
            recyclerView = rootView.findViewById(R.id.main_list_view);
            recyclerView.setHasFixedSize(true);
            // Use a linear layout manager
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Call Divider Decoration
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);

            //Handles the swipe right
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The position is read before any removal, so the quote and its position match
                    // the swiped row for undo.
                    int position = viewHolder.getAdapterPosition();
                    swipedQuote = adapter.getQuote(position);
                    swipedPosition = position;

                    // Removes whole row
                    removeWatchlistQuote(swipedQuote.symbol);
                    quotes.remove(position);
                    recyclerView.getAdapter().notifyItemRemoved(position);

                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.swipe_container), R.string.undo_delete, Snackbar.LENGTH_LONG)
                            .setAction(R.string.undo_action, MainFragment.this);
                    snackbar.show();
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // Draw the delete background only while swiping
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        // The icon box is a square one third of the row height, inset by that
                        // third. For a 150 px row the icon is 50 px wide and starts 50 px from the
                        // left and top. The grey background spans from the row's left edge to the
                        // swipe offset dX.
                        float height = itemView.getBottom() - itemView.getTop();
                        float width = height / 3;

                        if (dX > 0) {
                            paint.setColor(Color.parseColor("#A9A9A9"));
                            RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                            c.drawRect(background, paint);
                            Bitmap icon = BitmapFactory.decodeResource(MainFragment.this.getResources(), android.R.drawable.ic_delete);
                            RectF icon_dest = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, paint);
                        }
                    }
                    // Called in every state, so the row still moves with the finger after the
                    // background is drawn.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }


            });

            itemTouchHelper.attachToRecyclerView(recyclerView);


            // Initialize view references
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            // The spinner cycles through these four colours.
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
            swipeRefreshLayout.setOnRefreshListener(this);
            // Offset for chasing refresh arrow when scrolled down
            swipeRefreshLayout.setProgressViewOffset(false, -200, 16);

            //Get quotes over the network
            refreshQuotes();
            // Load banner ads
            ViewGroup adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);
            // A new AdView is created and added each time the fragment's view is built.
            AdView adView = new AdView(this.getActivity());
            adView.setAdUnitId(getString(R.string.admob_id));
            adContainer.addView(adView);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            // Use the adaptive banner ad size
            adView.setAdSize(createAdSize());
            adView.loadAd(adRequest);
            return rootView;
        }

        /**
         * Required by the callback interface; bitmaps are ignored here.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

        }

        //Add the deleted item back to recycler view
        @Override
        public void onClick(View view) {
            // Undo writes the symbol and name back to the store and reinserts the quote at its old
            // position.
            storeWatchlistQuote(swipedQuote.symbol, swipedQuote.name);
            adapter.addQuote(swipedQuote, swipedPosition);
        }

        /*
        Sends a request to AsyncFetchTask to get data over the web
        */
        public void refreshQuotes() {
            //Show refresh arrow when quotes gets refreshed
            swipeRefreshLayout.setRefreshing(true);
            fetchMarketStatus();
            // The thread pool executor lets this fetch run beside other AsyncTasks instead of
            // queuing behind them on the serial default. A fetch still running, e.g. for the
            // watchlist picked before, is cancelled, so only the newest one sets the list.
            if (quoteTask != null) quoteTask.cancel(false);
            quoteTask = new AsyncFetchTask(this);
            // Passes "1" and the current watchlist code as task parameters, with this fragment as
            // the callback that receives onDataLoaded.
            quoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"1", MyApplication.watchlistCode});
        }

        /**
         * The latest quote fetch, kept so the next refresh can cancel it.
         */
        private AsyncFetchTask quoteTask;

    }

    /**
     * Lists saved watchlists, whose entries are stored as "code|name". Choosing one switches the
     * active watchlist and reloads the host's quotes, and the manage button opens
     * WatchlistActivity.
     */
    public static class WatchlistDialogFragment extends androidx.fragment.app.DialogFragment {

        public final String fragmentName = WatchlistDialogFragment.class.getName();
        /**
         * Raw "code|name" entries in the same order as the displayed names, so a clicked position
         * maps back to its code.
         */
        private List<String> watchlistItems;
        // Reference to the view & UI elements on the view
        private ListView listView;
        // Reference to MainActivity
        private MainActivity mainActivity;
        // Reference to Watchlist dialog button managewatchlist
        private Button manageButton;


        /**
         * Takes the text after the first "|" in each entry, so "W1|Tech" gives "Tech". The -1
         * limit keeps empty fields, so "W2|" gives an empty name. Each entry must contain a "|".
         */
        private List<String> toWatchlistNames(List<String> items) {
            List<String> watchlist = new ArrayList<>();
            String[] splitValue;

            for (String entry : items) {
                // split by |
                splitValue = entry.split("\\|", -1);
                watchlist.add(splitValue[1]);
            }

            return watchlist;
        }

        /**
         * Rereads the store each time, so after returning from WatchlistActivity the list shows
         * any edits made there.
         */
        private void populateWatchlist() {

            watchlistItems = WatchlistStore.getAll();

            // Use custom_list layout for every element in ArrayAdapter
            List<String> watchlistNames = toWatchlistNames(watchlistItems);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.watchlist_select_item, watchlistNames);
            listView.setAdapter(adapter);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast ties this dialog to MainActivity, whose refreshSubtitle is called after a
            // choice.
            mainActivity = (MainActivity) context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_watchlist, container, false);
            listView = (ListView) rootView.findViewById(R.id.watchlist_dialog_listview);
            manageButton = (Button) rootView.findViewById(R.id.watchlist_dialog_manage);
            // The title feature is turned off here, before the dialog's content is shown.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every return to the dialog, including coming back from the manage screen.
            populateWatchlist();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Fills the list as soon as the view exists, before the first onResume.
            populateWatchlist();


            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            // The selected entry is split again to set both the code used by the
                            // next fetch and the name shown in the toolbar.
                            String[] splitValue = watchlistItems.get(position).split("\\|", -1);
                            MyApplication.watchlistCode = splitValue[0];
                            MyApplication.watchlistName = splitValue[1];
                            if (mainActivity != null) {
                                // The reload happens before dismiss, so the new watchlist's quotes
                                // are requested at once.
                                mainActivity.refreshSubtitle();
                            }

                            dismiss();
                        }
                    }
            );

            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open while WatchlistActivity runs; onResume repopulates it
                    // on return.
                    Intent intent = new Intent(getActivity(), WatchlistActivity.class);
                    startActivity(intent);
                }
            });

        }

    }
}
