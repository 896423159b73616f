package com.telderix.mobile.sei;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the "url" extra into a WebView and hides the progress bar once a page finishes.
 */
public class WebContentActivity extends AppCompatActivity {

    private WebView webView;
    private MenuItem refreshItem;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_content);

        /* set up toolbar */
        Toolbar myToolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        /* extra parameter passed to this screen */
        Bundle bundle = getIntent().getExtras();
        String type = bundle.getString("type");
        String url = bundle.getString("url");

        progressBar = (ProgressBar) findViewById(R.id.web_content_progressBar);
        webView = (WebView)findViewById(R.id.web_content_webView);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // onPageFinished can fire more than once per load; hiding an already hidden bar
                // or spinner has no further effect.
                progressBar.setVisibility(View.GONE);
                if (refreshItem != null) {
                    refreshItem.setActionView(null);
                    refreshItem.setVisible(false);
                }
            }

        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_content, menu);

        refreshItem = menu.findItem(R.id.action_refresh);
        // The refresh item shows the indeterminate progress view every time the menu is created.
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // action_settings is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
