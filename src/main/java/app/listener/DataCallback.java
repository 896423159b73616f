package app.listener;

import android.graphics.Bitmap;

import model.ApiResult;

/**
 * Receives the result of AsyncFetchTask (onDataLoaded) or ChartTask (onBitmapLoaded), always on
 * the main thread.
 */
public interface DataCallback {
    void onDataLoaded(ApiResult result);

    void onBitmapLoaded(Bitmap bitmap);
}
