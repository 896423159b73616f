/*
 * Shows one image whose address arrives as the "url" intent extra. onCreate starts a ChartTask
 * with "4" and that address, and the bitmap comes back through onBitmapLoaded. The menu may be
 * created before or after the task finishes, so the loading flag lets onCreateOptionsMenu show the
 * progress item while the image is still pending.
 */
package com.telderix.mobile.sei;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.listener.DataCallback;
import model.ApiResult;
import task.ChartTask;

public class ImageViewActivity extends AppCompatActivity
        implements DataCallback {

  private String    url;
  private ImageView imageView;
  private MenuItem  refreshItem = null;
  private Menu      menu;
  /**
   * True from construction, so a menu created before the first load finishes still shows progress.
   */
  private boolean   loading = true;

  private void loadImage() {
    loading = true;
    showRefreshing(true);
    ChartTask imageTask = new ChartTask(this);
    imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "4", url);
  }

  @Override
  public void onDataLoaded(ApiResult apiResult) {
    // do nothing
  }

  /**
   * Puts an indeterminate progress view in the refresh item, or removes it and hides the item.
   * Does nothing before the menu exists or when the menu has no refresh item.
   */
  public void showRefreshing(boolean show) {
    if (menu != null) {
      final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
      if (refreshItem != null) {
        if (show) {
          refreshItem.setVisible(true);
          refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        } else {
          refreshItem.setActionView(null);
          refreshItem.setVisible(false);
        }
      }
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_view);

    AdView mAdView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    Bundle extras = getIntent().getExtras();
    // The launching intent must carry extras; otherwise getExtras returns null and this line
    // throws.
    url = extras.getString("url");
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    imageView = (ImageView) findViewById(R.id.image_imageview);
    loadImage();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.company_info, menu);
    if (loading) {
      showRefreshing(true);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home :
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    // Cleared before the progress is hidden, so a later onCreateOptionsMenu does not show it
    // again.
    loading = false;
    imageView.setImageBitmap(bitmap);
    showRefreshing(false);
  }
}
